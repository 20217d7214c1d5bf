/*
 * Describes one counterparty of a project as exchanged in JSON through Gson, with id, name and
 * projectId as strings and three nested values left untyped. Accessors just read and write fields.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CounterParty {

    /**
     * fundsPayments, materials and projectsFinanceInfo are typed Object, so Gson fills them with
     * generic maps, lists or primitives from the nested JSON; code that reads them must check and
     * cast the runtime type.
     */
    @Expose
    @SerializedName("fundsPayments")
    private Object fundsPayments;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("materials")
    private Object materials;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("projectId")
    private String projectId;
    @Expose
    @SerializedName("projectsFinanceInfo")
    private Object projectsFinanceInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Object getMaterials() {
        return materials;
    }

    public void setMaterials(Object materials) {
        this.materials = materials;
    }

    public Object getProjectsFinanceInfo() {
        return projectsFinanceInfo;
    }

    public void setProjectsFinanceInfo(Object projectsFinanceInfo) {
        this.projectsFinanceInfo = projectsFinanceInfo;
    }

    public Object getFundsPayments() {
        return fundsPayments;
    }

    public void setFundsPayments(Object fundsPayments) {
        this.fundsPayments = fundsPayments;
    }
}
