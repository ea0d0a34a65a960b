/*
 * Pairs an ingredient with a selected flag, both kept as plain fields behind their accessors.
 */
package com.zallerex.iorder.model;

public class IngredientChoice {
	private Ingredient ingredient;
	private boolean selected;

	public Ingredient getIngredient() { return ingredient; }
	public boolean isSelected() { return selected; }

	public void setIngredient(Ingredient ingredient) { this.ingredient = ingredient; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
