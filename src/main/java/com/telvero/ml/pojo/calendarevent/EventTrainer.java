/*
 * Gson maps one training session's trainer and schedule details from JSON onto fields with plain
 * getters and setters. The keys and types match those in Session.
 */
package com.telvero.ml.pojo.calendarevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventTrainer {

    /**
     * The JSON key contains a space, "trainer id". Gson matches it only when the key is spelled
     * exactly so; otherwise trainerId stays null.
     */
    @SerializedName("trainer id")
    @Expose
    private Integer trainerId;
    @SerializedName("trainer")
    @Expose
    private String trainer;
    @SerializedName("session")
    @Expose
    private String session;
    /**
     * Declared as Object, so Gson picks the type from the JSON value: a number becomes Double, a
     * string stays String, and an object becomes a map.
     */
    @SerializedName("trainer_avg_raiting")
    @Expose
    private Object trainerAvgRaiting;
    @SerializedName("trainer_qualification")
    @Expose
    private String trainerQualification;
    @SerializedName("session_agenda")
    @Expose
    private String sessionAgenda;
    /**
     * The start and end times stay strings in the JSON's own format; nothing here parses or orders
     * them.
     */
    @SerializedName("session_starttime")
    @Expose
    private String sessionStarttime;
    @SerializedName("session_endtime")
    @Expose
    private String sessionEndtime;
    @SerializedName("trainer_email")
    @Expose
    private String trainerEmail;
    /**
     * Location and venue are separate keys and are stored independently.
     */
    @SerializedName("session_location")
    @Expose
    private String sessionLocation;
    @SerializedName("session_venue")
    @Expose
    private String sessionVenue;

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public String getSessionEndtime() {
        return sessionEndtime;
    }

    public void setSessionEndtime(String sessionEndtime) {
        this.sessionEndtime = sessionEndtime;
    }

    public String getTrainerEmail() {
        return trainerEmail;
    }

    public void setTrainerEmail(String trainerEmail) {
        this.trainerEmail = trainerEmail;
    }

    public String getSessionLocation() {
        return sessionLocation;
    }

    public void setSessionLocation(String sessionLocation) {
        this.sessionLocation = sessionLocation;
    }

    public Integer getTrainerId() {
        return trainerId;
    }

    /**
     * A boxed Integer; null when the "trainer id" key did not match.
     */
    public void setTrainerId(Integer trainerId) {
        this.trainerId = trainerId;
    }

    public String getSessionAgenda() {
        return sessionAgenda;
    }

    public void setSessionAgenda(String sessionAgenda) {
        this.sessionAgenda = sessionAgenda;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSessionStarttime() {
        return sessionStarttime;
    }

    public void setSessionStarttime(String sessionStarttime) {
        this.sessionStarttime = sessionStarttime;
    }

    /**
     * Check the runtime type before casting: a rating sent as 4.5 arrives as a Double, and one
     * sent as "4.5" arrives as a String.
     */
    public Object getTrainerAvgRaiting() {
        return trainerAvgRaiting;
    }

    public void setTrainerAvgRaiting(Object trainerAvgRaiting) {
        this.trainerAvgRaiting = trainerAvgRaiting;
    }

    public String getTrainerQualification() {
        return trainerQualification;
    }

    public void setTrainerQualification(String trainerQualification) {
        this.trainerQualification = trainerQualification;
    }

    public String getSessionVenue() {
        return sessionVenue;
    }

    public void setSessionVenue(String sessionVenue) {
        this.sessionVenue = sessionVenue;
    }


}
