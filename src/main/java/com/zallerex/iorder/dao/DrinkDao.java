/*
 * Reads drink rows from the local "bevanda" table and turns each into a Drink, resolving its drink
 * type through a caller-supplied map keyed by type id, so that map must be loaded first. One
 * method searches by name among active, client-visible drinks and returns a list; the other loads
 * every row into a map keyed by drink id. Each call opens its own helper and closes the cursor and
 * the helper before returning.
 */
package com.zallerex.iorder.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallerex.iorder.dao.db.DatabaseHelper;
import com.zallerex.iorder.dao.db.DbOperations;
import com.zallerex.iorder.model.Drink;
import com.zallerex.iorder.model.DrinkType;

import java.util.ArrayList;
import java.util.HashMap;

public class DrinkDao extends DbOperations {
    public static ArrayList<Drink> searchByName(final Context context, final String name, final HashMap<String, DrinkType> allDrinkTypes) {
        ArrayList<Drink> list = new ArrayList<>();

        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // Doubling each single quote keeps a name such as "dell'oste" from ending the SQL string
        // literal early.
        String searchString = name.replace("'","''");
        // The '%name%' pattern matches the text anywhere in Nome; distinct is true, and only rows
        // flagged both Attivo=1 and VisibileACliente=1 are read.
        Cursor cursor = db.query(true, "bevanda", Drink.COLUMNS, "Nome like '%" + searchString + "%' AND Attivo=1 AND VisibileACliente=1", null, null, null, null, null);

        while (cursor.moveToNext()) {
            Drink drink = Drink.fromCursor(cursor, allDrinkTypes);
            // Rows for which fromCursor returns null are skipped, so the list can be shorter than
            // the cursor.
            if (drink != null)
                list.add(drink);
        }
        cursor.close();
        dbhelper.close();

        return list;
    }

    public static HashMap<String, Drink> loadAsMap(final Context context, final HashMap<String, DrinkType> allDrinkTypes) {
        HashMap<String, Drink> map = new HashMap<>();

        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // There is no selection here, so inactive and hidden drinks are included too.
        Cursor cursor = db.query(true, "bevanda", Drink.COLUMNS, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            Drink entity = Drink.fromCursor(cursor, allDrinkTypes);
            map.put(entity.getId(), entity);
        }
        cursor.close();
        dbhelper.close();

        return map;
    }
}
