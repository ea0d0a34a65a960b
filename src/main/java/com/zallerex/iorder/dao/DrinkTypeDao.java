/*
 * Loads every row of "tipobevanda" as a DrinkType keyed by its id, the lookup map that the drink
 * readers need. The helper is opened per call and closed with the cursor.
 */
package com.zallerex.iorder.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallerex.iorder.dao.db.DatabaseHelper;
import com.zallerex.iorder.dao.db.DbOperations;
import com.zallerex.iorder.model.DrinkType;

import java.util.HashMap;

public class DrinkTypeDao extends DbOperations {
    public static HashMap<String, DrinkType> loadAsMap(Context context) {
        HashMap<String, DrinkType> map = new HashMap<>();

        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // No selection, so all drink types are read; distinct adds nothing here because Id is the
        // primary key.
        Cursor cursor = db.query(true, "tipobevanda", DrinkType.COLUMNS, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            DrinkType entity = DrinkType.fromCursor(cursor);
            map.put(entity.getId(), entity);
        }
        cursor.close();
        dbhelper.close();

        return map;
    }
}
