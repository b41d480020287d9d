/*
 * Holds a Notification's payload object as Gson maps it, one field per JSON key, with Details
 * nested under "details". Any field whose key is absent from the reply stays null, or 0 for
 * responseCode. Being Serializable, it is written out as part of a serialized Notification, which
 * requires Details to stay Serializable too.
 */
package com.telvero.ml.vo.homenotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a notification carries: its source, title, media and links, stream or event data and details.
 */
public class Payload implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("mediaUrl")
    @Expose
    private String mediaUrl;
    /**
     * customUrl and attachmentUrl each pair with a caption string. The two fields of a pair are
     * set independently, so either may be null without the other.
     */
    @SerializedName("customUrl")
    @Expose
    private String customUrl;
    @SerializedName("customUrlCaption")
    @Expose
    private String customUrlCaption;
    @SerializedName("attachmentUrl")
    @Expose
    private String attachmentUrl;
    @SerializedName("attachmentUrlCaption")
    @Expose
    private String attachmentUrlCaption;
    /**
     * streamIp and streamId are kept as separate strings; nothing here combines them into one
     * address.
     */
    @SerializedName("streamIp")
    @Expose
    private String streamIp;
    @SerializedName("streamId")
    @Expose
    private String streamId;
    /**
     * expireAt and date stay as the reply's strings, unparsed, so any comparison with the current
     * time must parse them first.
     */
    @SerializedName("expireAt")
    @Expose
    private String expireAt;
    @SerializedName("response")
    @Expose
    private String response;
    /**
     * A primitive int beside the response string: a missing responseCode reads as 0, which callers
     * cannot tell from an explicit 0.
     */
    @SerializedName("responseCode")
    @Expose
    private int responseCode;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("venue")
    @Expose
    private String venue;
    /**
     * This field keeps the get prefix of its key, so its accessor is getGetEventUrl.
     */
    @SerializedName("getEventUrl")
    @Expose
    private String getEventUrl;
    /**
     * The JSON key is getCampaignByIdUrl while the field drops the get prefix. Code that reads or
     * writes the value must call getcampaignByIdUrl and setcampaignByIdUrl, spelled with a
     * lower-case c.
     */
    @SerializedName("getCampaignByIdUrl")
    @Expose
    private String campaignByIdUrl;
    /**
     * The nested detail block, null when the reply carries no details key.
     */
    @SerializedName("details")
    @Expose
    private Details details;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public String getCustomUrlCaption() {
        return customUrlCaption;
    }

    public void setCustomUrlCaption(String customUrlCaption) {
        this.customUrlCaption = customUrlCaption;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getAttachmentUrlCaption() {
        return attachmentUrlCaption;
    }

    public void setAttachmentUrlCaption(String attachmentUrlCaption) {
        this.attachmentUrlCaption = attachmentUrlCaption;
    }

    public String getStreamIp() {
        return streamIp;
    }

    public void setStreamIp(String streamIp) {
        this.streamIp = streamIp;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getGetEventUrl() {
        return getEventUrl;
    }

    public void setGetEventUrl(String getEventUrl) {
        this.getEventUrl = getEventUrl;
    }

    public String getcampaignByIdUrl() {
        return campaignByIdUrl;
    }

    public void setcampaignByIdUrl(String campaignByIdUrl) {
        this.campaignByIdUrl = campaignByIdUrl;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }
}
