/*
 * Holds one session record filled by Gson from the id, name, pictureUrl and verify keys;
 * Serializable, so it can be passed whole to another screen.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable model of one meeting (session) record; the spelling follows the API.
 */
public class Seasion implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("pictureUrl")
    @Expose
    private String pictureUrl;
    /**
     * Boxed, so null rather than 0 when the key is missing.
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

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Integer getVerify() {
        return verify;
    }
}
