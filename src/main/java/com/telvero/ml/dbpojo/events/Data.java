/*
 * Gson model that wraps a count and a list of Event objects. totalCount is read from its own key
 * and is never derived from the list size, so the two can differ.
 */
package com.telvero.ml.dbpojo.events;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The events of an event-details reply.
 */
public class Data {
    @SerializedName("totalCount")
    private Integer totalCount;
    @SerializedName("events")
    private List<Event> events;

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
