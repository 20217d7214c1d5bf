/*
 * Holds one staff record as Gson reads it: name and name id, serving location, presence status,
 * enter and exit times, wage, description, activity code and verify level. Lists of staff names
 * are parsed into the same type, and any key such a reply lacks leaves its field null. Being
 * Serializable, a record can go into a Bundle.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable model of one staff record; staff-name lists are read into it too.
 */
public class Staff implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("staffName")
    @Expose
    private String staffName;
    @SerializedName("staffNameId")
    @Expose
    private String staffNameId;
    @SerializedName("servingLocationName")
    @Expose
    private String servingLocationName;
    /**
     * Boxed Integer: null when the key is absent, so check before unboxing.
     */
    @SerializedName("presentationStatus")
    @Expose
    private Integer presentationStatus;
    /**
     * Times are kept as the strings the server sends; nothing here parses them.
     */
    @SerializedName("enterTime")
    @Expose
    private String enterTime;
    @SerializedName("exitTime")
    @Expose
    private String exitTime;
    /**
     * The wage arrives as a String, not a number, so it must be parsed before any sum.
     */
    @SerializedName("wage")
    @Expose
    private String wage;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("activityCode")
    @Expose
    private String activityCode;
    @SerializedName("verify")
    @Expose
    private Integer verify;

    public String getId() {
        return id;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStaffNameId() {
        return staffNameId;
    }

    public String getServingLocationName() {
        return servingLocationName;
    }

    public Integer getPresentationStatus() {
        return presentationStatus;
    }

    public String getEnterTime() {
        return enterTime;
    }

    public String getExitTime() {
        return exitTime;
    }

    public String getWage() {
        return wage;
    }

    public String getDescription() {
        return description;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public Integer getVerify() {
        return verify;
    }
}
