/*
 * Adds the new entry's id to the fields inherited from ContructorName; Gson fills inherited fields
 * as well, so one reply fills both.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to adding a contructor name: the list entry plus its own id.
 */
public class ContractorName extends ContructorName {

    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
