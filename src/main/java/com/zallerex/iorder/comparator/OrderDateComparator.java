package com.zallerex.iorder.comparator;

import com.zallerex.iorder.model.Order;

import java.util.Comparator;

/**
 * Classe per l'ordinamento degli ordini, in base alla data dell'ordine
 */
public class OrderDateComparator implements Comparator<Order> {

	/**
	 * Compara 2 ordini, in base alla data dell'ordine
	 * 
	 * @param left
	 *            primo elemento da confrontare
	 * @param right
	 *            secondo elemento da confrontare
	 */
	@Override
	public int compare(Order left, Order right) {
		// No null handling; a null order or date throws.
		return left.getOrderDate().compareTo(right.getOrderDate());
	}

}
