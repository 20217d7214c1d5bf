/*
 * Keeps one SQLite database, named after the app's package, in a single shared instance and offers
 * helpers to create, inspect, fill, clear and drop tables by name. Callers get the instance from
 * getInstance. Each helper then opens the readable or writable connection inherited from
 * SQLiteOpenHelper. Table and column names are pasted straight into SQL text, so they must be
 * valid SQLite identifiers. createTable asks isTableExist first and skips tables that already
 * answer a SELECT. onCreate and onUpgrade only log, so every table comes from createTable calls
 * made at run time.
 */
package com.mellavex.tools.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database extends SQLiteOpenHelper {

    private static Database instance;
    private Context mContext;

    /**
     * The class lock stops two threads racing on the first call from building two helpers. The
     * first caller's context fixes the database name (its package name) and version 1 for the rest
     * of the process, and later contexts are ignored.
     */
    public static Database getInstance(Context context) { // get instance of the class to use it every where but create
        // it once
        synchronized (Database.class) {

            if (instance == null)
                instance = new Database(context, context.getPackageName(), null, 1);
        }
        return instance;
    }

    private Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;

    }

    /**
     * Returns false only when SQLite rejects the DROP, and true otherwise, even when no such table
     * existed. The writable connection is closed only on the success path.
     */
    public boolean deleteTable(String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null || !db.isOpen())
            throw new SQLException("DB not open");

        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            Log.e(getClass().getSimpleName(), "TABLE DELETED");
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Table not deleted ->\n" + Log.getStackTraceString(e));
            return false;
        }

        db.close();
        return true;

    }

    /**
     * Checks for the table by running a full SELECT and closing the cursor at once. "No such
     * table" arrives as an SQLiteException, a subclass of SQLException. When db is null or not
     * open, the check is skipped and true is returned.
     */
    private boolean isTableExist(String tableName) {
        SQLiteDatabase db = getReadableDatabase();

        if (db != null && db.isOpen()) {
            try {
                db.rawQuery("SELECT * FROM " + tableName, null).close();
            } catch (SQLException e) {
                Log.e(getClass().getSimpleName(), "TABLE NOT EXIST");
                return false;
            }
        }

        Log.e(getClass().getSimpleName(), "TABLE ALREADY EXIST");
        return true;
    }

    /**
     * Lists user tables from sqlite_master, leaving out Android's locale table and SQLite's
     * AUTOINCREMENT counter table, sorted by name. An empty database gives an empty list.
     */
    public List<String> getTablesNames() {
        List<String> tables = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name!='android_metadata' AND name!='sqlite_sequence' ORDER BY name",
                null);

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                tables.add(c.getString(0));
                c.moveToNext();
            }
        }

        return tables;
    }

    public List<String> getColumnsName(String tableName) {
        SQLiteDatabase db = getReadableDatabase();
        // Column names come from the cursor's result shape, not from rows, so an empty table still
        // yields them. A missing table throws.
        return new ArrayList<>(Arrays.asList(db.query(tableName, null, null, null, null, null, null).getColumnNames()));
    }

    /**
     * Runs any SQL text as given. The caller owns the returned cursor and must close it.
     */
    public Cursor selectFromTable(String s) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery(s, null);
    }

    /**
     * columnsNames maps column name to SQL type. HashMap order is not fixed, so column order in
     * the table is not fixed either. Example: {id: "INTEGER", name: "TEXT"} on table T builds
     * "CREATE TABLE IF NOT EXISTS T(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT );".
     */
    public boolean createTable(String tableName, HashMap<String, String> columnsNames) {

        SQLiteDatabase db = getWritableDatabase();

        if (isTableExist(tableName))
            return false;

        if (db == null || !db.isOpen())
            throw new SQLException("DATABASE NOT CREATED OR NOT OPEN");

        StringBuilder s = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");

        for (Map.Entry<String, String> entry : columnsNames.entrySet()) {
            s.append(entry.getKey()).append(" ").append(entry.getValue());

            // Only a column named id or _id with type exactly INTEGER (trimmed, any case) becomes
            // the autoincrement key. "INT" or "INTEGER NOT NULL" stays a plain column.
            if ((entry.getKey().equalsIgnoreCase("id") || entry.getKey().equalsIgnoreCase("_id"))
                    && entry.getValue().trim().equalsIgnoreCase("INTEGER"))
                s.append(" PRIMARY KEY AUTOINCREMENT NOT NULL");

            s.append(", ");
        }

        // Removes only the last comma and leaves its space before ")", which SQLite accepts. With
        // an empty map no ", " is found, lastIndexOf gives -1, and deleteCharAt throws
        // StringIndexOutOfBoundsException.
        s.deleteCharAt(s.lastIndexOf(", "));

        s.append(");");

        try {
            db.execSQL(s.toString());
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), tableName + " NOT CREATED ->\n" + Log.getStackTraceString(e));
            return false;
        }

        Log.e(getClass().getSimpleName(), tableName + " CREATED SUCCESSFULLY");

        return true;
    }

    public boolean insertIntoDatabase(String tableName, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // insertOrThrow reports failures such as constraint violations by throwing SQLException to
        // the caller rather than returning -1.
        return db.insertOrThrow(tableName, null, values) != -1;
    }

    public boolean clearTable(String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        // The where clause "1" matches every row and makes delete return how many were removed. An
        // already-empty table therefore gives false.
        return db.delete(tableName, "1", null) > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(getClass().getSimpleName(), "DATABASE CREATED OR OPENED");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.e(getClass().getSimpleName(), "DATABASE UPGRADED");
    }
}
