/*
 * Holds one day's weather record as Gson reads it: id, minimum and maximum degree, atmosphere and
 * climate as integers, verify level, date and description.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a project's weather record for one day.
 */
public class Weather {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * All numeric fields are boxed and stay null when absent, so a missing minimum must be checked
     * before it is compared with the maximum.
     */
    @SerializedName("minDegree")
    @Expose
    private Integer minDegree;
    @SerializedName("maxDegree")
    @Expose
    private Integer maxDegree;
    @SerializedName("atmosphere")
    @Expose
    private Integer atmosphere;
    @SerializedName("climate")
    @Expose
    private Integer climate;
    @SerializedName("verify")
    @Expose
    private Integer verify;
    /**
     * The date stays the String the server sends; nothing here parses it.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("description")
    @Expose
    private String description;

    public String getId() {
        return id;
    }

    public Integer getMinDegree() {
        return minDegree;
    }

    public Integer getMaxDegree() {
        return maxDegree;
    }

    public Integer getAtmosphere() {
        return atmosphere;
    }

    public Integer getClimate() {
        return climate;
    }

    public Integer getVerify() {
        return verify;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }
}
