/*
 * Holds one event record bound from JSON by Gson through the @SerializedName keys. Besides the
 * event data EventCount also carries, it has keys such as emp_id, applied, manager_approval,
 * feedback, feedback_data and is_completed. Nested sessions, assessments, target audiences,
 * learning types and trainers arrive as lists of their own Gson-bound classes. The accessors pass
 * values through unchanged, except getIsCompleted, which turns a missing flag into false.
 */
package com.telvero.ml.pojo.lmsevent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.pojo.calendarevent.Assessment;
import com.telvero.ml.pojo.calendarevent.FeedbackData;
import com.telvero.ml.pojo.calendarevent.Session;
import com.telvero.ml.pojo.calendarevent.TargetAudience;

import java.util.List;

public class EventList  {

@SerializedName("applied")
@Expose
private String applied;
@SerializedName("competency")
@Expose
private String competency;
@SerializedName("completed_on")
@Expose
private String completedOn;
@SerializedName("duration_days")
@Expose
private String durationDays;
@SerializedName("emp_id")
@Expose
private String empId;
@SerializedName("event_agenda")
@Expose
private String eventAgenda;
/**
 * Double, so both 4 and 1.5 parse, and a whole number comes back as 4.0. EventCount binds the same
 * key as Integer and would fail on 1.5.
 */
@SerializedName("event_credit_hours")
@Expose
private Double eventCreditHours;
/**
 * Text here, although EventCount binds the same key as Integer. A JSON number such as 10 is read
 * as "10", so numeric comparison needs an explicit parse.
 */
@SerializedName("event_credit_points")
@Expose
private String eventCreditPoints;
/**
 * Object because the key's JSON shape varies. Gson yields a String, a Double, a Boolean, a List or
 * a Map according to the input, and null when the key is missing.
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
@SerializedName("feedback")
@Expose
private Integer feedback;
@SerializedName("feedback_data")
@Expose
private FeedbackData feedbackData;
@SerializedName("id")
@Expose
private Integer id;
/**
 * Can remain null after parsing when the key is absent, so read it through getIsCompleted rather
 * than unboxing the field.
 */
@SerializedName("is_completed")
@Expose
private Boolean isCompleted;
@SerializedName("location")
@Expose
private String location;
@SerializedName("manager_approval")
@Expose
private Integer managerApproval;
@SerializedName("methedology")
@Expose
private String methedology;
@SerializedName("proficiency_level")
@Expose
private String proficiencyLevel;
@SerializedName("target_learner")
@Expose
private String targetLearner;
@SerializedName("training_program")
@Expose
private String trainingProgram;
@SerializedName("url")
@Expose
private String url;
/**
 * Carries no Gson annotations. A Gson built with excludeFieldsWithoutExposeAnnotation skips it for
 * both reading and writing. A default Gson binds it to a key spelled exactly userInfo. Otherwise
 * it holds only what setUserInfo stores.
 */
private String userInfo;
/**
 * This list and the four below stay null when their key is absent or JSON null, not empty, so
 * every caller has to null-check before looping.
 */
@SerializedName("session")
@Expose
private List<Session> session = null;
@SerializedName("assessment")
@Expose
private List<Assessment> assessment = null;
@SerializedName("target_audience")
@Expose
private List<TargetAudience> targetAudience = null;
@SerializedName("learning_type")
@Expose
private List<LearningType> learningType = null;
/**
 * Elements are EventTrainer, while EventCount uses EventTrainer_ for the same key; both bind
 * identical fields.
 */
@SerializedName("event_trainer")
@Expose
private List<EventTrainer> eventTrainer = null;

public String getEventAgenda() {
return eventAgenda;
}

public void setEventAgenda(String eventAgenda) {
this.eventAgenda = eventAgenda;
}

public Integer getFeedback() {
return feedback;
}

public void setFeedback(Integer feedback) {
this.feedback = feedback;
}

public String getEventTitle() {
return eventTitle;
}

public void setEventTitle(String eventTitle) {
this.eventTitle = eventTitle;
}

/**
 * Maps null to false. The field is null when is_completed was absent or JSON null, or after
 * setIsCompleted(null), so callers can unbox the result without a null check. A stored true or
 * false is returned as is.
 */
public Boolean getIsCompleted() {
return isCompleted!=null?isCompleted:false;
}

public void setIsCompleted(Boolean isCompleted) {
this.isCompleted = isCompleted;
}

public String getMethedology() {
return methedology;
}

public void setMethedology(String methedology) {
this.methedology = methedology;
}

public List<Session> getSession() {
return session;
}

public void setSession(List<Session> session) {
this.session = session;
}

public String getEventStatus() {
return eventStatus;
}

public void setEventStatus(String eventStatus) {
this.eventStatus = eventStatus;
}

public String getDurationDays() {
return durationDays;
}

public void setDurationDays(String durationDays) {
this.durationDays = durationDays;
}

public FeedbackData getFeedbackData() {
return feedbackData;
}

public void setFeedbackData(FeedbackData feedbackData) {
this.feedbackData = feedbackData;
}

public String getCompetency() {
return competency;
}

public void setCompetency(String competency) {
this.competency = competency;
}

public Object getEventDescription() {
return eventDescription;
}

public void setEventDescription(Object eventDescription) {
this.eventDescription = eventDescription;
}

public String getProficiencyLevel() {
return proficiencyLevel;
}

public void setProficiencyLevel(String proficiencyLevel) {
this.proficiencyLevel = proficiencyLevel;
}

public Double getEventCreditHours() {
return eventCreditHours;
}

public void setEventCreditHours(Double eventCreditHours) {
this.eventCreditHours = eventCreditHours;
}

public Integer getId() {
return id;
}

public void setId(Integer id) {
this.id = id;
}

public List<Assessment> getAssessment() {
return assessment;
}

public void setAssessment(List<Assessment> assessment) {
this.assessment = assessment;
}

public List<TargetAudience> getTargetAudience() {
return targetAudience;
}

public void setTargetAudience(List<TargetAudience> targetAudience) {
this.targetAudience = targetAudience;
}

public List<LearningType> getLearningType() {
return learningType;
}

public void setLearningType(List<LearningType> learningType) {
this.learningType = learningType;
}

public List<EventTrainer> getEventTrainer() {
return eventTrainer;
}

public void setEventTrainer(List<EventTrainer> eventTrainer) {
this.eventTrainer = eventTrainer;
}

public String getApplied() {
return applied;
}

public void setApplied(String applied) {
this.applied = applied;
}

public Integer getManagerApproval() {
return managerApproval;
}

public void setManagerApproval(Integer managerApproval) {
this.managerApproval = managerApproval;
}

public String getCompletedOn() {
return completedOn;
}

public void setCompletedOn(String completedOn) {
this.completedOn = completedOn;
}

public String getTrainingProgram() {
return trainingProgram;
}

public void setTrainingProgram(String trainingProgram) {
this.trainingProgram = trainingProgram;
}

public String getEventEndDate() {
return eventEndDate;
}

public void setEventEndDate(String eventEndDate) {
this.eventEndDate = eventEndDate;
}

public String getEventStartDate() {
return eventStartDate;
}

public void setEventStartDate(String eventStartDate) {
this.eventStartDate = eventStartDate;
}

public String getTargetLearner() {
return targetLearner;
}

public void setTargetLearner(String targetLearner) {
this.targetLearner = targetLearner;
}

public String getUserInfo() {
return userInfo;
}

public void setUserInfo(String userInfo) {
this.userInfo = userInfo;
}

public String getEventCreditPoints() {
return eventCreditPoints;
}

public void setEventCreditPoints(String eventCreditPoints) {
this.eventCreditPoints = eventCreditPoints;
}

public String getLocation() {
return location;
}

public void setLocation(String location) {
this.location = location;
}

public String getEmpId() {
return empId;
}

public void setEmpId(String empId) {
this.empId = empId;
}

public String getUrl() {
return url;
}

public void setUrl(String url) {
this.url = url;
}
}
