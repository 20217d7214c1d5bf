/*
 * Gson data model in which every field is a String read from the JSON key given by its
 * SerializedName, with plain getters and setters. It is Serializable, so it can travel in a Bundle
 * or Intent. Values are kept as text: Gson's String handling also accepts a JSON number at these
 * keys and stores its textual form, and a missing key leaves null.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Badge implements Serializable {

    /**
     * Callers get text rather than numbers and must parse a value before doing arithmetic; an
     * absent key gives null, not an empty string.
     */
    @SerializedName("weather")
    @Expose
    private String weather;
    /**
     * The key is spelled contructors, matching the field, and the JSON must use the same spelling.
     */
    @SerializedName("contructors")
    @Expose
    private String contructors;
    @SerializedName("dailyWorker")
    @Expose
    private String dailyWorker;
    @SerializedName("staffs")
    @Expose
    private String staffs;
    @SerializedName("tools")
    @Expose
    private String tools;
    @SerializedName("materials")
    @Expose
    private String materials;
    @SerializedName("operationLicense")
    @Expose
    private String operationLicense;
    @SerializedName("fundsPayments")
    @Expose
    private String fundsPayments;
    /**
     * This key has a lowercase f in projectsfinanceInfo, unlike AccessLevel's
     * projectsFinanceInfoAccess, and key matching is case-sensitive.
     */
    @SerializedName("projectsfinanceInfo")
    @Expose
    private String projectsfinanceInfo;
    @SerializedName("pictures")
    @Expose
    private String pictures;
    /**
     * The key is spelled seassion, and the accessors repeat that spelling as getSeassion and
     * setSeassion.
     */
    @SerializedName("seassion")
    @Expose
    private String seassion;
    @SerializedName("problems")
    @Expose
    private String problems;
    @SerializedName("progress")
    @Expose
    private String progress;
    @SerializedName("letters")
    @Expose
    private String letters;

    /**
     * Uses the plural effectiveActions, the same plural form that AccessLevel reads as
     * effectiveActionsAccess.
     */
    @SerializedName("effectiveActions")
    @Expose
    private String effectiveActions;

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getContructors() {
        return contructors;
    }

    public void setContructors(String contructors) {
        this.contructors = contructors;
    }

    public String getDailyWorker() {
        return dailyWorker;
    }

    public void setDailyWorker(String dailyWorker) {
        this.dailyWorker = dailyWorker;
    }

    public String getStaffs() {
        return staffs;
    }

    public void setStaffs(String staffs) {
        this.staffs = staffs;
    }

    public String getTools() {
        return tools;
    }

    public void setTools(String tools) {
        this.tools = tools;
    }

    public String getMaterials() {
        return materials;
    }

    public void setMaterials(String materials) {
        this.materials = materials;
    }

    public String getOperationLicense() {
        return operationLicense;
    }

    public void setOperationLicense(String operationLicense) {
        this.operationLicense = operationLicense;
    }

    public String getFundsPayments() {
        return fundsPayments;
    }

    public void setFundsPayments(String fundsPayments) {
        this.fundsPayments = fundsPayments;
    }

    public String getProjectsfinanceInfo() {
        return projectsfinanceInfo;
    }

    public void setProjectsfinanceInfo(String projectsfinanceInfo) {
        this.projectsfinanceInfo = projectsfinanceInfo;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getSeassion() {
        return seassion;
    }

    public void setSeassion(String seassion) {
        this.seassion = seassion;
    }

    public String getProblems() {
        return problems;
    }

    public void setProblems(String problems) {
        this.problems = problems;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getEffectiveActions() {
        return effectiveActions;
    }

    public void setEffectiveActions(String effectiveActions) {
        this.effectiveActions = effectiveActions;
    }
}
