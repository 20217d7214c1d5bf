/*
 * Holds one help entry, itemNameFa, itemNameEn and a URL, bound to JSON by Gson through the
 * @SerializedName keys. The accessors only read and write the fields, so any value may be null
 * when its key is absent.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Help implements Serializable {
    @SerializedName("itemNameFa")
    @Expose
    private String itemNameFa;
    @SerializedName("itemNameEn")
    @Expose
    private String itemNameEn;
    @SerializedName("url")
    @Expose
    private String url;

    public String getItemNameFa() {
        return itemNameFa;
    }

    public void setItemNameFa(String itemNameFa) {
        this.itemNameFa = itemNameFa;
    }

    public String getItemNameEn() {
        return itemNameEn;
    }

    public void setItemNameEn(String itemNameEn) {
        this.itemNameEn = itemNameEn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
