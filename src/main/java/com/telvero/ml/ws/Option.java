/*
 * Holds one answer option as Gson reads it from JSON, plus three fields with no JSON key
 * annotation: a picture URI, a user id and a selected flag. Gson binds fields directly, so the
 * accessor names such as isCommentRequired() and setCommentRequired() play no part in binding.
 * Only the @SerializedName keys matter.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Option implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("value")
    @Expose
    private String value;
    /**
     * child is a boxed Integer and stays null when the JSON has no child key. Unboxing it without
     * a check throws NullPointerException.
     */
    @SerializedName("child")
    @Expose
    private Integer child;
    @SerializedName("attachedFileMimeType")
    @Expose
    private String attachedFileMimeType;

    @SerializedName("displayText")
    @Expose
    private String displayText;
    private String pictureUri;
    /**
     * Primitive boolean: false when the key is missing or its value is null.
     */
    @SerializedName("isCommentRequired")
    @Expose
    private boolean isCommentRequired;

    private long user_id;

    @SerializedName("searchUrl")
    @Expose
    private String searchUrl;

    private boolean isSelected = false;

    public boolean isCommentRequired() {
        return isCommentRequired;
    }

    public void setCommentRequired(boolean commentRequired) {
        isCommentRequired = commentRequired;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getChild() {
        return child;
    }

    public void setChild(Integer child) {
        this.child = child;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getAttachedFileMimeType() {
        return attachedFileMimeType;
    }

    public void setAttachedFileMimeType(String attachedFileMimeType) {
        this.attachedFileMimeType = attachedFileMimeType;
    }
}
