/*
 * Base class of the DAOs, holding the generic writes and a listing of ids with modification dates.
 * Every method opens a fresh DatabaseHelper through getHelper, does its work and closes it, so no
 * connection is shared between calls. Entities are written through DbWritable, which supplies the
 * table and the column values, and updateAll also needs them to be BaseEntity instances for their
 * Id.
 */
package com.zallerex.iorder.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallerex.iorder.model.Record;
import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.DbWritable;
import com.zallerex.iorder.util.DateUtils;

import java.util.ArrayList;

public class DbOperations {
    public static void insertAll(final Context context, final ArrayList<DbWritable> list) {
        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        // All inserts share one transaction, so the batch is written together instead of one
        // commit per row.
        db.beginTransaction();
        for (DbWritable entity : list) {
            // With CONFLICT_FAIL, a row whose Id already exists is not inserted; the returned row
            // id is not checked, so the rest of the batch still goes ahead.
            db.insertWithOnConflict(entity.getTableName(), null, entity.toContentValues(), SQLiteDatabase.CONFLICT_FAIL);
        }
        // Without this mark, endTransaction would roll back every insert in the batch.
        db.setTransactionSuccessful();
        db.endTransaction();

        dbhelper.close();
    }

    public static void deleteByIds(Context context, ArrayList<String> ids, String tableName) {
        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        for (String id : ids) {
            // Each delete runs on its own; an unknown id removes nothing, and deleting a type row
            // also removes its dishes or drinks through the cascade.
            db.delete(tableName, "Id=?", new String[]{String.valueOf(id)});
        }

        dbhelper.close();
    }

    public static void updateAll(Context context, ArrayList<DbWritable> list) {
        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        for (DbWritable entity : list) {
            // The entity must also be a BaseEntity or the cast throws ClassCastException; if no
            // row has that Id, nothing is changed and no row is inserted.
            db.update(entity.getTableName(), entity.toContentValues(), "Id=?", new String[]{String.valueOf(((BaseEntity) entity).getId())});
        }

        dbhelper.close();
    }

    public static ArrayList<Record> listIdsAndDates(Context context, String tableName) {
        ArrayList<Record> result = new ArrayList<>();

        DatabaseHelper dbhelper = getHelper(context);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // Only Id and DataUltimaModifica are read, so callers can compare modification times per
        // id without loading whole rows.
        Cursor cursor = db.query(true, tableName, new String[]{"Id", "DataUltimaModifica"}, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            Record rec = new Record();
            rec.setId(cursor.getString(cursor.getColumnIndex("Id")));
            rec.setLastModified(DateUtils.parse(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
            result.add(rec);
        }
        cursor.close();
        dbhelper.close();

        return result;
    }

    /**
     * A new helper is made each time; closing it at the end of a method closes that method's
     * connection.
     */
    protected static DatabaseHelper getHelper(final Context context) {
        return new DatabaseHelper(context);
    }
}
