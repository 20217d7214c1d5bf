/*
 * Holds one effective action filled by Gson from the id, text and verify keys; with no setters it
 * changes only by being parsed again.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable model of one effective action record; it is passed in a Bundle for editing.
 */
public class EffectiveAction implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("text")
    @Expose
    private String text;
    /**
     * Boxed, so it is null when the key is absent.
     */
    @SerializedName("verify")
    @Expose
    private Integer verify;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Integer getVerify() {
        return verify;
    }
}
