/*
 * Builds a SQL SELECT statement as text through chained calls and runs it through the shared
 * Database instance. The static from() writes the SELECT keyword, the column list, FROM and an
 * optional WHERE up front. Each condition method checks the call order with checkStatement, may
 * write that prefix itself through handleFirst, and appends its clause to one shared
 * StringBuilder. and() and or() join the clauses and distinct() ends the chain. query() hands the
 * finished string to the database and returns the Cursor.
 */
package com.mellavex.tools.DataBase;

import com.mellavex.database.Database;
import android.content.Context;
import android.database.Cursor;

import com.mellavex.models.Name;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Select {


    /**
     * Holds the statement text built so far. Every clause method appends to it, so the order of
     * the calls is the order of the clauses.
     */
    private StringBuilder mBuilder;
    private final LinkedHashMap<String, Object> conditions;
    private final LinkedHashMap<String, String> whereNot;
    private final String tableName;
    private final Context mContext;
    private final List<Enum> operators;
    private StringBuilder mQuery;
    /**
     * Stays true until a clause is written. While it is true, handleFirst still has to write the
     * column list, FROM and WHERE.
     */
    private boolean isFirst = true;
    /**
     * Set by distinct(). After that, checkStatement rejects any further filter.
     */
    private boolean isLast = false;
    private String columnName;
    private boolean isColumnSet = false;



    private Select(Context context, String tableName) {
        this.tableName = tableName;
        this.mContext = context;
        conditions = new LinkedHashMap<>();
        whereNot = new LinkedHashMap<>();
        this.mBuilder = new StringBuilder();
        operators = new ArrayList<>();
        mBuilder.append("SELECT ");
    }

    private Select(Context context, String tableName, String[] columns, Boolean distinct, boolean hasWhere) {
        conditions = new LinkedHashMap<>();
        whereNot = new LinkedHashMap<>();
        this.mBuilder = new StringBuilder();
        operators = new ArrayList<>();
        this.mContext = context;
        this.tableName = tableName;
        mBuilder = new StringBuilder();
        // With hasWhere true, the text ends in " WHERE " and previousAdded becomes OPERATOR, so
        // the first condition is accepted and appended directly. For example, table "users",
        // columns {"id","name"} and distinct false give "SELECT id, name FROM users WHERE ".
        mBuilder.append("SELECT ")
                .append(distinct ? "DISTINCT " : "")
                .append(columns != null ? getFields(columns) : "* ")
                .append("FROM ")
                .append(tableName)
                .append(hasWhere ? " WHERE " : "");
        isFirst = false;
        previousAdded = OPERATOR;
    }

    /**
     * These tags record the kind of the last statement in previousAdded.
     */
    private static final int CONDITION = 1;
    private static final int OPERATOR = 2;
    private static final int FILTER = 3;
    private int previousAdded;

    // Validates the order of statements: conditions must be joined by operators, nothing follows a filter
    private boolean checkStatement(int type) {
        // Returns true or throws a RuntimeException, so callers never see false. A condition is
        // allowed first or right after and()/or(). An operator is allowed only right after a
        // condition. A filter is allowed until distinct() has run.
        switch (type) {

            case CONDITION:
                if (!isFirst && previousAdded != OPERATOR)
                    throw new RuntimeException("Condition can't come after condition or filter (combine with and()/or())");
                break;

            case OPERATOR:
                if (isFirst)
                    throw new RuntimeException("Operator can't be the first statement");
                if (!isFirst && previousAdded != CONDITION)
                    throw new RuntimeException("Operator can't come after operator or filter (combine with and()/or())");
                break;

            case FILTER:
                if (isLast)
                    throw new RuntimeException("Last statement has been added, cant' add more");
                break;
        }

        return true;
    }

    // Doubles single quotes so a value can't break out of its quoted SQL literal
    private static String escape(Object value) {
        // For example, O'Brien becomes O''Brien.
        return String.valueOf(value).replace("'", "''");
    }

    // Numbers are written as they are, anything else as a quoted SQL literal
    private static String literal(Object value) {
        // For example, literal(30) gives 30, while literal("30") gives '30'.
        if (value instanceof Number)
            return String.valueOf(value);
        return "'" + escape(value) + "'";
    }

    public Select fromColumn(String column) {
        this.columnName = column;
        isColumnSet = true;
        return this;
    }

    public Select equals(String column, Object value) {
        if (checkStatement(CONDITION)) {
            handleFirst();
            // The value is always quoted, even when it is a number, so equals("id", 7) writes
            // id='7'.
            mBuilder.append(column)
                    .append("=")
                    .append("'").append(escape(value)).append("'");
        }
        return this;
    }

    public Select notEqual(String column, Object value) {
        if (checkStatement(CONDITION)) {
            handleFirst();
            mBuilder.append(column)
                    .append("!=")
                    .append("'").append(escape(value)).append("'");

        }
        return this;
    }

    public Select contains(String column, Object value) {
        if (checkStatement(CONDITION)) {
            handleFirst();
            // For example, contains("name", "an") writes name LIKE '%an%'.
            mBuilder.append(column)
                    .append(" LIKE ")
                    .append("'%").append(escape(value)).append("%'");
        }

        return this;
    }

    private void handleFirst() {
        // Before the first condition, this writes the column set by fromColumn (or * when none is
        // set), then FROM and WHERE. In every case it records CONDITION, so the next call must be
        // and(), or() or distinct().
        if (isFirst) {
            isFirst = false;
            previousAdded = CONDITION;
            if (columnName != null && !columnName.equals(""))
                mBuilder.append(columnName)
                        .append(" FROM ")
                        .append(tableName);
            else
                mBuilder.append("* FROM ")
                        .append(tableName);
            mBuilder.append(" WHERE ");
        } else
            previousAdded = CONDITION;

    }

    public Select greaterThan(String column, Object value) {
        if (checkStatement(CONDITION)) {
            handleFirst();
            // Uses literal, so greaterThan("age", 30) writes age>30 with the number unquoted.
            mBuilder.append(column)
                    .append(">")
                    .append(literal(value));

        }
        return this;
    }

    public Select lessThan(String column, Object value) {
        if (checkStatement(CONDITION)) {
            handleFirst();
            mBuilder.append(column)
                    .append("<")
                    .append(literal(value));
        }

        return this;
    }

    public Select and() {
        if (checkStatement(OPERATOR)) {
            // For example, equals("name","Al").and().greaterThan("age",30) gives name='Al' AND
            // age>30.
            mBuilder.append(" AND ");
            previousAdded = OPERATOR;
        }

        return this;
    }

    public Select or() {
        if (checkStatement(OPERATOR)) {
            mBuilder.append(" OR ");
            previousAdded = OPERATOR;
        }
        return this;
    }

    public Select distinct() {
        if (checkStatement(FILTER)) {
            // DISTINCT goes in right after the seven characters of "SELECT ", so it lands before
            // the column list whatever clauses were already written.
            mBuilder.insert("SELECT ".length(), "DISTINCT ");
            // After this, a condition fails because previousAdded is FILTER, and an operator fails
            // because it needs CONDITION.
            isLast = true;
            previousAdded = FILTER;
        }

        return this;
    }


    public Cursor query() {
        // Runs the text as it stands through the Database singleton's selectFromTable.
        return Database.getInstance(mContext).selectFromTable(mBuilder.toString());
    }

    public static Select from(Context context, String tableName, String[] columns, Boolean distinct, Boolean where) {
        return new Select(context, tableName, columns, distinct, where);
    }

    private String getFields(String[] fields) {
        StringBuilder builder = new StringBuilder();
        for (String field : fields) {
            builder.append(field).append(", ");
        }
        // For {"id","name"}, the loop gives "id, name, " and removing the last comma leaves "id,
        // name ", whose trailing space separates it from FROM. An empty array makes lastIndexOf
        // return -1, and deleteCharAt then throws StringIndexOutOfBoundsException.
        builder.deleteCharAt(builder.lastIndexOf(","));
        return builder.toString();
    }

    /**
     * Joins each Name as key='value' with OR and appends the group to mQuery, not to mBuilder. For
     * example, (a,1) and (b,2) give " a='1'  OR  b='2' ".
     */
    private Select where(List<Name> names) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            builder.append(" ")
                    .append(names.get(i).getKey())
                    .append("=")
                    .append("'")
                    .append(escape(names.get(i).getValue()))
                    .append("'")
                    .append(" ");
            if (i < names.size() - 1)
                builder.append(" OR ");
        }
        mQuery.append(builder);
        return this;
    }

}
