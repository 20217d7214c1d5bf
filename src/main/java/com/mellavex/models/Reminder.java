/*
 * Holds one reminder that code can both build and read: every field has a setter, and Gson maps
 * each to a key of the same spelling. Being Serializable, a list of them fits in a Bundle;
 * ReminderEntity extends it and reuses these keys.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable model of a project reminder; a day's reminders travel in a Bundle.
 */
public class Reminder implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * The key is spelled "statetment" and must match the JSON exactly, or Gson leaves the field
     * null.
     */
    @SerializedName("statetment")
    @Expose
    private String statetment;
    @SerializedName("projectId")
    @Expose
    private String projectId;
    /**
     * Boxed Boolean: null when absent, so unboxing it without a check throws.
     */
    @SerializedName("notify")
    @Expose
    private Boolean notify;
    @SerializedName("reportDate")
    @Expose
    private String reportDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatetment() {
        return statetment;
    }

    public void setStatetment(String statetment) {
        this.statetment = statetment;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Boolean getNotify() {
        return notify;
    }

    public void setNotify(Boolean notify) {
        this.notify = notify;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }
}
