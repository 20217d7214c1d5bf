/*
 * Stores one day-worker entry of a project as parsed from or sent as JSON through Gson, each field
 * bound to the key in its @SerializedName. Gson reads and writes the fields directly, so getter
 * names such as getIsActive have no effect on the JSON keys. Times, dates and the wage stay as the
 * server's text, and the entry's project is an untyped nested value. Accessors copy values in and
 * out with no checks, and Serializable marks the entry for Java serialization.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyWorker implements Serializable {
        @Expose
        @SerializedName("activeDate")
        private String activeDate;
        @Expose
        @SerializedName("activityCode")
        private String activityCode;
        @Expose
        @SerializedName("activityType")
        private String activityType;
        @Expose
        @SerializedName("dailyWorkerName")
        private String dailyWorkerName;
        /**
         * dailyWorkerName and dailyWorkerNameId pair a display name with its id; setting one does
         * not change the other.
         */
        @Expose
        @SerializedName("dailyWorkerNameId")
        private String dailyWorkerNameId;
        /**
         * deletedTime and project are typed Object, so Gson fills them with whatever JSON value
         * arrives: null, a string, a number or a generic map. Java serialization of the whole
         * entry throws NotSerializableException if either holds a value that is not Serializable.
         */
        @Expose
        @SerializedName("deletedTime")
        private Object deletedTime;
        @Expose
        @SerializedName("description")
        private String description;
        /**
         * enterTime and exitTime are raw strings; working out hours worked, for example, needs the
         * caller to parse both.
         */
        @Expose
        @SerializedName("enterTime")
        private String enterTime;
        @Expose
        @SerializedName("exitTime")
        private String exitTime;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("insertTime")
        private String insertTime;
        /**
         * isActive and isDeleted are boxed Booleans, null when the key is missing, so test them
         * with Boolean.TRUE.equals rather than unboxing.
         */
        @Expose
        @SerializedName("isActive")
        private Boolean isActive;
        @Expose
        @SerializedName("isDeleted")
        private Boolean isDeleted;
        /**
         * lastUserLevel and verify are stored exactly as received; nothing here limits their
         * values.
         */
        @Expose
        @SerializedName("lastUserLevel")
        private Integer lastUserLevel;
        @Expose
        @SerializedName("project")
        private Object project;
        @Expose
        @SerializedName("projectId")
        private String projectId;
        /**
         * reportDate, activeDate, insertTime and updateTime are all kept as server text with no
         * date parsing, so unless parsed they compare only as strings.
         */
        @Expose
        @SerializedName("reportDate")
        private String reportDate;
        @Expose
        @SerializedName("servingLocation")
        private String servingLocation;
        @Expose
        @SerializedName("updateTime")
        private String updateTime;
        @Expose
        @SerializedName("verify")
        private Integer verify;
        /**
         * A String; a JSON number such as 250000 becomes the text "250000" through Gson's String
         * handling, so sums need parsing.
         */
        @Expose
        @SerializedName("wage")
        private String wage;

        public String getEnterTime() {
                return enterTime;
        }

        public void setEnterTime(String enterTime) {
                this.enterTime = enterTime;
        }

        public String getExitTime() {
                return exitTime;
        }

        public void setExitTime(String exitTime) {
                this.exitTime = exitTime;
        }

        public String getActivityType() {
                return activityType;
        }

        public void setActivityType(String activityType) {
                this.activityType = activityType;
        }

        public String getServingLocation() {
                return servingLocation;
        }

        public void setServingLocation(String servingLocation) {
                this.servingLocation = servingLocation;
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

        public String getProjectId() {
                return projectId;
        }

        public void setProjectId(String projectId) {
                this.projectId = projectId;
        }

        public String getDailyWorkerNameId() {
                return dailyWorkerNameId;
        }

        public void setDailyWorkerNameId(String dailyWorkerNameId) {
                this.dailyWorkerNameId = dailyWorkerNameId;
        }

        public Object getProject() {
                return project;
        }

        public void setProject(Object project) {
                this.project = project;
        }

        public String getDailyWorkerName() {
                return dailyWorkerName;
        }

        public void setDailyWorkerName(String dailyWorkerName) {
                this.dailyWorkerName = dailyWorkerName;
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
