package com.zallerex.iorder.comparator;

import com.zallerex.iorder.model.Dish;

import java.util.Comparator;

/**
 * Classe per l'ordinamento delle portate, in base alla tipologia portata e
 * al nome della portata
 */
public class DishComparator implements Comparator<Dish> {

	/**
	 * Compara 2 elementi della lista portate, in base al tipo e al nome
	 * 
	 * @param left
	 *            primo elemento da confrontare
	 * @param right
	 *            secondo elemento da confrontare
	 */
	@Override
	public int compare(Dish left, Dish right) {
		// Result 1 is used when either dish is null, so nulls are never reported as equal.
		int result = 1;
		String l, r;
		if (left != null && right != null) {
			// Sorts by course type description first; falls back to the name when a type is
			// missing or the descriptions match ignoring case.
			if (left.getCourseType() != null && right.getCourseType() != null && left.getCourseType().getDescription().toLowerCase().compareTo(right.getCourseType().getDescription().toLowerCase()) != 0) {
				// Only the left value is lowercased here; the right one is lowercased in the final
				// compareTo.
				l = left.getCourseType().getDescription().toLowerCase();
				r = (right.getCourseType().getDescription());
			}
			else {
				l = left.getName().toLowerCase();
				r = (right.getName());
			}
			// Example: course types Primi and Antipasti compare as primi against antipasti, so
			// Antipasti sorts first.
			result = l.compareTo(r.toLowerCase());
		}
		return result;
	}

}
