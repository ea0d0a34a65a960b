/*
 * Holds enabled, shared, price and quantity values parsed from one pipe-separated string.
 */
package com.zallerex.iorder.model;

public class ItemConfig {
	private boolean enabled;
	private boolean shared;
	private double price;
	private int quantity;

	// Formato atteso: "abilitato|condiviso|prezzo|quantita"
	public ItemConfig(String configString) {
		String[] items = configString.split("\\|");
		// With fewer than four parts every field keeps its default of false or zero. Extra parts
		// are ignored, and a malformed number throws from its parse call.
		if (items.length >= 4) {
			setEnabled(Boolean.parseBoolean(items[0]));
			setShared(Boolean.parseBoolean(items[1]));
			// A comma decimal separator is accepted, so "3,50" becomes 3.5.
			setPrice(Double.parseDouble(items[2].replace(",", ".")));
			setQuantity(Integer.parseInt(items[3]));
		}
	}

	public double getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isShared() {
		return shared;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}
}
