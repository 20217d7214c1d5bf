/*
 * Holds one project finance record that Gson reads from JSON and writes back to JSON. Each field
 * is bound to the JSON key named in its @SerializedName. @Expose marks the field for a Gson
 * instance that filters on that annotation. The accessors are plain, except that getPictureUrl
 * never returns null. Because the class is Serializable, a whole instance can also go through Java
 * serialization, provided its Object-typed fields hold serializable values at that time.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson creates instances through the implicit no-argument constructor and writes the fields
 * directly by reflection. The setters are therefore not called during parsing, so any check or
 * conversion added to a setter would not apply to parsed data.
 */
public class FinanceInfo implements Serializable {

    @SerializedName("pdfUrl")
    @Expose
    private String pdfUrl;
    @SerializedName("pictureUrl")
    @Expose
    private String pictureUrl;
    @SerializedName("projectsFinanceInfoesStatement")
    @Expose
    private String projectsFinanceInfoesStatement;
    @SerializedName("costTypeName")
    @Expose
    private String costTypeName;
    @SerializedName("counterPartyName")
    @Expose
    private String counterPartyName;
    /**
     * The dates here and in endDate, reportDate, activeDate, insertTime and updateTime stay as the
     * strings that arrived in JSON. No format is parsed or checked, so comparing or ordering them
     * needs explicit parsing first.
     */
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("endDate")
    @Expose
    private String endDate;
    /**
     * Kept as text, so a JSON number such as 1500 arrives as the string "1500". Nothing checks
     * that the value is numeric, so callers must parse it before any arithmetic and handle text
     * that fails to parse.
     */
    @SerializedName("cost")
    @Expose
    private String cost;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("reportDate")
    @Expose
    private String reportDate;
    /**
     * Boxed, so the value is null when the key is missing or the JSON holds null. Unboxing it into
     * an int without a check throws NullPointerException, and verify below follows the same rule.
     */
    @SerializedName("lastUserLevel")
    @Expose
    private Integer lastUserLevel;
    @SerializedName("verify")
    @Expose
    private Integer verify;
    @SerializedName("costTypeId")
    @Expose
    private String costTypeId;
    @SerializedName("counterPartyId")
    @Expose
    private String counterPartyId;
    @SerializedName("projectId")
    @Expose
    private String projectId;
    @SerializedName("projectsFinanceInfoesNameId")
    @Expose
    private String projectsFinanceInfoesNameId;
    @SerializedName("costType")
    @Expose
    private String costType;
    @SerializedName("counterParty")
    @Expose
    private String counterParty;
    /**
     * Typed Object, so Gson fills it with whatever the JSON holds: a map for a nested object, a
     * string, a number or null. Check the runtime type before casting; deletedTime works the same
     * way.
     */
    @SerializedName("project")
    @Expose
    private Object project;
    @SerializedName("projectsFinanceInfoesName")
    @Expose
    private String projectsFinanceInfoesName;
    /**
     * Can be null as well as true or false, so test it with Boolean.TRUE.equals rather than by
     * unboxing. isDeleted follows the same rule.
     */
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;
    @SerializedName("activeDate")
    @Expose
    private String activeDate;
    @SerializedName("insertTime")
    @Expose
    private String insertTime;
    @SerializedName("updateTime")
    @Expose
    private String updateTime;
    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;
    @SerializedName("deletedTime")
    @Expose
    private Object deletedTime;
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Unlike getPictureUrl, this returns null when no URL was set or parsed.
     */
    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    /**
     * Both null and an empty string become "", so a caller can call isEmpty() without a null
     * check. For example, null gives "", "" gives "", and "img/a.jpg" comes back unchanged. Gson
     * reads and writes the field itself, not this getter, so serialized output still carries the
     * stored null and not "".
     */
    public String getPictureUrl() {
        if (pictureUrl != null && pictureUrl.length() > 0)
            return pictureUrl;
        else
            return "";

    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getProjectsFinanceInfoesStatement() {
        return projectsFinanceInfoesStatement;
    }

    public void setProjectsFinanceInfoesStatement(String projectsFinanceInfoesStatement) {
        this.projectsFinanceInfoesStatement = projectsFinanceInfoesStatement;
    }

    public String getCostTypeName() {
        return costTypeName;
    }

    public void setCostTypeName(String costTypeName) {
        this.costTypeName = costTypeName;
    }

    public String getCounterPartyName() {
        return counterPartyName;
    }

    public void setCounterPartyName(String counterPartyName) {
        this.counterPartyName = counterPartyName;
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

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getCostTypeId() {
        return costTypeId;
    }

    public void setCostTypeId(String costTypeId) {
        this.costTypeId = costTypeId;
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

    public String getProjectsFinanceInfoesNameId() {
        return projectsFinanceInfoesNameId;
    }

    public void setProjectsFinanceInfoesNameId(String projectsFinanceInfoesNameId) {
        this.projectsFinanceInfoesNameId = projectsFinanceInfoesNameId;
    }

    public String getCostType() {
        return costType;
    }

    public void setCostType(String costType) {
        this.costType = costType;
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

    public String getProjectsFinanceInfoesName() {
        return projectsFinanceInfoesName;
    }

    public void setProjectsFinanceInfoesName(String projectsFinanceInfoesName) {
        this.projectsFinanceInfoesName = projectsFinanceInfoesName;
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
