/*
 * Gson data model for one user's permissions, where each SerializedName gives the JSON key that
 * fills its field; it also carries a local isChecked flag. Most fields are Boolean or Integer
 * wrappers, so any key missing from the JSON leaves that field null; only operationLicense starts
 * as false. Plain getters and setters expose every field. Being Serializable lets a whole instance
 * be put into a Bundle or Intent.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Getters return the wrapper types directly, so a caller that assigns one to a primitive boolean
 * or int throws NullPointerException when the key was missing.
 */
public class AccessLevel implements Serializable {

    /**
     * The JSON key is lowercase fullName while the Java field is capitalised; only the annotation
     * decides the mapping.
     */
    @SerializedName("fullName")
    @Expose
    private String FullName;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Carries neither SerializedName nor Expose, unlike every other field, and is read and written
     * only through getChecked and setChecked. A Gson built to require Expose leaves it out of both
     * parsing and output.
     */
    private Boolean isChecked;

    /**
     * Gson builds the object with the implicit no-argument constructor, so this initializer runs
     * first and a response without the key leaves false instead of null. An explicit JSON null
     * still overwrites the field with null.
     */
    @SerializedName("operationLicense")
    @Expose
    private Boolean operationLicense = false;

    /**
     * A number whose values are not interpreted anywhere in this class.
     */
    @SerializedName("userType")
    @Expose
    private Integer userType;
    @SerializedName("weatherAccess")
    @Expose
    private Boolean weatherAccess;
    /**
     * Field and key are both spelled contructorAccess; renaming either one alone would stop the
     * value from being filled.
     */
    @SerializedName("contructorAccess")
    @Expose
    private Boolean contructorAccess;
    @SerializedName("toolAccess")
    @Expose
    private Boolean toolAccess;
    @SerializedName("staffAccess")
    @Expose
    private Boolean staffAccess;
    @SerializedName("sessionAccess")
    @Expose
    private Boolean sessionAccess;
    @SerializedName("reminderAccess")
    @Expose
    private Boolean reminderAccess;
    @SerializedName("projectsFinanceInfoAccess")
    @Expose
    private Boolean projectsFinanceInfoAccess;
    @SerializedName("problemAccess")
    @Expose
    private Boolean problemAccess;
    @SerializedName("progressAccess")
    @Expose
    private Boolean progressAccess;

    /**
     * The JSON key is plural (effectiveActionsAccess) while the field and its accessors are
     * singular.
     */
    @SerializedName("effectiveActionsAccess")
    @Expose
    private Boolean effectiveActionAccess;

    public Boolean getEffectiveActionAccess() {
        return effectiveActionAccess;
    }

    public void setEffectiveActionAccess(Boolean effectiveActionAccess) {
        this.effectiveActionAccess = effectiveActionAccess;
    }

    @SerializedName("dailyWorkerAccess")
    @Expose
    private Boolean dailyWorkerAccess;

    /**
     * The accessors below, for this field and for companyWriteMessageAccess, come before
     * companyWriteMessageAccess is declared further down; field order in Java does not affect
     * them.
     */
    @SerializedName("companyReadMessageAccess")
    @Expose
    private Boolean companyReadMessageAccess;

    public Boolean getCompanyReadMessageAccess() {
        return companyReadMessageAccess;
    }

    public void setCompanyReadMessageAccess(Boolean companyReadMessageAccess) {
        this.companyReadMessageAccess = companyReadMessageAccess;
    }

    public Boolean getCompanyWriteMessageAccess() {
        return companyWriteMessageAccess;
    }

    public void setCompanyWriteMessageAccess(Boolean companyWriteMessageAccess) {
        this.companyWriteMessageAccess = companyWriteMessageAccess;
    }

    @SerializedName("materialAccess")
    @Expose
    private Boolean materialAccess;
    @SerializedName("pictureAccess")
    @Expose
    private Boolean pictureAccess;
    @SerializedName("fundPaymentAccess")
    @Expose
    private Boolean fundPaymentAccess;
    /**
     * Follows the same null-when-absent rule; it is not derived from userType or from any other
     * field here.
     */
    @SerializedName("allowToAddUser")
    @Expose
    private Boolean allowToAddUser;
    @SerializedName("projectId")
    @Expose
    private String projectId;
    @SerializedName("projectName")
    @Expose
    private String projectName;
    @SerializedName("applicationUserId")
    @Expose
    private String applicationUserId;
    /**
     * Typed as Object, so Gson stores whatever JSON appears here in its generic forms: a string as
     * String, a number as Double, an object as a map, an array as a list.
     */
    @SerializedName("applicationUser")
    @Expose
    private Object applicationUser;
    /**
     * Also typed as Object, so a name arriving as a JSON string comes back as a String and callers
     * must cast it.
     */
    @SerializedName("usersFirstName")
    @Expose
    private Object usersFirstName;
    @SerializedName("usersLastName")
    @Expose
    private Object usersLastName;
    @SerializedName("readMessageAccess")
    @Expose
    private Boolean readMessageAccess;
    @SerializedName("writeMessageAccess")
    @Expose
    private Boolean writeMessageAccess;

