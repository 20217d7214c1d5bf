/*
 * Holds one licence record: identifying numbers, subject, location, amount and unit, verifier,
 * picture link, report date, and details of who accepted it. Gson binds it to JSON through the
 * @SerializedName keys. The accessors are plain, so every value comes back exactly as parsed,
 * including null for any key absent from the JSON. All fields are String or Long, so Java
 * serialization of an instance needs no extra handling.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FullOperationLicense implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Boxed Long, so a JSON integer up to Long.MAX_VALUE fits. A missing key leaves null, and
     * unboxing that null into a long throws NullPointerException.
     */
    @SerializedName("systemNumber")
    @Expose
    private Long systemNumber;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("location")
    @Expose
    private String location;
    /**
     * Kept as text next to unit, so a JSON number such as 12.5 is stored as the string "12.5". It
     * must be parsed before any calculation, and nothing checks that it is numeric.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("unit")
    @Expose
    private String unit;
    @SerializedName("verifier")
    @Expose
    private String verifier;
    @SerializedName("pictureUrl")
    @Expose
    private String pictureUrl;
    @SerializedName("reportDate")
    @Expose
    private String reportDate;


    // info of accepter
    @SerializedName("accepterName")
    @Expose
    private String accepterName;
    @SerializedName("accepterMobile")
    @Expose
    private String accepterMobile;
    @SerializedName("acceptDate")
    @Expose
    private String acceptDate;
    /**
     * A free string; no set of allowed values is checked here, so callers comparing it must handle
     * null and unexpected text.
     */
    @SerializedName("accepterUserType")
    @Expose
    private String accepterUserType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getSystemNumber() {
        return systemNumber;
    }

    public void setSystemNumber(Long systemNumber) {
        this.systemNumber = systemNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getVerifier() {
        return verifier;
    }

    public void setVerifier(String verifier) {
        this.verifier = verifier;
    }

    /**
     * Returns the field as is, so null is possible here. This differs from the empty-string
     * fallback in FinanceInfo and FundsPayment.
     */
    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getAccepterName() {
        return accepterName;
    }

    public void setAccepterName(String accepterName) {
        this.accepterName = accepterName;
    }

    public String getAccepterMobile() {
        return accepterMobile;
    }

    public void setAccepterMobile(String accepterMobile) {
        this.accepterMobile = accepterMobile;
    }

    public String getAcceptDate() {
        return acceptDate;
    }

    public void setAcceptDate(String acceptDate) {
        this.acceptDate = acceptDate;
    }

    public String getAccepterUserType() {
        return accepterUserType;
    }

    public void setAccepterUserType(String accepterUserType) {
        this.accepterUserType = accepterUserType;
    }
}
