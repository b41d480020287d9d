/*
 * Gson model of a stream-list reply: a description, a success flag kept as text, and a list of
 * stream entries. Each entry holds one stream's names, URL and auth value.
 */
package com.telvero.ml.eventstream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StreamListResponse {

    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Kept as a string, so callers compare text rather than a boolean.
     */
    @Expose
    @SerializedName("success")
    private String success;

    /**
     * Starts as an empty list, so a reply without "streams" still gives a non-null list. An
     * explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("streams")
    private List<StreamInfo> streams = new ArrayList<>();


    public String getDescription() {
        return description;
    }

    public List<StreamInfo> getStreams() {
        return streams;
    }

    public String getSuccess() {
        return success;
    }


    class StreamInfo {
        /**
         * The elements stay untyped, so Gson fills them with its default shapes, such as maps for
         * JSON objects and Double for numbers.
         */
        @Expose
        @SerializedName("stream")
        private List<Object> stream;
        @Expose
        @SerializedName("stream_name")
        private String streamName;
        @Expose
        @SerializedName("event_name")
        private String eventName;
        @Expose
        @SerializedName("smil_name")
        private String smilName;
        @Expose
        @SerializedName("app_name")
        private String appName;
        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("auth")
        private String auth;

        public List<Object> getStream() {
            return stream;
        }

        public String getStreamName() {
            return streamName;
        }

        public String getEventName() {
            return eventName;
        }

        public String getSmilName() {
            return smilName;
        }

        public String getAppName() {
            return appName;
        }

        public String getUrl() {
            return url;
        }

        public String getAuth() {
            return auth;
        }

    }
}
