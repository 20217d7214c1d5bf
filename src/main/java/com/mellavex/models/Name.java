/*
 * A plain object built in code, not parsed; key and value are fixed at construction and only the
 * checked flag can change afterwards.
 */
package com.mellavex.models;

/**
 * A filter value of a report table: the column (key), a cell's text (value) and whether the user
 * has ticked it.
 */
public class Name {

    private String key;
    private String value;
    private boolean checked;

    public Name(String key, String value, boolean checked) {
        this.key = key;
        this.value = value;
        this.checked = checked;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Sets the tick on this same object, so every list holding it sees the change.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
