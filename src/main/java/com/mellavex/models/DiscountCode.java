/*
 * Holds one discount code as parsed by Gson, with every field public and bound to the JSON key in
 * its @SerializedName. Callers can therefore read fields without the getters, which only return
 * field values; percentage is the one field with a setter.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiscountCode implements Serializable {
        @Expose
        @SerializedName("activeDate")
        public String activeDate;
        @Expose
        @SerializedName("companiesPurchases")
        public Object companiesPurchases;
        @Expose
        @SerializedName("deletedTime")
        public Object deletedTime;
        @Expose
        @SerializedName("duration")
        public Integer duration;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("insertTime")
        public String insertTime;
        @Expose
        @SerializedName("isActive")
        public Boolean isActive;
        @Expose
        @SerializedName("isDeleted")
        public Boolean isDeleted;
        @Expose
        @SerializedName("percentage")
        public Integer percentage;
        @Expose
        @SerializedName("startDate")
        public String startDate;
        @Expose
        @SerializedName("text")
        public String text;
        @Expose
        @SerializedName("updateTime")
        public String updateTime;

        public String getId() {
                return id;
        }

        public String getText() {
                return text;
        }

        /**
         * Returns the field percentage under a shorter name; a code parsed from "percentage": 15
         * gives 15, and null if the key was absent.
         */
        public Integer getPercent() {
                return percentage;
        }

        /**
         * Returns the boxed field, so the result is null when the JSON had no isActive key, and
         * unboxing it then throws NullPointerException.
         */
        public Boolean isActive() {
                return isActive;
        }

        public Integer getDuration() {
                return duration;
        }

    public String getActiveDate() {
        return activeDate;
    }

    public void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }
}
