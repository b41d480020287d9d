/*
 * Outer Gson model of the event-details reply. The events sit inside the nested Data object,
 * beside a message and a boxed status code that each stay null when their keys are absent.
 */
package com.telvero.ml.dbpojo.events;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the event-details reply.
 */
public class EventsData {
    @SerializedName("data")
    private Data data;
    @SerializedName("message")
    private String message;
    @SerializedName("statusCode")
    private Integer statusCode;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }
}
