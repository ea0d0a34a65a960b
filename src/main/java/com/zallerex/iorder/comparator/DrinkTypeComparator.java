package com.zallerex.iorder.comparator;

import com.zallerex.iorder.model.DrinkType;

import java.util.Comparator;

/**
 * Classe per l'ordinamento dei tipi bevanda, in base alla descrizione
 */
public class DrinkTypeComparator implements Comparator<DrinkType> {

	/**
	 * Compara 2 tipi bevanda, in base alla descrizione
	 * 
	 * @param left
	 *            primo elemento da confrontare
	 * @param right
	 *            secondo elemento da confrontare
	 */
	@Override
	public int compare(DrinkType left, DrinkType right) {
		// Case-insensitive; a null description throws.
		return left.getDescription().toLowerCase().compareTo(right.getDescription().toLowerCase());
	}

}
