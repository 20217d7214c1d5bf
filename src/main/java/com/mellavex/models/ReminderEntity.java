/*
 * Adds project and company names to a reminder; Gson writes inherited fields along with these, so
 * one text carries all eight values.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reminder with its project and company names, carried as Gson text to the scheduled job and
 * the notification. Its keys stay those of Reminder, which reads the same text back.
 */
public class ReminderEntity extends Reminder {

    /**
     * When the same text is read back as a plain Reminder, these two keys are skipped, since Gson
     * ignores keys with no matching field.
     */
    @SerializedName("projectName")
    @Expose
    private String projectName;
    @SerializedName("companyName")
    @Expose
    private String companyName;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
