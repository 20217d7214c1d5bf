/*
 * Builds one row as ContentValues through chained addValue calls, then insert passes it to
 * Database.getInstance(...).insertIntoDatabase for the named table. Every value is stored as text.
 */
package com.mellavex.tools.DataBase;

import com.mellavex.database.Database;
import android.content.ContentValues;
import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Insert {

    private final String tableName;
    private final Context mContext;
    private ContentValues record;

    private Insert(Context context, String tableName) {
        this.mContext = context;
        this.tableName = tableName;
        record = new ContentValues();
    }

    public static Insert into(Context context, String tableName) {
        return new Insert(context, tableName);
    }

    public Insert addValue(String columnName, String value) {
        // Putting the same column twice keeps only the later value.
        record.put(columnName, value);
        return this;
    }

    public boolean insert() {
        // An empty record throws NoRecordAddedException instead of reaching the database.
        if (record.size() == 0)
            throw new NoRecordAddedException("Record (Values) should be added before insert");

        return Database.getInstance(mContext).insertIntoDatabase(tableName, record);
    }

    /**
     * Adds each JSON key as a column. getString turns numbers and booleans into their text form. A
     * value it cannot read is logged and stored as null.
     */
    public Insert addValue(JSONObject jsonObject) {

        for (Iterator<?> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next().toString();
            String value = null;
            try {
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            addValue(key, value);
        }
        return this;
    }
}
