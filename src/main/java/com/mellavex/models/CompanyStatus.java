/*
 * Gson data model for a company status record. It holds identifiers, start, end and today dates
 * kept as raw strings, a validity flag and two counts. Fields are public and also have accessors,
 * so code can read or write them either way with the same effect.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompanyStatus implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("companyId")
    @Expose
    public String companyId;
    /**
     * Dates stay unparsed text; any comparison between startDate, endDate and today has to parse
     * them first.
     */
    @SerializedName("startDate")
    @Expose
    public String startDate;
    @SerializedName("endDate")
    @Expose
    public String endDate;
    @SerializedName("isValid")
    @Expose
    public Boolean isValid;
    @SerializedName("activeUsers")
    @Expose
    public Integer activeUsers;
    @SerializedName("today")
    @Expose
    public String today;
    @SerializedName("remindedDays")
    @Expose
    public Integer remindedDays;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * The method shares its name with the public field isValid, which Java allows. It returns the
     * Boolean wrapper, so it gives null when the key was absent.
     */
    public Boolean isValid() {
        return isValid;
    }

    public void setValid(Boolean valid) {
        isValid = valid;
    }

    public Integer getActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(Integer activeUsers) {
        this.activeUsers = activeUsers;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public Integer getRemindedDays() {
        return remindedDays;
    }

    public void setRemindedDays(Integer remindedDays) {
        this.remindedDays = remindedDays;
    }

}
