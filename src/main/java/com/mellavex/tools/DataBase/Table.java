/*
 * Collects column names with their SQL types in insertion order and asks the Database singleton to
 * create a table with them. generate() starts the builder, addColumn and addColumns add entries,
 * and createTable() comes last. createTable() returns false when no columns were added or when the
 * database call throws.
 */
package com.mellavex.tools.DataBase;

import com.mellavex.database.Database;
import android.content.Context;
import android.util.Log;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class Table {

    private final Context mContext;
    private String tableName;
    private HashMap<String, String> columns;
    public static Table generate(Context context, String name) {
        return new Table(context,name);
    }


    private Table(Context context, String name) {
        this.mContext = context;
        this.tableName = name;
        this.columns = new LinkedHashMap<>();
    }

    public Table addColumn(String name, String dataType) {
        // Adding a name again replaces its type but keeps its first position, because the map is a
        // LinkedHashMap.
        columns.put(name, dataType);
        return this;
    }

    public boolean createTable(){
        boolean done = false;

        if (columns.size()!=0)
            try {
                done = Database.getInstance(mContext).createTable(tableName, columns);
            } catch (Exception e) {
                // The exception is logged under the class's simple name instead of being passed
                // on.
                Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
                return false;
            }
        else
            try {
                // With no columns, this exception is caught right here only to print its stack
                // trace, so done stays false.
                throw new SQLException("Columns must be added before build");
            } catch (SQLException e) {
                e.printStackTrace();
            }


        return done;
    }

    public Table addColumns(List<String> columns, String dataType){
        for (int i = 0; i<columns.size(); i++)
            this.columns.put(columns.get(i),dataType);
        return  this;
    }



}
