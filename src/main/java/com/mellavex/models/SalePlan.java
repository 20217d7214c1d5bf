/*
 * Holds one sale plan read by Gson, with its price, the numbers of companies, users and projects
 * it allows, a valid time and a discount percent; with no setters it changes only by parsing.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an active sale plan.
 */
public class SalePlan {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Every number here is a boxed Integer and stays null when the reply omits it, so a price or
     * discount must be null-checked before any arithmetic.
     */
    @SerializedName("price")
    @Expose
    private Integer price;
    @SerializedName("companyCount")
    @Expose
    private Integer companyCount;
    @SerializedName("userCount")
    @Expose
    private Integer userCount;
    @SerializedName("projectCount")
    @Expose
    private Integer projectCount;
    @SerializedName("validTime")
    @Expose
    private Integer validTime;
    @SerializedName("discountPercent")
    @Expose
    private Integer discountPercent;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getCompanyCount() {
        return companyCount;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public Integer getProjectCount() {
        return projectCount;
    }

    public Integer getValidTime() {
        return validTime;
    }

    public Integer getDiscountPercent() {
        return discountPercent;
    }
}
