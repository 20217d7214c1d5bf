/*
 * Carries one activity record of a project as read from and sent as JSON through Gson, bound field
 * by field to the keys named in @SerializedName. It only stores values: every getter returns its
 * field unchanged and every setter overwrites it, without validation or conversion, so quantities
 * and codes stay exactly as the server sent them. All its fields are Strings and Integers, which
 * lets the Serializable record pass through Java serialization. setExpertQty alone returns the
 * object, so it can be chained.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contructor implements Serializable{
        @Expose
        @SerializedName("activityCode")
        private String activityCode;
        @Expose
        @SerializedName("activityTypeId")
        private String activityTypeId;
        @Expose
        @SerializedName("activityTypeName")
        private String activityTypeName;
        /**
         * Kept as a String, so arithmetic needs parsing by the caller; Gson's String handling
         * turns a JSON number such as 12.5 into the text "12.5", and text that is not a number
         * fails only when parsed later.
         */
        @Expose
        @SerializedName("amount")
        private String amount;
        /**
         * contructorName and contructorNameId pair a display name with its id under the same keys
         * used in ContructorName; setting one here does not change the other.
         */
        @Expose
        @SerializedName("contructorName")
        private String contructorName;
        @Expose
        @SerializedName("contructorNameId")
        private String contructorNameId;
        /**
         * Like amount, cost is a String; a JSON number such as 1500 arrives as "1500".
         */
        @Expose
        @SerializedName("cost")
        private String cost;
        @Expose
        @SerializedName("description")
        private String description;
        /**
         * The Integer counts are boxed: any key absent from the JSON leaves its field null, so
         * callers summing or comparing them must check for null before unboxing.
         */
        @Expose
        @SerializedName("expertQty")
        private Integer expertQty;
        @Expose
        @SerializedName("id")
        private String id;
        /**
         * lastUserLevel and verify are plain Integers copied from the server; nothing here limits
         * their range.
         */
        @Expose
        @SerializedName("lastUserLevel")
        private Integer lastUserLevel;
        @Expose
        @SerializedName("location")
        private String location;
        @Expose
        @SerializedName("operationDescription")
        private String operationDescription;
        @Expose
        @SerializedName("projectId")
        private String projectId;
        @Expose
        @SerializedName("projectName")
        private String projectName;
        /**
         * The report date stays as the text the server sent; no date parsing or format check
         * happens in this class.
         */
        @Expose
        @SerializedName("reportDate")
        private String reportDate;
        /**
         * Each worker category comes as a pair, such as simpleWorker and simpleWorkerQty, stored
         * as two independent fields; nothing here keeps one consistent with the other.
         */
        @Expose
        @SerializedName("simpleWorker")
        private Integer simpleWorker;
        @Expose
        @SerializedName("simpleWorkerQty")
        private Integer simpleWorkerQty;
        @Expose
        @SerializedName("technicalWorker")
        private Integer technicalWorker;
        @Expose
        @SerializedName("technicalWorkerQty")
        private Integer technicalWorkerQty;
        @Expose
        @SerializedName("unit")
        private String unit;
        @Expose
        @SerializedName("verify")
        private Integer verify;
        @Expose
        @SerializedName("workMan")
        private Integer workMan;
        @Expose
        @SerializedName("workManQty")
        private Integer workManQty;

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

        public Integer getSimpleWorker() {
                return simpleWorker;
        }

        public void setSimpleWorker(Integer simpleWorker) {
                this.simpleWorker = simpleWorker;
        }

        public Integer getTechnicalWorker() {
                return technicalWorker;
        }

        public void setTechnicalWorker(Integer technicalWorker) {
                this.technicalWorker = technicalWorker;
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

        public Integer getWorkMan() {
                return workMan;
        }

        public void setWorkMan(Integer workMan) {
                this.workMan = workMan;
        }

        public String getContructorName() {
                return contructorName;
        }

        public void setContructorName(String contructorName) {
                this.contructorName = contructorName;
        }

        public String getContructorNameId() {
                return contructorNameId;
        }

        public void setContructorNameId(String contructorNameId) {
                this.contructorNameId = contructorNameId;
        }

        public String getId() {
                return id;
        }

        public void setId(String id) {
                this.id = id;
        }

        public Integer getWorkManQty() {
                return workManQty;
        }

        public void setWorkManQty(Integer workManQty) {
                this.workManQty = workManQty;
        }

        public Integer getTechnicalWorkerQty() {
                return technicalWorkerQty;
        }

        public void setTechnicalWorkerQty(Integer technicalWorkerQty) {
                this.technicalWorkerQty = technicalWorkerQty;
        }

        public Integer getSimpleWorkerQty() {
                return simpleWorkerQty;
        }

        public void setSimpleWorkerQty(Integer simpleWorkerQty) {
                this.simpleWorkerQty = simpleWorkerQty;
        }

        public String getOperationDescription() {
                return operationDescription;
        }

        public void setOperationDescription(String operationDescription) {
                this.operationDescription = operationDescription;
        }

        public String getLocation() {
                return location;
        }

        public void setLocation(String location) {
                this.location = location;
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

        public String getActivityTypeId() {
                return activityTypeId;
        }

        public void setActivityTypeId(String activityTypeId) {
                this.activityTypeId = activityTypeId;
        }

        public String getProjectId() {
                return projectId;
        }

        public void setProjectId(String projectId) {
                this.projectId = projectId;
        }

        public String getProjectName() {
                return projectName;
        }

        public void setProjectName(String projectName) {
                this.projectName = projectName;
        }

        public String getActivityTypeName() {
                return activityTypeName;
        }

        public void setActivityTypeName(String activityTypeName) {
                this.activityTypeName = activityTypeName;
        }

        public String getReportDate() {
                return reportDate;
        }

        public void setReportDate(String reportDate) {
                this.reportDate = reportDate;
        }

        public Integer getExpertQty() {
                return expertQty;
        }

        /**
         * Returns this so calls can be chained, for example record.setExpertQty(2).getExpertQty()
         * yields 2; the other setters return void.
         */
        public Contructor setExpertQty(Integer expertQty) {
                this.expertQty = expertQty;
                return this;
        }
}
