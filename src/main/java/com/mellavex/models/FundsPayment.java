/*
 * Holds one project payment record: who paid, to which counterparty, under which cost type, the
 * amount and statement, plus status and audit times. Gson binds it to JSON through the
 * @SerializedName keys. Payer, cost type, counterparty and project each appear as an id string and
 * as an Object holding whatever nested JSON arrived. The first three also carry a separate name
 * string, and nothing keeps ids, objects and names consistent with each other. Apart from
 * getPictureUrl, which never returns null, the accessors pass values through unchanged.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * There is no explicit constructor, so Gson and callers use the implicit no-argument one. Every
 * field starts as null until JSON or a setter fills it, and Gson sets fields by reflection without
 * calling the setters.
 */
public class FundsPayment implements Serializable {

    /**
     * Typed Object, so Gson fills it with a map for a JSON object, a string or number for a
     * primitive, or null. Code must check the runtime type before casting, and the same holds for
     * costType, counterParty, project and deletedTime.
     */
    @SerializedName("payer")
    @Expose
    private Object payer;
    @SerializedName("costType")
    @Expose
    private Object costType;
    @SerializedName("counterParty")
    @Expose
    private Object counterParty;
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
    @SerializedName("pdfUrl")
    @Expose
    private String pdfUrl;
    @SerializedName("pictureUrl")
    @Expose
    private String pictureUrl;
    @SerializedName("statement")
    @Expose
    private String statement;

    /**
     * Kept as text, so a JSON number such as 2500 is stored as "2500". It must be parsed before
     * arithmetic, and nothing checks that it is numeric.
     */
    @SerializedName("cost")
    @Expose
    private String cost;
    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("activityCode")
    @Expose
    private String activityCode;
    @SerializedName("payerId")
    @Expose
    private String payerId;
    @SerializedName("costTypeName")
    @Expose
    private String costTypeName;
    @SerializedName("counterPartyName")
    @Expose
    private String counterPartyName;
    @SerializedName("payerName")
    @Expose
    private String payerName;

    @SerializedName("costTypeId")
    @Expose
    private String costTypeId;
    @SerializedName("counterPartyId")
    @Expose
    private String counterPartyId;
    @SerializedName("projectId")
    @Expose
    private String projectId;
    @SerializedName("project")
    @Expose
    private Object project;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Boxed, as is lastUserLevel, so either can be null when its key is missing. Unboxing into an
     * int without a check throws NullPointerException.
     */
    @SerializedName("verify")
    @Expose
    private Integer verify;
    @SerializedName("lastUserLevel")
    @Expose
    private Integer lastUserLevel;
    /**
     * The key starts with a capital R, and Gson matches keys case-sensitively. Input carrying
     * "reportDate" therefore leaves this field null, and output writes "ReportDate". FinanceInfo
     * and Letter use the lowercase key.
     */
    @SerializedName("ReportDate")
    @Expose
    private String reportDate;

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    /**
     * Turns both null and an empty field into "", so callers can test isEmpty() without a null
     * check. For example, null gives "", and "p/1.png" comes back unchanged. Gson writes the field
     * directly, so serialized output still carries the stored null and not "".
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

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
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

    public String getPayerName() {
        return payerName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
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

    public String getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public String getPayerId() {
        return payerId;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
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

    public Object getPayer() {
        return payer;
    }

    public void setPayer(Object payer) {
        this.payer = payer;
    }

    public Object getCostType() {
        return costType;
    }

    public void setCostType(Object costType) {
        this.costType = costType;
    }

    public Object getCounterParty() {
        return counterParty;
    }

    public void setCounterParty(Object counterParty) {
        this.counterParty = counterParty;
    }

    public Object getProject() {
        return project;
    }

    public void setProject(Object project) {
        this.project = project;
    }

    /**
     * Can return null when the key was absent. Boolean.TRUE.equals(getIsActive()) avoids the
     * NullPointerException that unboxing null would throw.
     */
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

    /**
     * Same null rule as getIsActive: null, true and false are three distinct results.
     */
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
