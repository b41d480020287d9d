/*
 * Binds the same trainer-and-session keys as EventTrainer, with the same field types, and serves
 * as the element type of EventCount's event_trainer list. Gson fills it reflectively, and the
 * accessors pass values through unchanged. Nothing links the two classes, so a key or type edited
 * here must be mirrored in EventTrainer for the EventCount and EventList parses to read identical
 * JSON the same way.
 */
package com.telvero.ml.pojo.lmsevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventTrainer_ {

@SerializedName("profile_img")
@Expose
private String profileImg;
@SerializedName("session")
@Expose
private String session;
@SerializedName("session_agenda")
@Expose
private String sessionAgenda;
@SerializedName("session_endtime")
@Expose
private String sessionEndtime;
@SerializedName("session_location")
@Expose
private String sessionLocation;
@SerializedName("session_starttime")
@Expose
private String sessionStarttime;
@SerializedName("session_venue")
@Expose
private String sessionVenue;
@SerializedName("trainer")
@Expose
private String trainer;
/**
 * Left as Object since the rating can arrive in several JSON types. A number such as 3 becomes the
 * Double 3.0, a quoted value stays a String, and a missing key gives null, so callers must check
 * the type before doing arithmetic.
 */
@SerializedName("trainer_avg_raiting")
@Expose
private Object trainerAvgRaiting;
@SerializedName("trainer_email")
@Expose
private String trainerEmail;
/**
 * Bound to "trainer id" with a space, exactly as in EventTrainer. A key written trainer_id is
 * ignored and leaves null here, and a non-integer number such as 7.5 makes Gson reject the input.
 */
@SerializedName("trainer id")
@Expose
private Integer trainerId;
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

public String getProfileImg() {
return profileImg;
}

public void setProfileImg(String profileImg) {
this.profileImg = profileImg;
}

public String getSessionStarttime() {
return sessionStarttime;
}

public void setSessionStarttime(String sessionStarttime) {
this.sessionStarttime = sessionStarttime;
}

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
