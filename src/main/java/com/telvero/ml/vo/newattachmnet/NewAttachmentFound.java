/*
 * Extends SocketNewMessage with two fields that Gson fills from the same event JSON.
 * attachmentDetails is parsed as FileType and url is the attachment's address string; both have
 * getters only.
 */
package com.telvero.ml.vo.newattachmnet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.filetype.FileType;
import com.telvero.ml.vo.socketnewmessage.SocketNewMessage;

/**
 * The "new attachment" socket event: a new message with the attachment's type and its URL.
 */
public class NewAttachmentFound extends SocketNewMessage {

    @SerializedName("attachmentDetails")
    @Expose
    private FileType attachmentDetails;
    /**
     * Null when the event carries no url key.
     */
    @SerializedName("url")
    @Expose
    private String url;

    public FileType getAttachmentDetails() {
        return attachmentDetails;
    }

    public String getUrl() {
        return url;
    }
}
