/*
 * Keeps one app-wide SQLite database, named after the app's package, behind a lazily created
 * singleton. Callers build tables at run time from a map of column names to types, then insert
 * rows, run raw queries, list tables and columns, and drop or empty tables. No schema is set up in
 * onCreate or onUpgrade, so a table must be created before rows go into it or are read from it. A
 * separate group of methods keeps user details in a text-only UserDetails table, which
 * insertUserDetails creates on first use and getUserDetails reads back one row from.
 */
package com.mellavex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mellavex.models.Register;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database extends SQLiteOpenHelper {
    private final Context mContext;

    /**
     * Private, so instances come only through getInstance.
     */
    private Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs; tables are made later through createTable or insertUserDetails, not here.
        Log.e(this.getClass().getSimpleName(), "DATABASE CREATED OR OPENED");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so existing tables are kept as they are; the version passed in getInstance is
        // fixed at 1.
        Log.e(this.getClass().getSimpleName(), "DATABASE UPGRADED");
    }

    /**
     * Shared by every caller and set once, under the class lock in getInstance.
     */
    private static Database instance;

    public static Database getInstance(Context context) {

        // The lock lets concurrent first calls build only one helper. Later calls return that same
        // instance whatever context they pass, so the database file name always comes from the
        // first caller's package name.
        synchronized (Database.class) {
            if (instance == null) {
                instance = new Database(context, context.getPackageName(), null, 1);
            }
        }
        return instance;
    }

    /**
     * Probes for the table by running SELECT * on it, since SQLite throws when the table is
     * missing and that is turned into false. If the database is null or closed, the probe is
     * skipped and true is returned.
     */
    private boolean isTableExist(String tableName) {

        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null && db.isOpen()) {
            try {
                // Only whether the query compiles matters, so the cursor is closed at once without
                // reading rows.
                Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
                cursor.close();
            } catch (SQLException e) {
                Log.e((this.getClass().getSimpleName()), "TABLE NOT EXIST");
                return false;
            }
        }
        Log.e((this.getClass().getSimpleName()), "TABLE ALREADY EXIST");
        return true;

    }

    /**
     * Returns true only when the table did not exist and the statement ran; it returns false if
     * the table exists or SQLite rejects the SQL. Column order follows HashMap iteration. Example:
     * {"id":"INTEGER","name":"TEXT"} can give "CREATE TABLE IF NOT EXISTS t(id INTEGER PRIMARY KEY
     * AUTOINCREMENT NOT NULL, name TEXT );".
     */
    public boolean createTable(String tableName, HashMap<String, String> params) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (!isTableExist(tableName)) {
            if (db != null && db.isOpen()) {
                StringBuilder query = new StringBuilder();
                query.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");

                for (Map.Entry<String, String> e : params.entrySet()) {
                    query.append(e.getKey()).append(" ").append(e.getValue());
                    // Only an INTEGER column named exactly "id" or "_id" gets the primary key
                    // clause, since SQLite allows AUTOINCREMENT on an INTEGER PRIMARY KEY only.
                    if ((e.getKey().equalsIgnoreCase("id") || e.getKey().equalsIgnoreCase("_id"))
                            && e.getValue().trim().equalsIgnoreCase("INTEGER")) {
                        query.append(" PRIMARY KEY AUTOINCREMENT NOT NULL");
                    }
                    query.append(", ");
                }

                // Removes only the comma of the last separator, leaving a space before the closing
                // parenthesis, which SQLite accepts. With an empty map there is no separator:
                // lastIndexOf gives -1 and deleteCharAt throws StringIndexOutOfBoundsException.
                query.deleteCharAt(query.lastIndexOf(", "));
                query.append(");");
                try {
                    db.execSQL(query.toString());
                } catch (SQLException e) {
                    Log.e(this.getClass().getSimpleName(), tableName + " NOT CREATED ->" + "\n" + Log.getStackTraceString(e));
                    return false;
                }
                Log.e(this.getClass().getSimpleName(), tableName + " CREATED SUCCESSFULLY");
                return true;
            } else
                throw new SQLException("DATABASE NOT CREATED OR NOT OPEN");
        }

        return false;
    }

    public boolean insertIntoDatabase(String tableName, ContentValues cv) {

        SQLiteDatabase db = this.getWritableDatabase();
        // insertOrThrow reports a failed insert as an SQLException, so failures reach the caller
        // as an exception rather than as false.
        return db.insertOrThrow(tableName, null, cv) != -1;

    }

    /**
     * Runs the caller's SQL unchanged, with no bound arguments; the caller owns the returned
     * cursor and must close it.
     */
    public Cursor selectFromTable(String query) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(query, null);
    }

    /**
     * IF EXISTS makes a missing table succeed as well, so true means the statement ran, not that a
     * table was removed.
     */
    public boolean deleteTable(String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            if (db != null && db.isOpen())
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            Log.e(this.getClass().getSimpleName(), "TABLE DELETED");
            return true;

        } catch (SQLException ex) {
            Log.e(this.getClass().getSimpleName(), ex.getMessage());
            return false;
        }

    }

    public List<String> getTablesNames() {
        List<String> tables = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Leaves out Android's locale table and SQLite's sequence table, which AUTOINCREMENT
        // columns use, so only app tables are listed, sorted by name.
        Cursor table_names = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name!='android_metadata' AND name!='sqlite_sequence' ORDER BY name", null);

        if (table_names.moveToFirst()) {
            while (!table_names.isAfterLast()) {
                tables.add(table_names.getString(0));
                table_names.moveToNext();
            }
        }

        return tables;

    }

    public List<String> getColumnsName(String tableName) {

        SQLiteDatabase db = this.getReadableDatabase();
        // Queries the table only to read column names from the cursor; a missing table makes
        // SQLite throw here.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
    }

    public int deleteTables(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, null, null);
    }

    public boolean clearTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" matches every row and makes delete return the number removed, so
        // false means the table was already empty.
        return db.delete(tableName, "1", null) > 0;
    }


    public boolean insertUserDetails(final Register u) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Making the table here lets this run before any createTable call. No column is a key, so
        // repeat calls add further rows rather than replacing one.
        db.execSQL("CREATE TABLE IF NOT EXISTS UserDetails(id TEXT, mobile TEXT, email Text, name Text, family Text)");
        ContentValues cv = new ContentValues();
        cv.put("id", u.getId());
        cv.put("mobile", u.getPhoneNumber());
        cv.put("email", u.getEmail());
        cv.put("name", u.getFirstName());
        cv.put("family", u.getLastName());

        // insert returns -1 on failure and the new row ID otherwise.
        return db.insert("UserDetails", null, cv) > 0;
    }

    /**
     * Returns null when the table has no row or when any exception occurs, such as a missing table
     * before the first insert.
     */
    public Register getUserDetails() {
        Register inf = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM UserDetails LIMIT 1";
            Cursor cursor = db.rawQuery(query, null);
            // getCount runs the query, so an empty table leaves inf null.
            if (cursor != null && cursor.getCount() > 0) {
                inf = new Register();
                cursor.moveToFirst();
                inf.setFirstName(cursor.getString(cursor.getColumnIndex("name")));
                inf.setLastName(cursor.getString(cursor.getColumnIndex("family")));
                inf.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                inf.setPhoneNumber(cursor.getString(cursor.getColumnIndex("mobile")));
                inf.setId(cursor.getString(cursor.getColumnIndex("id")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return inf;
    }

    public void deleteUserDetails() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the table but keeps it; throws SQLException if the table was never created.
        db.execSQL("DELETE FROM UserDetails");
    }

}
