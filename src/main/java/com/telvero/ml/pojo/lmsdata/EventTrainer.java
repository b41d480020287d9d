/*
 * Holds one trainer and session record that Gson decodes from JSON, with each field tied to the
 * key in its @SerializedName annotation. Fields and accessors are interleaved, and several fields
 * are declared after their accessors; Gson binds by field, so declaration order has no effect.
 * Every value except trainerId is a String kept as received, including the session times and the
 * average rating. Any key missing from the input leaves its field null.
 */
package com.telvero.ml.pojo.lmsdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventTrainer {

    @SerializedName("profile_img")
    @Expose
    private String profileImg;

    @SerializedName("trainer_qualification")
    @Expose
    private String trainerQualification;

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

    @SerializedName("trainer")
    @Expose
    private String trainer;

    @SerializedName("session_endtime")
    @Expose
    private String sessionEndtime;

    @SerializedName("trainer_email")
    @Expose
    private String trainerEmail;

    @SerializedName("session_location")
    @Expose
    private String sessionLocation;

    public Integer getTrainerId() {
        return trainerId;
    }

    public void setTrainerId(Integer trainerId) {
        this.trainerId = trainerId;
    }

    /**
     * This key contains a space, "trainer id", unlike the underscore keys elsewhere. Gson matches
     * it literally, so input using "trainer_id" would leave this field null. Because the field is
     * Integer, a fractional or out-of-range value fails the parse.
     */
    @SerializedName("trainer id")
    @Expose
    private Integer trainerId;

    @SerializedName("session_agenda")
    @Expose
    private String sessionAgenda;

    @SerializedName("session")
    @Expose
    private String session;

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

    public String getProfileImg() {
        return profileImg;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    /**
     * Start and end times are separate raw Strings. Nothing here checks that the end comes after
     * the start or that either one is a valid time.
     */
    @SerializedName("session_starttime")
    @Expose
    private String sessionStarttime;

    /**
     * Both the key and the field spell "raiting", and the key must stay matched to the input. The
     * value remains a String, so no averaging or numeric check happens here.
     */
    @SerializedName("trainer_avg_raiting")
    @Expose
    private String trainerAvgRaiting;

    public String getSessionStarttime() {
        return sessionStarttime;
    }

    public void setSessionStarttime(String sessionStarttime) {
        this.sessionStarttime = sessionStarttime;
    }

    public String getTrainerAvgRaiting() {
        return trainerAvgRaiting;
    }

    public void setTrainerAvgRaiting(String trainerAvgRaiting) {
        this.trainerAvgRaiting = trainerAvgRaiting;
    }

    public String getTrainerQualification() {
        return trainerQualification;
    }

    public void setTrainerQualification(String trainerQualification) {
        this.trainerQualification = trainerQualification;
    }
   /**
    * These annotations are indented differently from the others but apply to sessionVenue in the
    * same way.
    */
   @SerializedName("session_venue")
   @Expose
    private String sessionVenue;

    public String getSessionVenue() {
        return sessionVenue;
    }

    public void setSessionVenue(String sessionVenue) {
        this.sessionVenue = sessionVenue;
    }
}
