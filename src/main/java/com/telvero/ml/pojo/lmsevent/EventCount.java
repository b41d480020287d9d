/*
 * Holds one event record that Gson builds from JSON. Each field's @SerializedName names the JSON
 * key it binds to, and @Expose keeps the field in play when Gson is set to skip unmarked fields.
 * Gson fills the fields reflectively, and callers read them back through getters and setters that
 * neither check nor convert anything. Nested trainer and learning-type entries come in as lists of
 * EventTrainer_ and LearningType_ objects. Dates and several counts are kept as raw strings, so
 * any parsing or comparison is left to the code that reads them.
 */
package com.telvero.ml.pojo.lmsevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventCount {

@SerializedName("completed_on")
@Expose
private String completedOn;
/**
 * Kept as text. Gson's string binding also accepts a bare JSON number, so duration_days: 3 is read
 * as "3".
 */
@SerializedName("duration_days")
@Expose
private String durationDays;
@SerializedName("end")
@Expose
private String end;
@SerializedName("event_agenda")
@Expose
private String eventAgenda;
/**
 * Credit hours bind to Integer here. A whole number such as 4 reads fine, but a fractional value
 * such as 1.5 makes Gson fail the whole parse with a syntax error; EventList reads the same key as
 * Double.
 */
@SerializedName("event_credit_hours")
@Expose
private Integer eventCreditHours;
@SerializedName("event_credit_points")
@Expose
private Integer eventCreditPoints;
/**
 * Typed as Object because the JSON shape of this key is not fixed. Gson produces a String, a
 * Double for any number, a Boolean, a List or a Map depending on what arrives, so callers must
 * check the runtime type before using it.
 */
@SerializedName("event_description")
@Expose
private Object eventDescription;
@SerializedName("event_end_date")
@Expose
private String eventEndDate;
@SerializedName("event_start_date")
@Expose
private String eventStartDate;
@SerializedName("event_status")
@Expose
private String eventStatus;
@SerializedName("event_title")
@Expose
private String eventTitle;
@SerializedName("id")
@Expose
private Integer id;
@SerializedName("location")
@Expose
private String location;
@SerializedName("methedology")
@Expose
private String methedology;
@SerializedName("proficiency_level")
@Expose
private String proficiencyLevel;
@SerializedName("start")
@Expose
private String start;
@SerializedName("title")
@Expose
private String title;
@SerializedName("trainer")
@Expose
private String trainer;
@SerializedName("training_program")
@Expose
private String trainingProgram;
/**
 * Stays null when learning_type is absent or JSON null, so callers must null-check before
 * iterating.
 */
@SerializedName("learning_type")
@Expose
private List<LearningType_> learningType = null;
/**
 * Each entry is an EventTrainer_, which binds the same keys as EventTrainer; a missing
 * event_trainer key leaves the list null.
 */
@SerializedName("event_trainer")
@Expose
private List<EventTrainer_> eventTrainer = null;

public String getTrainer() {
return trainer;
}

public void setTrainer(String trainer) {
this.trainer = trainer;
}

public Object getEventDescription() {
return eventDescription;
}

public void setEventDescription(Object eventDescription) {
this.eventDescription = eventDescription;
}

public String getTrainingProgram() {
return trainingProgram;
}

public void setTrainingProgram(String trainingProgram) {
this.trainingProgram = trainingProgram;
}

public String getEnd() {
return end;
}

public void setEnd(String end) {
this.end = end;
}

public String getCompletedOn() {
return completedOn;
}

public void setCompletedOn(String completedOn) {
this.completedOn = completedOn;
}

public String getEventEndDate() {
return eventEndDate;
}

public void setEventEndDate(String eventEndDate) {
this.eventEndDate = eventEndDate;
}

public String getEventTitle() {
return eventTitle;
}

public void setEventTitle(String eventTitle) {
this.eventTitle = eventTitle;
}

public String getProficiencyLevel() {
return proficiencyLevel;
}

public void setProficiencyLevel(String proficiencyLevel) {
this.proficiencyLevel = proficiencyLevel;
}

public Integer getEventCreditHours() {
return eventCreditHours;
}

public void setEventCreditHours(Integer eventCreditHours) {
this.eventCreditHours = eventCreditHours;
}

public String getEventAgenda() {
return eventAgenda;
}

public void setEventAgenda(String eventAgenda) {
this.eventAgenda = eventAgenda;
}

public String getMethedology() {
return methedology;
}

public void setMethedology(String methedology) {
this.methedology = methedology;
}

public Integer getEventCreditPoints() {
return eventCreditPoints;
}

public void setEventCreditPoints(Integer eventCreditPoints) {
this.eventCreditPoints = eventCreditPoints;
}

public List<LearningType_> getLearningType() {
return learningType;
}

public void setLearningType(List<LearningType_> learningType) {
this.learningType = learningType;
}

public String getStart() {
return start;
}

public void setStart(String start) {
this.start = start;
}

public String getTitle() {
return title;
}

public void setTitle(String title) {
this.title = title;
}

public String getDurationDays() {
return durationDays;
}

public void setDurationDays(String durationDays) {
this.durationDays = durationDays;
}

public String getEventStatus() {
return eventStatus;
}

public void setEventStatus(String eventStatus) {
this.eventStatus = eventStatus;
}

public List<EventTrainer_> getEventTrainer() {
return eventTrainer;
}

public void setEventTrainer(List<EventTrainer_> eventTrainer) {
this.eventTrainer = eventTrainer;
}

public String getEventStartDate() {
return eventStartDate;
}

public void setEventStartDate(String eventStartDate) {
this.eventStartDate = eventStartDate;
}

public Integer getId() {
return id;
}

public void setId(Integer id) {
this.id = id;
}

public String getLocation() {
return location;
}

public void setLocation(String location) {
this.location = location;
}

}
