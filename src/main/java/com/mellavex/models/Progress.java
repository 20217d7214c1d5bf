/*
 * Holds one plan-versus-actual progress entry read from JSON through Gson key bindings, together
 * with its report date, its id and two Integer codes. Plain getters and setters pass every value
 * through unchanged.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Progress implements Serializable {
    /**
     * plan and actual are strings, not numbers, so comparing them or computing a gap needs parsing
     * by the caller, which must also handle null and non-numeric values.
     */
    @SerializedName("actual")
    @Expose
    private String actual;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("lastUserLevel")
    @Expose
    private Integer lastUserLevel;
    @SerializedName("plan")
    @Expose
    private String plan;
    @SerializedName("reportDate")
    @Expose
    private String reportDate;
    @SerializedName("verify")
    @Expose
    private Integer verify;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getActual() {
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public Integer getLastUserLevel() {
        return lastUserLevel;
    }

    public void setLastUserLevel(Integer lastUserLevel) {
        this.lastUserLevel = lastUserLevel;
    }

    public Integer getVerify() {
        return verify;
    }

    public void setVerify(Integer verify) {
        this.verify = verify;
    }
}
