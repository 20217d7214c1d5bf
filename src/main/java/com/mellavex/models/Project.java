/*
 * Holds one project record mapped from JSON by Gson, with each field bound to its key through
 * @SerializedName, and implements Serializable so the record can be passed whole. Scalar details
 * such as name, address, master, monitoring, project type, company id and timestamps are strings
 * or nullable Booleans. Every related collection or sub-record (company, staff, tools, materials,
 * pictures, finance info and others) is declared as a plain Object. Each getter returns the stored
 * value or reference as it is, and no method converts or checks anything.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Project implements Serializable {
    @SerializedName("activeDate")
    @Expose
    private String activeDate;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Declared as Object, so Gson stores its generic form of the JSON here: null, a LinkedTreeMap
     * for an object or an ArrayList for an array. The same holds for every other Object field in
     * this class, and a caller must check the runtime type before casting or iterating.
     */
    @SerializedName("company")
    @Expose
    private Object company;
    @SerializedName("companyId")
    @Expose
    private String companyId;
    @SerializedName("contructor")
    @Expose
    private Object contructor;
    @SerializedName("dailyWorker")
    @Expose
    private Object dailyWorker;
    @SerializedName("deletedTime")
    @Expose
    private Object deletedTime;
    @SerializedName("fundsPayments")
    @Expose
    private Object fundsPayments;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("insertTime")
    @Expose
    private String insertTime;
    /**
     * Wrapper Booleans are null when the key is missing, so unboxing isActive or isDeleted in a
     * condition throws NullPointerException unless null is ruled out first.
     */
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;
    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;
    @SerializedName("master")
    @Expose
    private String master;
    @SerializedName("materials")
    @Expose
    private Object materials;
    /**
     * monitoring and master are free strings; no check is made on their content.
     */
    @SerializedName("monitoring")
    @Expose
    private String monitoring;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("pictures")
    @Expose
    private Object pictures;
    @SerializedName("problems")
    @Expose
    private Object problems;
    /**
     * projectType is taken as plain text with no fixed set of allowed values in this class, so any
     * comparison against known types has to happen in the caller.
     */
    @SerializedName("projectType")
    @Expose
    private String projectType;
    @SerializedName("projectsFinanceInfo")
    @Expose
    private Object projectsFinanceInfo;
    @SerializedName("reminder")
    @Expose
    private Object reminder;
    @SerializedName("seasions")
    @Expose
    private Object seasions;
    @SerializedName("staff")
    @Expose
    private Object staff;
    @SerializedName("tools")
    @Expose
    private Object tools;
    @SerializedName("updateTime")
    @Expose
    private String updateTime;
    @SerializedName("usersOpinions")
    @Expose
    private Object usersOpinions;
    @SerializedName("weather")
    @Expose
    private Object weather;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getMonitoring() {
        return monitoring;
    }

    public void setMonitoring(String monitoring) {
        this.monitoring = monitoring;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Returns the stored reference itself and not a copy, so changes the caller makes to a map or
     * list obtained here affect this record; the other Object getters behave the same way.
     */
    public Object getCompany() {
        return company;
    }

    public void setCompany(Object company) {
        this.company = company;
    }

    public Object getContructor() {
        return contructor;
    }

    public void setContructor(Object contructor) {
        this.contructor = contructor;
    }

    public Object getWeather() {
        return weather;
    }

    public void setWeather(Object weather) {
        this.weather = weather;
    }

    public Object getStaff() {
        return staff;
    }

    public void setStaff(Object staff) {
        this.staff = staff;
    }

    public Object getDailyWorker() {
        return dailyWorker;
    }

    public void setDailyWorker(Object dailyWorker) {
        this.dailyWorker = dailyWorker;
    }

    public Object getTools() {
        return tools;
    }

    public void setTools(Object tools) {
        this.tools = tools;
    }

    public Object getMaterials() {
        return materials;
    }

    public void setMaterials(Object materials) {
        this.materials = materials;
    }

    public Object getFundsPayments() {
        return fundsPayments;
    }

    public void setFundsPayments(Object fundsPayments) {
        this.fundsPayments = fundsPayments;
    }

    public Object getSeasions() {
        return seasions;
    }

    public void setSeasions(Object seasions) {
        this.seasions = seasions;
    }

    public Object getProblems() {
        return problems;
    }

    public void setProblems(Object problems) {
        this.problems = problems;
    }

    public Object getPictures() {
        return pictures;
    }

    public void setPictures(Object pictures) {
        this.pictures = pictures;
    }

    public Object getProjectsFinanceInfo() {
        return projectsFinanceInfo;
    }

    public void setProjectsFinanceInfo(Object projectsFinanceInfo) {
        this.projectsFinanceInfo = projectsFinanceInfo;
    }

    public Object getReminder() {
        return reminder;
    }

    public void setReminder(Object reminder) {
        this.reminder = reminder;
    }

    public Object getUsersOpinions() {
        return usersOpinions;
    }

    public void setUsersOpinions(Object usersOpinions) {
        this.usersOpinions = usersOpinions;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public String getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Object getDeletedTime() {
        return deletedTime;
    }

    public void setDeletedTime(Object deletedTime) {
        this.deletedTime = deletedTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
