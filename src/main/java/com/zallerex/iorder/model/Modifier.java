/*
 * Keeps the mutable fields of one priced row, whose price is a boxed Double that can be null, and
 * offers a linear search by key over a list of rows.
 */
package com.zallerex.iorder.model;

import java.util.ArrayList;

/**
 * A priced summary row: a label, a quantity and a price, identified by key.
 */
public class Modifier {
    private String label;
    private String key;
    private Double price;
    private int quantity;

    public String getLabel() {
        return label;
    }

    public Double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private String getKey() {
        return key;
    }

    /**
     * Returns the first entry whose key equals the given key, or null when none matches. Each
     * entry's key must be set, since equals is called on it, while a null search key simply
     * matches nothing.
     */
    public static Modifier findByKey(ArrayList<Modifier> modifiers, String key) {
        for (Modifier modifier : modifiers) {
            if (modifier.getKey().equals(key))
                return modifier;
        }
        return null;
    }
}
