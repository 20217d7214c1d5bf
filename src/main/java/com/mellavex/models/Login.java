/*
 * Receives the login reply through Gson: the token is read from the "access_token" key while the
 * Java field stays camel case, and the user id comes from "userId".
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the login reply; the token keeps its OAuth-style key.
 */
public class Login {

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("userId")
    @Expose
    private String userId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
