package com.zallerex.iorder.comparator;

import com.zallerex.iorder.model.CourseType;

import java.util.Comparator;

/**
 * Classe per l'ordinamento dei tipi portata, in base alla descrizione
 */
public class CourseTypeComparator implements Comparator<CourseType> {

	/**
	 * Compara 2 tipi portata, in base alla descrizione
	 * 
	 * @param left
	 *            primo elemento da confrontare
	 * @param right
	 *            secondo elemento da confrontare
	 */
	@Override
	public int compare(CourseType left, CourseType right) {
		// Case-insensitive; a null description throws.
		return left.getDescription().toLowerCase().compareTo(right.getDescription().toLowerCase());
	}

}
