/*
 * Holds one tool record as Gson reads it: names, activity type, contractor, working status, verify
 * level, wage, activity code, description, serving location, enter and exit times and a quantity.
 * Tool-name lists are parsed into the same type, so any field their replies lack stays null. Being
 * Serializable, a record can be passed in a Bundle.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable model of one tool record; tool-name lists are read into it too.
 */
public class Tool implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("toolsName")
    @Expose
    private String toolsName;
    @SerializedName("toolsNameId")
    @Expose
    private String toolsNameId;
    @SerializedName("activityTypeName")
    @Expose
    private String activityTypeName;
    /**
     * The key is spelled "contructorName" and must match the JSON exactly, or the field stays
     * null.
     */
    @SerializedName("contructorName")
    @Expose
    private String contructorName;
    /**
     * Status, verify and quantity are boxed Integers and are null when the key is missing.
     */
    @SerializedName("workingStatus")
    @Expose
    private Integer workingStatus;
    @SerializedName("verify")
    @Expose
    private Integer verify;
    /**
     * Wage is text, so it needs parsing before any arithmetic.
     */
    @SerializedName("wage")
    @Expose
    private String wage;
    @SerializedName("activityCode")
    @Expose
    private String activityCode;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("servingLocation")
    @Expose
    private String servingLocation;
    @SerializedName("enterTime")
    @Expose
    private String enterTime;
    @SerializedName("exitTime")
    @Expose
    private String exitTime;
    /**
     * The Java name count differs from its JSON key "qty"; renaming the field keeps parsing
     * intact, but changing the annotation's key breaks it.
     */
    @SerializedName("qty")
    @Expose
    private Integer count;

    public String getId() {
        return id;
    }

    public String getToolsName() {
        return toolsName;
    }

    public String getToolsNameId() {
        return toolsNameId;
    }

    public String getActivityTypeName() {
        return activityTypeName;
    }

    public String getContructorName() {
        return contructorName;
    }

    public Integer getWorkingStatus() {
        return workingStatus;
    }

    public Integer getVerify() {
        return verify;
    }

    public String getWage() {
        return wage;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public String getDescription() {
        return description;
    }

    public String getServingLocation() {
        return servingLocation;
    }

    public String getEnterTime() {
        return enterTime;
    }

    public String getExitTime() {
        return exitTime;
    }

    public Integer getCount() {
        return count;
    }
}
