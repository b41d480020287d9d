/*
 * A plain serializable bean for one header row of an event list. It is filled in code rather than
 * by Gson, as it carries no annotations. It holds the event's id, name, description, user text and
 * start date as text, plus a flag for the date line. eventId is a boxed Integer, so it stays null
 * until set, while showDate defaults to false.
 */
package com.telvero.ml.pojo.lmsdata;

import java.io.Serializable;

/**
 * A group header of the LMS event list: the event and the date shown above it.
 */
public class EventHeader implements Serializable {
    private Integer eventId;
    private String eventName;
    private String eventDesc;
    private String userInfo;
    private String eventStartDate;
    /**
     * Defaults to false and only changes through setShowDate.
     */
    private boolean showDate;

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getEventStartDate() {
        return eventStartDate;
    }

    public void setEventStartDate(String eventStartDate) {
        this.eventStartDate = eventStartDate;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }
}
