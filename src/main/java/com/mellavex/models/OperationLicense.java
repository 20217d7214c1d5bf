/*
 * Extends FullOperationLicense with a description and a verify level; Gson fills inherited fields
 * too, so one JSON object fills all of them.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one operation licence record: the report row's fields plus its description and
 * verify level.
 */
public class OperationLicense extends FullOperationLicense {

    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("verify")
    @Expose
    private Integer verify;

    public String getDescription() {
        return description;
    }

    public Integer getVerify() {
        return verify;
    }
}
