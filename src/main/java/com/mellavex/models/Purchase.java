/*
 * Holds the terms of one purchase (company id, cost, discount id, duration, status code and user
 * count), bound by Gson to capitalized JSON keys. The fields are public and also have getters and
 * setters, so callers can use either path to the same values with no checks in between.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Purchase implements Serializable {
    @SerializedName("CompanyId")
    @Expose
    public String companyId;
    /**
     * cost and the other Integer fields are null when their key is missing, and unboxing them into
     * int arithmetic then throws NullPointerException.
     */
    @SerializedName("Cost")
    @Expose
    public Integer cost;
    @SerializedName("DiscountId")
    @Expose
    public String discountId;
    @SerializedName("Duration")
    @Expose
    public Integer duration;
    @SerializedName("PurchaseStatus")
    @Expose
    public Integer purchaseStatus;
    @SerializedName("UsersCount")
    @Expose
    public Integer usersCount;

    public Integer getCost() {
        return cost;
    }
    public void setCost(Integer cost) {
        this.cost = cost;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public Integer getUsersCount() {
        return usersCount;
    }

    public void setUsersCount(Integer usersCount) {
        this.usersCount = usersCount;
    }

    public Integer getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(Integer purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
