/*
 * Holds one activity type as Gson reads it from the "id" and "name" keys; it has no setters, so it
 * changes only when a reply is parsed again.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a project's activity type.
 */
public class Activity {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
