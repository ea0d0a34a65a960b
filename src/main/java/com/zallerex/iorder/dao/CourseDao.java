/*
 * Reads dish rows from the local "portata" table and turns each into a Dish, resolving its course
 * type through a caller-supplied map keyed by type id, so that map must be loaded first. One
 * method searches by name among active, client-visible dishes and returns a list; the other loads
 * every row into a map keyed by dish id. Each call opens its own helper and closes the cursor and
 * the helper before returning.
 */
package com.zallerex.iorder.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallerex.iorder.dao.db.DatabaseHelper;
import com.zallerex.iorder.dao.db.DbOperations;
import com.zallerex.iorder.model.CourseType;
import com.zallerex.iorder.model.Dish;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseDao extends DbOperations {
    public static ArrayList<Dish> searchByName(final Context context, final String name, final HashMap<String, CourseType> allCourseTypes) {
        ArrayList<Dish> list = new ArrayList<>();

        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // Doubling each single quote keeps a name such as "dell'oste" from ending the SQL string
        // literal early.
        String searchString = name.replace("'","''");
        // The '%name%' pattern matches the text anywhere in Nome; distinct is true, and only rows
        // flagged both Attivo=1 and VisibileACliente=1 are read.
        Cursor cursor = db.query(true, "portata", Dish.COLUMNS, "Nome like '%" + searchString + "%' AND Attivo=1 AND VisibileACliente=1", null, null, null, null, null);

        while (cursor.moveToNext()) {
            Dish course = Dish.fromCursor(cursor, allCourseTypes);
            // Rows for which fromCursor returns null are skipped, so the list can be shorter than
            // the cursor.
            if (course != null)
                list.add(course);
        }
        cursor.close();
        dbhelper.close();

        return list;
    }

    public static HashMap<String, Dish> loadAsMap(final Context context, final HashMap<String, CourseType> allCourseTypes) {
        HashMap<String, Dish> map = new HashMap<>();

        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // There is no selection here, so inactive and hidden dishes are included too.
        Cursor cursor = db.query(true, "portata", Dish.COLUMNS, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            Dish entity = Dish.fromCursor(cursor, allCourseTypes);
            map.put(entity.getId(), entity);
        }
        cursor.close();
        dbhelper.close();

        return map;
    }
}
