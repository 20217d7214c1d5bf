/*
 * Holds one day's flags as Gson reads them from the "notification" and "lastuser" keys; both are
 * boxed and stay null when absent, so check before unboxing.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one calendar day's flags: a reminder and the last user level.
 */
public class Reminders {

    @SerializedName("notification")
    @Expose
    private Boolean notification;
    @SerializedName("lastuser")
    @Expose
    private Integer lastuser;

    public Boolean getNotification() {
        return notification;
    }

    public Integer getLastuser() {
        return lastuser;
    }
}
