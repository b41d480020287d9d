/*
 * Gson reads a session's trainer, agenda, timing and place from JSON into fields with plain
 * accessors. It uses exactly the same keys and Java types as EventTrainer.
 */
package com.telvero.ml.pojo.calendarevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Session {

    /**
     * The key "trainer id" includes a space; a JSON field named otherwise, such as "trainer_id",
     * leaves trainerId null.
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
     * As an Object it takes whatever JSON value arrives: Gson yields Double for numbers, String
     * for text, and null when the key is absent.
     */
    @SerializedName("trainer_avg_raiting")
    @Expose
    private Object trainerAvgRaiting;
    @SerializedName("trainer_qualification")
    @Expose
    private String trainerQualification;
    /**
     * The agenda text is stored as received, or null when missing.
     */
    @SerializedName("session_agenda")
    @Expose
    private String sessionAgenda;
    /**
     * Start and end stay raw strings; this class neither parses them nor checks that the start
     * precedes the end.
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
     * Returns the raw Object, so a caller that needs a number must handle both Double and String
     * values; a JSON 4, for example, arrives as 4.0.
     */
    public Object getTrainerAvgRaiting() {
        return trainerAvgRaiting;
    }

    /**
     * Accepts any object, so the stored type may differ from what Gson would produce.
     */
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
