/*
 * Holds one material record as read from JSON, with each field bound by Gson to its exact key
 * through @SerializedName, and implements Serializable so a whole record can be passed around in
 * one piece. Nearly all values keep the raw form the JSON gives them: dates, amounts and wages as
 * strings, flags and codes as nullable wrappers, nested parts as plain Object. The class never
 * checks or converts values, with one exception: getPictureUrl rewrites the stored picture address
 * on every read and never returns null.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Material implements Serializable {
    /**
     * activeDate, insertTime, updateTime and reportDate all stay as the raw JSON strings; nothing
     * here parses them or checks their format, so date handling and its failures belong to the
     * caller.
     */
    @SerializedName("activeDate")
    @Expose
    private String activeDate;
    @SerializedName("activityCode")
    @Expose
    private String activityCode;
    /**
     * amount, like wage further down, is text and not a number, so any arithmetic needs the caller
     * to parse it and deal with null, empty or non-numeric values.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("contructorName")
    @Expose
    private String contructorName;
    @SerializedName("contructorNameId")
    @Expose
    private String contructorNameId;
    @SerializedName("counterParty")
    @Expose
    private String counterParty;
    @SerializedName("counterPartyId")
    @Expose
    private String counterPartyId;
    @SerializedName("counterPartyName")
    @Expose
    private String counterPartyName;
    /**
     * As Object, this field gets whatever generic form Gson builds for the JSON value (null, a
     * LinkedTreeMap for an object, a Double for a number), so a caller has to check the runtime
     * type before casting.
     */
    @SerializedName("deletedTime")
    @Expose
    private Object deletedTime;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Kept apart from exitAndEnter below; neither accessor derives one from the other, so each
     * holds only what its own JSON key supplied.
     */
    @SerializedName("enterExit")
    @Expose
    private Integer enterExit;
    @SerializedName("exitAndEnter")
    @Expose
    private Boolean exitAndEnter;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("insertTime")
    @Expose
    private String insertTime;
    /**
     * The wrapper Boolean is null when the key is missing or null, and unboxing it straight into
     * an if condition then throws NullPointerException; isDeleted, exitAndEnter and the Integer
     * fields work the same way.
     */
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;
    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;
    @SerializedName("lastUserLevel")
    @Expose
    private Integer lastUserLevel;
    @SerializedName("materialsName")
    @Expose
    private String materialsName;
    @SerializedName("materialsNameId")
    @Expose
    private String materialsNameId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("pdfUrl")
    @Expose
    private String pdfUrl;
    @SerializedName("pictureUrl")
    @Expose
    private String pictureUrl;
    /**
     * Same as deletedTime: a generic Gson structure or null, and getProject hands back that same
     * reference.
     */
    @SerializedName("project")
    @Expose
    private Object project;
    @SerializedName("projectId")
    @Expose
    private String projectId;
    @SerializedName("reportDate")
    @Expose
    private String reportDate;
    @SerializedName("servingLocationName")
    @Expose
    private String servingLocationName;
    @SerializedName("unit")
    @Expose
    private String unit;
    @SerializedName("updateTime")
    @Expose
    private String updateTime;
    @SerializedName("verify")
    @Expose
    private Integer verify;
    @SerializedName("wage")
    @Expose
    private String wage;

    public String getContructorNameId() {
        return contructorNameId;
    }

    public void setContructorNameId(String contructorNameId) {
        this.contructorNameId = contructorNameId;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    /**
     * Turns null or empty into "" so callers can use the result without a null check. Any other
     * value has every "https" in it, wherever it occurs, replaced by "http", so a value beginning
     * "https:" comes back beginning "http:". A value with no "https" comes back unchanged.
     */
    public String getPictureUrl() {
        if(pictureUrl != null && pictureUrl.length() > 0) {
            return pictureUrl.replace("https", "http");
        }else {
            return "";
        }
    }

    /**
     * Stores the value as given. The https-to-http rewrite happens only in the getter, so this
     * field, and JSON that Gson writes from it, still holds the original text.
     */
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Boolean getExitAndEnter() {
        return exitAndEnter;
    }

    public void setExitAndEnter(Boolean exitAndEnter) {
        this.exitAndEnter = exitAndEnter;
    }

    public String getContructorName() {
        return contructorName;
    }

    public void setContructorName(String contructorName) {
        this.contructorName = contructorName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServingLocationName() {
        return servingLocationName;
    }

    public void setServingLocationName(String servingLocationName) {
        this.servingLocationName = servingLocationName;
    }

    public String getCounterPartyName() {
        return counterPartyName;
    }

    public void setCounterPartyName(String counterPartyName) {
        this.counterPartyName = counterPartyName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Integer getEnterExit() {
        return enterExit;
    }

    public void setEnterExit(Integer enterExit) {
        this.enterExit = enterExit;
    }

    public String getWage() {
        return wage;
    }

    public void setWage(String wage) {
        this.wage = wage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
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

    public String getCounterPartyId() {
        return counterPartyId;
    }

    public void setCounterPartyId(String counterPartyId) {
        this.counterPartyId = counterPartyId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getMaterialsNameId() {
        return materialsNameId;
    }

    public void setMaterialsNameId(String materialsNameId) {
        this.materialsNameId = materialsNameId;
    }

    public String getCounterParty() {
        return counterParty;
    }

    public void setCounterParty(String counterParty) {
        this.counterParty = counterParty;
    }

    public Object getProject() {
        return project;
    }

    public void setProject(Object project) {
        this.project = project;
    }

    public String getMaterialsName() {
        return materialsName;
    }

    public void setMaterialsName(String materialsName) {
        this.materialsName = materialsName;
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
