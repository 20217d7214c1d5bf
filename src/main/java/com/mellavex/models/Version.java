/*
 * Reads the download url and the force flag; isForce is a boxed Boolean, so a reply without it
 * gives null, which must be checked before unboxing.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the latest app version.
 */
public class Version {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("isForce")
    @Expose
    private Boolean isForce;

    public String getUrl() {
        return url;
    }

    public Boolean getIsForce() {
        return isForce;
    }
}
