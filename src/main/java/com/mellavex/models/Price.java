/*
 * Gson writes the amount straight into a public field, which stays null when the reply lacks it.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the monthly price per user.
 */
public class Price {

    @SerializedName("amount")
    @Expose
    public Integer amount;
}
