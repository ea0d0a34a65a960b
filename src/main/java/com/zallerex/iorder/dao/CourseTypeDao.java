/*
 * Loads every row of "tipoportata" as a CourseType keyed by its id, the lookup map that the dish
 * readers need. The helper is opened per call and closed with the cursor.
 */
package com.zallerex.iorder.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallerex.iorder.dao.db.DatabaseHelper;
import com.zallerex.iorder.dao.db.DbOperations;
import com.zallerex.iorder.model.CourseType;

import java.util.HashMap;

public class CourseTypeDao extends DbOperations {
    public static HashMap<String, CourseType> loadAsMap(final Context context) {
        HashMap<String, CourseType> map = new HashMap<>();

        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // No selection or ordering, so all course types come back in whatever order SQLite returns
        // them.
        Cursor cursor = db.query("tipoportata", CourseType.COLUMNS, null, null, null, null, null);

        while (cursor.moveToNext()) {
            CourseType entity = CourseType.fromCursor(cursor);
            map.put(entity.getId(), entity);
        }
        cursor.close();
        dbhelper.close();

        return map;
    }
}
