/*
 * Holds one user's link to a company as exchanged in JSON through Gson, each field bound to the
 * key in its @SerializedName. Gson reads and writes the fields directly, so renaming a Java field
 * leaves the wire format unchanged, but changing an annotation value changes it. The six-argument
 * constructor fills the ids and the four access flags for an outgoing object, and the no-argument
 * constructor lets Gson create instances when parsing. Getters and setters only read and write
 * fields, with no checks.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompanyUser {

    /**
     * Typed as Object, so Gson fills it from the nested JSON with generic maps, lists, strings,
     * doubles or booleans rather than a model class, and callers must check and cast the runtime
     * type.
     */
    @Expose
    @SerializedName("applicationUser")
    private Object applicationUser;
    @Expose
    @SerializedName("company")
    private Object company;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("applicationUserId")
    private String applicationUserId;
    @Expose
    @SerializedName("companyId")
    private String companyId;
    /**
     * The four access flags are boxed Booleans: a key missing from the JSON leaves the field null,
     * and unboxing such a value in a condition throws NullPointerException.
     */
    @Expose
    @SerializedName("projectManagement")
    private Boolean projectManagement;
    @Expose
    @SerializedName("userManagement")
    private Boolean userManagement;
    @Expose
    @SerializedName("readMessageAccess")
    private Boolean readMessageAccess;
    @Expose
    @SerializedName("writeMessageAccess")
    private Boolean writeMessageAccess;

    /**
     * Leaves applicationUser, company, firstName and lastName null; with Gson's default settings
     * null fields are left out when serializing, so only the six given values reach the JSON.
     */
    public CompanyUser(String applicationUserId, String companyId, Boolean projectManagement, Boolean userManagement , Boolean readMessageAccess  , Boolean writeMessageAccess) {
        this.applicationUserId = applicationUserId;
        this.companyId = companyId;
        this.projectManagement = projectManagement;
        this.userManagement = userManagement;
        this.readMessageAccess = readMessageAccess;
        this.writeMessageAccess = writeMessageAccess;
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

    public String getApplicationUserId() {
        return applicationUserId;
    }

    public void setApplicationUserId(String applicationUserId) {
        this.applicationUserId = applicationUserId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public Boolean getProjectManagement() {
        return projectManagement;
    }

    public void setProjectManagement(Boolean projectManagement) {
        this.projectManagement = projectManagement;
    }

    public Boolean getUserManagement() {
        return userManagement;
    }

    public void setUserManagement(Boolean userManagement) {
        this.userManagement = userManagement;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Object getCompany() {
        return company;
    }

    public void setCompany(Object company) {
        this.company = company;
    }

    public Object getApplicationUser() {
        return applicationUser;
    }

    public void setApplicationUser(Object applicationUser) {
        this.applicationUser = applicationUser;
    }

    public void setWriteMessageAccess(Boolean writeMessageAccess) {
        this.writeMessageAccess = writeMessageAccess;
    }

    public CompanyUser() {
    }
}
