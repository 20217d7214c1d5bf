/*
 * Holds one picture record mapped from JSON by Gson, with each field tied to its key through
 * @SerializedName, and implements Serializable so the record can be passed whole. Values keep
 * their raw JSON form: dates as strings, flags and codes as nullable wrappers, the related project
 * as an untyped Object. The one derived value is the full picture address, which getPicturePath
 * builds on each read from the stored path.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Picture implements Serializable {
    @SerializedName("activeDate")
    @Expose
    private String activeDate;
    /**
     * Untyped on purpose: Gson puts whatever generic form the JSON holds here (null, a map, a
     * number), so callers check the type before casting.
     */
    @SerializedName("deletedTime")
    @Expose
    private Object deletedTime;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("insertTime")
    @Expose
    private String insertTime;
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;
    @SerializedName("isDeleted")
    @Expose
    private Boolean isDeleted;
    @SerializedName("lastUserLevel")
    @Expose
    private Integer lastUserLevel;
    @SerializedName("pictureName")
    @Expose
    private String pictureName;
    /**
     * Kept as received, short form and all; the full address is built only when it is read.
     */
    @SerializedName("picturePath")
    @Expose
    private String picturePath;
    /**
     * Unlike picturePath, this value is returned exactly as stored, with no "~" expansion, so a
     * short path here stays short for the caller.
     */
    @SerializedName("previewPath")
    @Expose
    private String previewPath;
    @SerializedName("project")
    @Expose
    private Object project;
    @SerializedName("projectId")
    @Expose
    private String projectId;
    @SerializedName("reportDate")
    @Expose
    private String reportDate;
    @SerializedName("updateTime")
    @Expose
    private String updateTime;
    @SerializedName("verify")
    @Expose
    private Integer verify;

    public Object getProject() {
        return project;
    }

    public void setProject(Object project) {
        this.project = project;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    /**
     * Null stays null here, unlike Material's picture getter, which returns "". Otherwise every
     * "~" in the stored path is replaced by the fixed base address in the code, so a stored
     * "~img/a.jpg" comes back as that base followed by "img/a.jpg". A path with no "~" comes back
     * unchanged.
     */
    public String getPicturePath() {
        return picturePath == null ? null : picturePath.replace("~", "https://files.example/");
    }

    /**
     * Stores the short form unchanged. The getter expands the path on each read, so a maintainer
     * must not store an already expanded path here and then expect it to be left alone.
     */
    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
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
