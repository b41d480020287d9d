/*
 * Holds the details of one completed course as strings, plus an int feedbackExist, all behind
 * plain getters and setters. Every String field starts as "", so an instance that has not been
 * filled in returns "" rather than null from its getters, while feedbackExist starts at 0. It is
 * Serializable with a fixed serialVersionUID of 1.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class CompletedCourseDetailspojo implements Serializable {
	/**
	 * Changing this value makes instances serialized with 1 fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String course_image = "";
	private String course_image_full = "";
	/**
	 * Capitalised unlike the other fields; its setter assigns it without this because the
	 * parameter name snippetStatus differs.
	 */
	private String Snippet_Status = "";
	private String courseid = "";
	private String coursecode = "";
	private String coursetitle = "";
	private String pointsearnedoutof = "";
	private String percentile = "";
	private String completedon = "";
	private String status = "";
	private String sessionKey = "";
	private String vehicleCode = "";

	/**
	 * These three analytics values are kept as raw strings; nothing here parses or checks their
	 * content.
	 */
	private String assessment_analytics = "";
	private String module_analytics = "";
	private String course_analytics = "";

	

	public String getCourse_image() {
		return course_image;
	}

	/**
	 * Like every setter here, this accepts null and overwrites the "" default, so the getter
	 * returns null afterwards.
	 */
	public void setCourse_image(String course_image) {
		this.course_image = course_image;
	}

	public String getCourse_image_full() {
		return course_image_full;
	}

	public void setCourse_image_full(String course_image_full) {
		this.course_image_full = course_image_full;
	}

	public String getSnippet_Status() {
		return Snippet_Status;
	}

	public void setSnippet_Status(String snippetStatus) {
		Snippet_Status = snippetStatus;
	}

	/**
	 * Declared after some accessors but initialised like any field, to 0, since it has no
	 * initialiser.
	 */
	private int feedbackExist ;

	public String getAssessment_analytics() {
		return assessment_analytics;
	}

	public void setAssessment_analytics(String assessment_analytics) {
		this.assessment_analytics = assessment_analytics;
	}

	public String getModule_analytics() {
		return module_analytics;
	}

	public void setModule_analytics(String module_analytics) {
		this.module_analytics = module_analytics;
	}

	public String getCourse_analytics() {
		return course_analytics;
	}

	public void setCourse_analytics(String course_analytics) {
		this.course_analytics = course_analytics;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCoursecode() {
		return coursecode;
	}

	public void setCoursecode(String coursecode) {
		this.coursecode = coursecode;
	}

	public String getCoursetitle() {
		return coursetitle;
	}

	public void setCoursetitle(String coursetitle) {
		this.coursetitle = coursetitle;
	}

	public String getPointsearnedoutof() {
		return pointsearnedoutof;
	}

	public void setPointsearnedoutof(String pointsearnedoutof) {
		this.pointsearnedoutof = pointsearnedoutof;
	}

	public String getPercentile() {
		return percentile;
	}

	public void setPercentile(String percentile) {
		this.percentile = percentile;
	}

	public String getCompletedon() {
		return completedon;
	}

	public void setCompletedon(String completedon) {
		this.completedon = completedon;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getVehicleCode() {
		return vehicleCode;
	}

	public void setVehicleCode(String vehicleCode) {
		this.vehicleCode = vehicleCode;
	}

	/**
	 * Returns a primitive int, so it can never be null, unlike the Integer field of the same name
	 * in CompletedCoursesList.
	 */
	public int getFeedbackExist() {
		return feedbackExist;
	}

	public void setFeedbackExist(int feedbackExist) {
		this.feedbackExist = feedbackExist;
	}
	
}
