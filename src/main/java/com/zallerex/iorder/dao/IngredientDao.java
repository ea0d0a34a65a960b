/*
 * Reads the active, client-visible ingredients into a list. Ingredients have no type column, so no
 * lookup map is needed.
 */
package com.zallerex.iorder.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallerex.iorder.dao.db.DatabaseHelper;
import com.zallerex.iorder.dao.db.DbOperations;
import com.zallerex.iorder.model.Ingredient;

import java.util.ArrayList;

public class IngredientDao extends DbOperations {
    public static ArrayList<Ingredient> loadAll(final Context context) {
        ArrayList<Ingredient> list = new ArrayList<>();

        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // Only rows with both Attivo=1 and VisibileACliente=1 are returned.
        Cursor cursor = db.query(true, "ingrediente", Ingredient.COLUMNS, "Attivo=1 AND VisibileACliente=1", null, null, null, null, null);

        while (cursor.moveToNext()) {
            // Each row is added as built, without a null check.
            list.add(Ingredient.fromCursor(cursor));
        }
        cursor.close();
        dbhelper.close();

        return list;
    }
}
