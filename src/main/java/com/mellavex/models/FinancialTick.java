/*
 * Holds one record that ties a user, a company id, a payment and a sale plan together by their
 * ids, with start and end dates kept as strings. Gson binds it to JSON through the @SerializedName
 * keys. Only plain accessors exist, so nothing checks that the dates are well formed or in order.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FinancialTick implements Serializable {
    @SerializedName("applicationUserId")
    private String applicationUserId;
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("endDate")
    @Expose
    private String endDate;
    /**
     * Gson matches the key string exactly as written, including case. Renaming the Java field is
     * harmless, but changing the key text changes which JSON value lands here.
     */
    @SerializedName("comapnyId")
    @Expose
    private String comapnyId;
    @SerializedName("paymentId")
    @Expose
    private String paymentId;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("salePlanId")
    @Expose
    private String salePlanId;

    public String getApplicationUserId() {
        return applicationUserId;
    }

    public void setApplicationUserId(String applicationUserId) {
        this.applicationUserId = applicationUserId;
    }

    public String getComapnyId() {
        return comapnyId;
    }

    public void setComapnyId(String comapnyId) {
        this.comapnyId = comapnyId;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getSalePlanId() {
        return salePlanId;
    }

    public void setSalePlanId(String salePlanId) {
        this.salePlanId = salePlanId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
