/*
 * Holds one message as Gson reads it: title, text, picture link, insert time and its visit, like
 * and comment counts. Being Serializable, the whole object can go into a Bundle or Intent extra
 * and be rebuilt on the next screen. The like count is the one value with a setter.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable model of a company or project message; it is passed between screens as a whole.
 */
public class Message implements Serializable {

    @SerializedName("messageId")
    @Expose
    private String messageId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("pictureUrl")
    @Expose
    private String pictureUrl;
    @SerializedName("insertTime")
    @Expose
    private String insertTime;
    /**
     * Counts are boxed Integers and stay null when the reply omits them, so check before unboxing.
     */
    @SerializedName("visit")
    @Expose
    private Integer visit;
    @SerializedName("like")
    @Expose
    private Integer like;
    @SerializedName("commentCount")
    @Expose
    private Integer commentCount;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public Integer getVisit() {
        return visit;
    }

    public Integer getLike() {
        return like;
    }

    /**
     * Changes the count on this object alone; nothing is sent to the server from here.
     */
    public void setLike(Integer like) {
        this.like = like;
    }

    public Integer getCommentCount() {
        return commentCount;
    }
}
