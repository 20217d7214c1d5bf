/*
 * Holds one sender or receiver as Gson reads it from the "id" and "name" keys; there are no
 * setters.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a letter's sender or receiver.
 */
public class SenderReceiver {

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
