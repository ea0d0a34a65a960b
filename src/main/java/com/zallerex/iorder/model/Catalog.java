/*
 * Builds an in-memory catalog from one JSON object by reading six optional arrays, one per
 * category, where each item keeps only its id and last-modified date through Record.fromJson. A
 * catalog can only be created through fromJson. The getters hand out the live lists, so a caller
 * that adds or removes items changes the catalog itself.
 */
package com.zallerex.iorder.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalog {
    /**
     * Each list keeps the order of its JSON array, and an entry is null wherever Record.fromJson
     * met the zero id.
     */
    private final ArrayList<Record> courseTypes = new ArrayList<>();
    private final ArrayList<Record> dishes = new ArrayList<>();
    private final ArrayList<Record> drinkTypes = new ArrayList<>();
    private final ArrayList<Record> drinks = new ArrayList<>();
    private final ArrayList<Record> ingredients = new ArrayList<>();
    private final ArrayList<Record> tables = new ArrayList<>();

    private Catalog() {

    }

    public ArrayList<Record> getCourseTypes() {
        return courseTypes;
    }

    public ArrayList<Record> getDishes() {
        return dishes;
    }

    public ArrayList<Record> getDrinkTypes() {
        return drinkTypes;
    }

    public ArrayList<Record> getDrinks() {
        return drinks;
    }

    public ArrayList<Record> getIngredients() {
        return ingredients;
    }

    private ArrayList<Record> getTables() {
        return tables;
    }

    public static Catalog fromJson(JSONObject o) {
        Catalog catalog = new Catalog();

        // A JSONException, for example an array element that is not an object, ends parsing at
        // that point. The lists filled so far are kept, later keys are not read, and a catalog is
        // still returned, never null.
        try {
            // A key that is missing or JSON null is skipped and leaves its list empty. Keys are
            // read in the fixed order TP, P, TB, B, I, T, which decides how far parsing gets
            // before a failure.
            if (!o.isNull("TP")) {
                JSONArray array = o.getJSONArray("TP");
                for (int i = 0; i < array.length(); i++)
                    catalog.getCourseTypes().add(Record.fromJson(array.getJSONObject(i)));
            }
            if (!o.isNull("P")) {
                JSONArray array = o.getJSONArray("P");
                for (int i = 0; i < array.length(); i++)
                    catalog.getDishes().add(Record.fromJson(array.getJSONObject(i)));
            }
            if (!o.isNull("TB")) {
                JSONArray array = o.getJSONArray("TB");
                for (int i = 0; i < array.length(); i++)
                    catalog.getDrinkTypes().add(Record.fromJson(array.getJSONObject(i)));
            }
            if (!o.isNull("B")) {
                JSONArray array = o.getJSONArray("B");
                for (int i = 0; i < array.length(); i++)
                    catalog.getDrinks().add(Record.fromJson(array.getJSONObject(i)));
            }
            if (!o.isNull("I")) {
                JSONArray array = o.getJSONArray("I");
                for (int i = 0; i < array.length(); i++)
                    catalog.getIngredients().add(Record.fromJson(array.getJSONObject(i)));
            }
            if (!o.isNull("T")) {
                JSONArray array = o.getJSONArray("T");
                for (int i = 0; i < array.length(); i++)
                    catalog.getTables().add(Record.fromJson(array.getJSONObject(i)));
            }

        } catch (JSONException ignored) {
        }

        return catalog;
    }
}
