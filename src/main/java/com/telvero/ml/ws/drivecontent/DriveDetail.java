/*
 * A Gson model of one drive entry with plain getters and setters, made Serializable so that the
 * drive cache can keep it. Alongside the fields read from JSON, it carries two transient fields
 * for download state. Several fields are ints, which affects what a missing key gives: it reads as
 * 0, not null.
 */
package com.telvero.ml.ws.drivecontent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One drive entry, a document or a folder (documentType), as the drive URL lists it and the drive
 * cache stores it. Download state is kept on the entry while the list shows it.
 */
public class DriveDetail implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("url")
    @Expose
    private String url;

    /**
     * size and count are ints, so absent keys read 0, and a value beyond Integer.MAX_VALUE makes
     * the Gson parse fail.
     */
    @SerializedName("size")
    @Expose
    private int size;

    @SerializedName("mimeType")
    @Expose
    private String mimeType;

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    /**
     * The field is named parentID while the key is parentId; Gson goes by the annotation, so
     * renaming the field does not change parsing.
     */
    @SerializedName("parentId")
    @Expose
    private String parentID;

    @SerializedName("nextLevel")
    @Expose
    private String nextLevel;

    @SerializedName("prevParentId")
    @Expose
    private String prevParentId;

    @SerializedName("count")
    @Expose
    private int count;

    /**
     * An int code that tells documents from folders. Its values are not defined in this class, and
     * an absent key reads as 0.
     */
    @SerializedName("documentType")
    @Expose
    private int documentType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(String nextLevel) {
        this.nextLevel = nextLevel;
    }

    public String getPrevParentId() {
        return prevParentId;
    }

    public void setPrevParentId(String prevParentId) {
        this.prevParentId = prevParentId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDocumentType() {
        return documentType;
    }

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    /**
     * Being transient keeps both fields out of Gson and out of Java serialization. An entry read
     * back from the cache or parsed again therefore always starts with downloading false and
     * progress 0, and any download state has to be set again on the new instance.
     */
    private transient boolean downloading;
    private transient int downloadProgress;

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Stored as given; nothing here limits the value to a range.
     */
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
