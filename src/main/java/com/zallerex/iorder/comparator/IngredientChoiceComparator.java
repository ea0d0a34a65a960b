package com.zallerex.iorder.comparator;

import com.zallerex.iorder.model.IngredientChoice;

import java.util.Comparator;

/**
 * Classe per l'ordinamento delle scelte di ingredienti
 */
public class IngredientChoiceComparator implements Comparator<IngredientChoice> {

	/**
	 * Compara 2 scelte, in base alla descrizione dell'ingrediente
	 * 
	 * @param left
	 *            primo elemento da confrontare
	 * @param right
	 *            secondo elemento da confrontare
	 */
	@Override
	public int compare(IngredientChoice left, IngredientChoice right) {
		// Case-insensitive; a null ingredient or description throws.
		return left.getIngredient().getDescription().toLowerCase().compareTo(right.getIngredient().getDescription().toLowerCase());
	}

}