    /**
     * Unlike the other keys this one is capitalised, PhoneNumber, and Gson matches key case
     * exactly.
     */
    @SerializedName("PhoneNumber")
    @Expose
    private String PhoneNumber;

    /**
     * lastUserLevel and verify are carried as numbers, with no meaning assigned to them in this
     * class.
     */
    @SerializedName("lastUserLevel")
    @Expose
    private Integer lastUserLevel;

    @SerializedName("verify")
    @Expose
    private Integer verify;

    @SerializedName("letterAccess")
    @Expose
    private Boolean letterAccess;

    public Boolean getProgressAccess() {
        return progressAccess;
    }

    public void setProgressAccess(Boolean progressAccess) {
        this.progressAccess = progressAccess;
    }

    /**
     * Declared after its getter and setter, which sit near the top of the class.
     */
    @SerializedName("companyWriteMessageAccess")
    @Expose
    private Boolean companyWriteMessageAccess;

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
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

    /**
     * Returns null until setChecked is called, because isChecked has no initializer and no JSON
     * key.
     */
    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    public String getFullName() {
        return FullName;
    }

    public Boolean getOperationLicense() {
        return operationLicense;
    }

    public void setOperationLicense(Boolean operationLicense) {
        this.operationLicense = operationLicense;
    }

    public void setFullName(String fullName) {
        this.FullName = fullName;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Boolean getWeatherAccess() {
        return weatherAccess;
    }

    public void setWeatherAccess(Boolean weatherAccess) {
        this.weatherAccess = weatherAccess;
    }

    public Boolean getContructorAccess() {
        return contructorAccess;
    }

    public void setContructorAccess(Boolean contructorAccess) {
        this.contructorAccess = contructorAccess;
    }

    public Boolean getToolAccess() {
        return toolAccess;
    }

    public void setToolAccess(Boolean toolAccess) {
        this.toolAccess = toolAccess;
    }

    public Boolean getStaffAccess() {
        return staffAccess;
    }

    public void setStaffAccess(Boolean staffAccess) {
        this.staffAccess = staffAccess;
    }

    public Boolean getSessionAccess() {
        return sessionAccess;
    }

    public void setSessionAccess(Boolean sessionAccess) {
        this.sessionAccess = sessionAccess;
    }

    public Boolean getReminderAccess() {
        return reminderAccess;
    }

    public void setReminderAccess(Boolean reminderAccess) {
        this.reminderAccess = reminderAccess;
    }

    public Boolean getProjectsFinanceInfoAccess() {
        return projectsFinanceInfoAccess;
    }

    public void setProjectsFinanceInfoAccess(Boolean projectsFinanceInfoAccess) {
        this.projectsFinanceInfoAccess = projectsFinanceInfoAccess;
    }

    public Boolean getProblemAccess() {
        return problemAccess;
    }

    public void setProblemAccess(Boolean problemAccess) {
        this.problemAccess = problemAccess;
    }

    public Boolean getDailyWorkerAccess() {
        return dailyWorkerAccess;
    }

    public void setDailyWorkerAccess(Boolean dailyWorkerAccess) {
        this.dailyWorkerAccess = dailyWorkerAccess;
    }

    public Boolean getMaterialAccess() {
        return materialAccess;
    }

    public void setMaterialAccess(Boolean materialAccess) {
        this.materialAccess = materialAccess;
    }

    public Boolean getPictureAccess() {
        return pictureAccess;
    }

    public void setPictureAccess(Boolean pictureAccess) {
        this.pictureAccess = pictureAccess;
    }

    public Boolean getFundPaymentAccess() {
        return fundPaymentAccess;
    }

    public void setFundPaymentAccess(Boolean fundPaymentAccess) {
        this.fundPaymentAccess = fundPaymentAccess;
    }

    public Boolean getAllowToAddUser() {
        return allowToAddUser;
    }

    public void setAllowToAddUser(Boolean allowToAddUser) {
        this.allowToAddUser = allowToAddUser;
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

    public String getApplicationUserId() {
        return applicationUserId;
    }

    public void setApplicationUserId(String applicationUserId) {
        this.applicationUserId = applicationUserId;
    }

    public Object getApplicationUser() {
        return applicationUser;
    }

    public void setApplicationUser(Object applicationUser) {
        this.applicationUser = applicationUser;
    }

    public Object getUsersFirstName() {
        return usersFirstName;
    }

    public void setUsersFirstName(Object usersFirstName) {
        this.usersFirstName = usersFirstName;
    }

    public Object getUsersLastName() {
        return usersLastName;
    }

    public void setUsersLastName(Object usersLastName) {
        this.usersLastName = usersLastName;
    }


    public Boolean getReadMessageAccess() {
        return readMessageAccess;
    }

    public void setReadMessageAccess(Boolean readMessageAccess) {
        this.readMessageAccess = readMessageAccess;
    }

    public Boolean getWriteMessageAccess() {
        return writeMessageAccess;
    }

    public void setWriteMessageAccess(Boolean writeMessageAccess) {
        this.writeMessageAccess = writeMessageAccess;
    }

    public Boolean getLetterAccess() {
        return letterAccess;
    }

    public void setLetterAccess(Boolean letterAccess) {
        this.letterAccess = letterAccess;
    }
}
