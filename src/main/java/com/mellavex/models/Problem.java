/*
 * Holds one problem record filled by Gson from the id, name and verify keys; Serializable, so it
 * can be put into a Bundle as an extra.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable model of one problem record; it is passed in a Bundle for editing.
 */
public class Problem implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Boxed, so null rather than 0 when the key is absent.
     */
    @SerializedName("verify")
    @Expose
    private Integer verify;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getVerify() {
        return verify;
    }
}
