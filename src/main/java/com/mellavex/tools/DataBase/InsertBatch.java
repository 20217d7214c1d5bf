/*
 * Collects several rows for one table, from a list, a JSON array or single JSON objects, then
 * inserts them one by one through the Database instance. insert returns true only if every row
 * went in. addValues(List) replaces the collected list with the caller's own list, so rows added
 * before it are dropped and JSON rows added after it are appended to the caller's list.
 */
package com.mellavex.tools.DataBase;

import com.mellavex.database.Database;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertBatch {

    private final String tableName;
    private final Context mContext;
    private List<ContentValues> records;

    private InsertBatch(Context context, String tableName) {
        this.mContext = context;
        this.tableName = tableName;
        records = new ArrayList<>();
    }

    public static InsertBatch into(Context context, String tableName) {
        return new InsertBatch(context, tableName);
    }

    public InsertBatch addValues(List<ContentValues> values) {
        // Keeps the caller's list itself, not a copy.
        records = values;
        return this;
    }

    public boolean insert() {
        // An empty list throws NoRecordAddedException before any insert.
        if (records.size() == 0)
            throw new NoRecordAddedException("Records (Values) should be added before insert");

        int rows = 0;

        // Each row is inserted on its own with no transaction. An exception stops the loop and
        // leaves earlier rows stored. Example: 3 rows where 2 succeed gives rows = 2, so the
        // result is false.
        for (int i = 0; i < records.size(); i++) {
            ContentValues values = records.get(i);
            if (Database.getInstance(mContext).insertIntoDatabase(tableName, values))
                rows++;
        }

        return rows == records.size();
    }

    /**
     * An element that is not an object, or has a key that cannot be read, is logged and skipped
     * whole, and the rest continue.
     */
    public InsertBatch addValues(JSONArray values) {
        for (int i = 0; i < values.length(); i++) {
            try {
                JSONObject valueObject = values.getJSONObject(i);
                ContentValues contentValues = new ContentValues();

                for (Iterator<?> it = valueObject.keys(); it.hasNext(); ) {
                    String key = it.next().toString();
                    contentValues.put(key, valueObject.getString(key));
                }

                records.add(contentValues);
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            }
        }
        return this;
    }

    /**
     * One JSON object becomes one row. A value that cannot be read is stored as null.
     */
    public InsertBatch addValue(JSONObject jsonObject) {
        ContentValues contentValues = new ContentValues();

        for (Iterator<?> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next().toString();
            String value = null;
            try {
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contentValues.put(key, value);
        }

        records.add(contentValues);
        return this;
    }
}
