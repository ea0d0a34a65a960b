package com.zallerex.iorder.comparator;

import com.zallerex.iorder.model.Drink;

import java.util.Comparator;

/**
 * Classe per l'ordinamento delle bevande, in base alla tipologia bevande e
 * al nome della bevanda
 */
public class DrinkComparator implements Comparator<Drink> {

	/**
	 * Compara 2 elementi della lista bevande, in base al tipo e al nome
	 * 
	 * @param left
	 *            primo elemento da confrontare
	 * @param right
	 *            secondo elemento da confrontare
	 */
	@Override
	public int compare(Drink left, Drink right) {
		// Result 1 is used when either drink is null, so nulls are never reported as equal.
		int result = 1;
		String l, r;
		if (left != null && right != null) {
			// Sorts by type description first; falls back to the name when a type is missing or
			// the descriptions match ignoring case.
			if (left.getType() != null && right.getType() != null && left.getType().getDescription().toLowerCase().compareTo(right.getType().getDescription().toLowerCase()) != 0) {
				// Only the left value is lowercased here; the right one is lowercased in the final
				// compareTo.
				l = left.getType().getDescription().toLowerCase();
				r = (right.getType().getDescription());
			}
			else {
				l = left.getName().toLowerCase();
				r = (right.getName());
			}
			// Example: types Vini and Analcolici compare as vini against analcolici, so Analcolici
			// sorts first.
			result = l.compareTo(r.toLowerCase());
		}
		return result;
	}

}
