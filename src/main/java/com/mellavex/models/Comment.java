/*
 * Holds one comment as Gson reads it: id, text, author info, insert time and a self-comment flag.
 * Being Serializable, a comment can be passed whole between screens.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a comment on a message.
 */
public class Comment implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("userInfo")
    @Expose
    private String userInfo;
    @SerializedName("insertTime")
    @Expose
    private String insertTime;
    /**
     * A primitive, so it reads false when the reply omits the key, while the String fields stay
     * null.
     */
    @SerializedName("isSelfComment")
    @Expose
    private boolean isSelfComment;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public boolean isSelfComment() {
        return isSelfComment;
    }
}
