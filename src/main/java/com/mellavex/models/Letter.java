/*
 * Holds one project letter record: number, date, subject, description, PDF and picture links,
 * approval fields and the sender or receiver. Gson binds it to JSON through the @SerializedName
 * keys. The accessors pass values through unchanged, so any of them may return null.
 * senderReceiverName has a getter but no setter, so only Gson or reflection can fill it.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Letter implements Serializable {

    @SerializedName("pdfUrl")
    @Expose
    private String pdfUrl;

    @SerializedName("projectId")
    @Expose
    private String projectId;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("number")
    @Expose
    private String number;
    /**
     * Stored as the raw JSON string and kept apart from reportDate. No format is parsed, so
     * ordering letters by date needs explicit parsing.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("pictureUrl")
    @Expose
    private String pictureUrl;

    /**
     * Boxed, as is verify, so either is null when its key is missing. Unboxing into an int without
     * a check throws NullPointerException.
     */
    @SerializedName("lastUserLevel")
    @Expose
    private Integer lastUserLevel;
    @SerializedName("verify")
    @Expose
    private Integer verify;

    @SerializedName("senderReceiverId")
    @Expose
    private String senderReceiverId;

    @SerializedName("senderReceiverName")
    @Expose
    private String senderReceiverName;

    @SerializedName("reportDate")
    @Expose
    private String reportDate;
    /**
     * Null when the key is missing, so using it directly in an if statement throws
     * NullPointerException on unboxing. Compare it with Boolean.TRUE instead.
     */
    @SerializedName("enterExit")
    @Expose
    private Boolean enterExit;

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }


    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Both branches return the field's value, so null passes through unchanged. Unlike FinanceInfo
     * and FundsPayment, this getter does not turn null or "" into "", so callers must check for
     * null.
     */
    public String getPictureUrl() {
        if (pictureUrl != null)
            return pictureUrl;
        else
            return null;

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

    public String getSenderReceiverId() {
        return senderReceiverId;
    }

    public void setSenderReceiverId(String senderReceiverId) {
        this.senderReceiverId = senderReceiverId;
    }

    /**
     * Pairs with senderReceiverId, but the two fields are independent. Calling setSenderReceiverId
     * does not change this name, so nothing keeps them in step.
     */
    public String getSenderReceiverName() {
        return senderReceiverName;
    }


    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public Boolean getEnterExit() {
        return enterExit;
    }

    public void setEnterExit(Boolean enterExit) {
        this.enterExit = enterExit;
    }
}
