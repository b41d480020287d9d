/*
 * Gson binds the reply's "eventList" array into EventList entries. The list is null when the key
 * is absent, so callers test it before iterating.
 */
package com.telvero.ml.pojo.lmsevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the LMS events response.
 */
public class LMSEventPojo implements Serializable {
    @SerializedName("eventList")
    @Expose
    private List<EventList> eventList;

    public List<EventList> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventList> eventList) {
        this.eventList = eventList;
    }
}
