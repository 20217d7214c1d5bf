/*
 * Carries one company as Gson reads it from the server, with its projects, the user's rights and
 * its purchase status as nested objects. The class and both nested classes implement Serializable,
 * so a whole list of companies, children included, can be put into an Intent or Bundle and rebuilt
 * on the other side. Two values can change after parsing, the active user count and the
 * full-access flag, through their setters.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable model of a company with its projects, the user's access and its purchase status;
 * the list of companies travels in an Intent.
 */
public class Company implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("logo")
    @Expose
    private String logo;
    /**
     * Primitive flags: when the reply leaves a key out, Gson keeps the field's default, so
     * isOwner, isValid and fullAccess read false rather than null.
     */
    @SerializedName("isOwner")
    @Expose
    private boolean isOwner;
    @SerializedName("isValid")
    @Expose
    private boolean isValid;
    /**
     * Boxed Integers stay null when the key is absent, so callers must check leftDay, userCount
     * and activeUserCount before unboxing them.
     */
    @SerializedName("leftDay")
    @Expose
    private Integer leftDay;
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("endDate")
    @Expose
    private String endDate;
    @SerializedName("paymentId")
    @Expose
    private String paymentId;
    @SerializedName("salePlanId")
    @Expose
    private String salePlanId;
    @SerializedName("userCount")
    @Expose
    private Integer userCount;
    @SerializedName("activeUserCount")
    @Expose
    private Integer activeUserCount;
    @SerializedName("fullAccess")
    @Expose
    private boolean fullAccess;
    /**
     * The lists stay null, not empty, when the reply has no such key; their elements are the
     * nested classes below.
     */
    @SerializedName("projects")
    @Expose
    private List<Project> projects;
    @SerializedName("userAccess")
    @Expose
    private List<UserAccess> userAccess;
    /**
     * Parsed into CompanyStatus; Java serialization of a Company fails if this field holds a
     * non-null object that is not Serializable.
     */
    @SerializedName("purchase")
    @Expose
    private CompanyStatus purchase;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isValid() {
        return isValid;
    }

    public Integer getLeftDay() {
        return leftDay;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getSalePlanId() {
        return salePlanId;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public Integer getActiveUserCount() {
        return activeUserCount;
    }

    /**
     * Changes the count on this object in place, so every holder of this same reference sees the
     * new value.
     */
    public void setActiveUserCount(Integer activeUserCount) {
        this.activeUserCount = activeUserCount;
    }

    public void setFullAccess(boolean fullAccess) {
        this.fullAccess = fullAccess;
    }

    public List<Project> getProjects() {
        return projects;
    }

    public List<UserAccess> getUserAccess() {
        return userAccess;
    }

    public CompanyStatus getPurchase() {
        return purchase;
    }

    /**
     * A project of the company as listed in the drawer.
     */
    public static class Project implements Serializable {

        /**
         * Each project keeps just the id and name; Gson ignores any other keys in the project's
         * JSON.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The user's rights in the company.
     */
    public static class UserAccess implements Serializable {

        /**
         * Boxed Boolean: null when the key is missing, so testing the getter's result directly
         * without a null check would throw on unboxing.
         */
        @SerializedName("projectManagement")
        @Expose
        private Boolean projectManagement;

        public Boolean getProjectManagement() {
            return projectManagement;
        }
    }
}
