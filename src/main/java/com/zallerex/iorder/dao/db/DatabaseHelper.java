/*
 * Defines and opens the local SQLite store: five tables for course types, dishes, drink types,
 * drinks and ingredients. Dishes and drinks point to their type rows through foreign keys that
 * cascade on delete, and those keys are enforced only on writable connections, as set in
 * onConfigure. A version change drops every table and recreates the schema empty, so any stored
 * rows are lost. DbOperations creates one helper per call.
 */
package com.zallerex.iorder.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The DAO classes repeat these table names as literals, so renaming a table means changing
     * both places.
     */
    static final String TABLE_COURSETYPE = "tipoportata";
    static final String TABLE_DISH = "portata";
    static final String TABLE_DRINKTYPE = "tipobevanda";
    static final String TABLE_BEVERAGE = "bevanda";
    static final String TABLE_INGREDIENT = "ingrediente";

    private static final String DATABASE_NAME = "ordersmanager.db";
    private static final int DATABASE_VERSION_2 = 2;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all
     * local data.
     */
    private static final int DATABASE_VERSION = DATABASE_VERSION_2;

    /**
     * The constructor is package-private, so code outside this package gets a helper through
     * DbOperations.getHelper.
     */
    DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(final SQLiteDatabase db) {
        super.onConfigure(db);

        if (!db.isReadOnly()) {
            /*
            Enable foreign key constraints, but only when opening
            an SQLiteDatabase in read-write mode.
             */
            db.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Every table stores Id as TEXT and has a non-null DataUltimaModifica, which
        // DbOperations.listIdsAndDates reads from any of them.
        db.execSQL("CREATE TABLE " + TABLE_COURSETYPE + "(Id TEXT PRIMARY KEY NOT NULL," +
                "IdUtente TEXT NOT NULL," +
                "Descrizione TEXT," +
                "DataUltimaModifica datetime NOT NULL" +
                ")");

        // With foreign keys on, deleting a course type deletes all of its dishes, and inserting a
        // dish whose IdTipoPortata is unknown fails, so types must be written before dishes.
        db.execSQL("CREATE TABLE " + TABLE_DISH + "(Id TEXT PRIMARY KEY NOT NULL," +
                "IdUtente TEXT NOT NULL," +
                "IdTipoPortata TEXT NOT NULL REFERENCES " + TABLE_COURSETYPE + "(Id) ON DELETE CASCADE," +
                "Nome TEXT," +
                "Descrizione TEXT," +
                "Foto BLOB," +
                "Costo REAL," +
                "GestisciInMagazzino BIT NOT NULL," +
                "GiacenzaMagazzino INTEGER NOT NULL," +
                "SogliaAlertMagazzino INTEGER NOT NULL," +
                "DataUltimaModifica datetime NOT NULL," +
                "VisibileACliente bit NOT NULL," +
                "Attivo bit NOT NULL" +
                ")");

        db.execSQL("CREATE TABLE " + TABLE_DRINKTYPE + "(Id TEXT PRIMARY KEY NOT NULL," +
                "IdUtente TEXT NOT NULL," +
                "Descrizione TEXT," +
                "DataUltimaModifica datetime NOT NULL" +
                ")");

        // Drinks depend on drink types in the same way as dishes depend on course types, with the
        // same cascade and insert order.
        db.execSQL("CREATE TABLE " + TABLE_BEVERAGE + "(Id TEXT PRIMARY KEY NOT NULL," +
                "IdUtente TEXT NOT NULL," +
                "IdTipoBevanda TEXT NOT NULL REFERENCES " + TABLE_DRINKTYPE + "(Id) ON DELETE CASCADE," +
                "Nome TEXT," +
                "Descrizione TEXT," +
                "Foto BLOB," +
                "Costo REAL," +
                "GestisciInMagazzino BIT NOT NULL," +
                "GiacenzaMagazzino INTEGER NOT NULL," +
                "SogliaAlertMagazzino INTEGER NOT NULL," +
                "DataUltimaModifica datetime NOT NULL," +
                "VisibileACliente bit NOT NULL," +
                "Attivo bit NOT NULL" +
                ")");

        // Ingredients have no Nome column and no link to another table.
        db.execSQL("CREATE TABLE " + TABLE_INGREDIENT + "(Id TEXT PRIMARY KEY NOT NULL," +
                "IdUtente TEXT NOT NULL," +
                "Descrizione TEXT," +
                "Foto BLOB," +
                "Costo REAL," +
                "DataUltimaModifica datetime NOT NULL," +
                "VisibileACliente bit NOT NULL," +
                "Attivo bit NOT NULL" +
                ")");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Child tables are dropped before the tables they reference, so no drop has to act on rows
        // that still refer to the parent.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEVERAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRINKTYPE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSETYPE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INGREDIENT);
        // The schema is rebuilt empty for the new version; rows that existed before the upgrade
        // are not kept.
        onCreate(db);
    }
}
