/*
 * Holds one statement entry tied to a project finance record, bound to JSON by Gson through the
 * @SerializedName keys, with plain accessors only. It does not implement Serializable, so Java
 * serialization of an instance, or of an object that holds one, fails with
 * NotSerializableException.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FinanceInfoStatement {

    @SerializedName("projectsFinanceInfoesId")
    @Expose
    private String projectsFinanceInfoesId;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("statement")
    @Expose
    private String statement;

    @SerializedName("projectsFinanceInfoesStatement")
    @Expose
    private String projectsFinanceInfoesStatement;

    /**
     * Typed Boolean here, while FinanceInfo reads the same key as an Integer. A JSON number under
     * this key makes Gson throw during parsing, and a missing key leaves null.
     */
    @SerializedName("verify")
    @Expose
    private Boolean verify;
    @SerializedName("projectId")
    @Expose
    private String projectId;
    /**
     * Typed Object, so it holds whatever Gson builds from the JSON value, such as a map for a
     * nested object, or null. Callers must check the runtime type before casting.
     */
    @SerializedName("projectsFinanceInfo")
    @Expose
    private Object projectsFinanceInfo;

    public String getProjectsFinanceInfoesStatement() {
        return projectsFinanceInfoesStatement;
    }

    public void setProjectsFinanceInfoesStatement(String projectsFinanceInfoesStatement) {
        this.projectsFinanceInfoesStatement = projectsFinanceInfoesStatement;
    }

    public String getProjectsFinanceInfoesId() {
        return projectsFinanceInfoesId;
    }

    public void setProjectsFinanceInfoesId(String projectsFinanceInfoesId) {
        this.projectsFinanceInfoesId = projectsFinanceInfoesId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public Boolean getVerify() {
        return verify;
    }

    public void setVerify(Boolean verify) {
        this.verify = verify;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Object getProjectsFinanceInfo() {
        return projectsFinanceInfo;
    }

    public void setProjectsFinanceInfo(Object projectsFinanceInfo) {
        this.projectsFinanceInfo = projectsFinanceInfo;
    }
}
