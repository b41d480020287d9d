/*
 * A Serializable user profile record whose values are all strings, including counts, ranks,
 * percentiles and flags. Most fields start as "", so their getters return an empty string rather
 * than null until a setter stores something else. There are three exceptions,
 * user_organization_rank, group_count and star_count, which start as null. The accessors add no
 * validation, so parsing numbers or reading flags is left to callers.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class UserProfileDetailsPojo implements Serializable
{
	/**
	 * Fixed at 1L; changing it makes previously serialized profiles fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The "" initializers apply only when the object is built with new; any setter may still store
	 * null and replace the empty default.
	 */
	private String userid="";
	private String firstname="";
	private String lastname="";
	private String username="";
	private String email="";
	private String phone="";
	private String picture_uri="";
	private String designation="";
	private String department ="";
	/**
	 * Unlike most neighbouring fields this has no initializer, so getUser_organization_rank()
	 * returns null until it is set; the same holds for group_count and star_count.
	 */
	private String user_organization_rank;
	private String team="";
	private String about="";
	private String language="";
	/**
	 * Total_completed_courses, Total_point and Total_percentile begin with a capital letter, so
	 * their setters assign without "this." through parameters with different names.
	 */
	private String Total_completed_courses ="";
	private String Total_point="";
	private String Total_percentile="";
	private String total_cards_seen="";
	private String time_spent="";
	/**
	 * is_manager and is_reportees are strings rather than booleans, so callers must compare their
	 * text, and the default "" matches neither "true" nor "false".
	 */
	private String is_manager="";
	private String is_reportees="";
	private String user_rank="";
	private String avg_performance="";
	private String questions_answered="";
	private String privacymode="";
	private String ongoing_course="";
	private String location="";
	private String expertise="";
	/**
	 * Defaults to null rather than "", so Integer.parseInt on an unset value throws
	 * NumberFormatException, just as it does on an empty string.
	 */
	private String group_count;
	private String ambition="";
	private String star_count;
	/**
	 * Holds JSON as raw text; nothing here parses or validates it.
	 */
	private String userFieldJson="";

	public String getGroup_count() {
		return group_count;
	}

	public void setGroup_count(String group_count) {
		this.group_count = group_count;
	}

	public String getExpertise() {
		return expertise;
	}

	public void setExpertise(String expertise) {
		this.expertise = expertise;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getUser_organization_rank() {
		return user_organization_rank;
	}

	public void setUser_organization_rank(String user_organization_rank) {
		this.user_organization_rank = user_organization_rank;
	}

	public String getAvg_performance() {
		return avg_performance;
	}

	public void setAvg_performance(String avg_performance) {
		this.avg_performance = avg_performance;
	}

	public String getQuestions_answered() {
		return questions_answered;
	}

	public void setQuestions_answered(String questions_answered) {
		this.questions_answered = questions_answered;
	}

	public String getUser_rank() {
		return user_rank;
	}

	public void setUser_rank(String user_rank) {
		this.user_rank = user_rank;
	}

	public String getIs_manager() {
		return is_manager;
	}

	public void setIs_manager(String is_manager) {
		this.is_manager = is_manager;
	}

	public String getIs_reportees() {
		return is_reportees;
	}

	public void setIs_reportees(String is_reportees) {
		this.is_reportees = is_reportees;
	}

	public String getTotal_cards_seen() {
		return total_cards_seen;
	}

	public void setTotal_cards_seen(String total_cards_seen) {
		this.total_cards_seen = total_cards_seen;
	}

	public String getTime_spent() {
		return time_spent;
	}

	public void setTime_spent(String time_spent) {
		this.time_spent = time_spent;
	}

	public String getTotal_percentile() {
		return Total_percentile;
	}

	public void setTotal_percentile(String totalPercentile) {
		Total_percentile = totalPercentile;
	}

	public String getTotal_point() {
		return Total_point;
	}

	public void setTotal_point(String totalPoint) {
		Total_point = totalPoint;
	}

	public String getTotal_completed_courses() {
		return Total_completed_courses;
	}

	public void setTotal_completed_courses(String totalCompletedCourses) {
		Total_completed_courses = totalCompletedCourses;
	}

	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPicture_uri() {
		return picture_uri;
	}
	public void setPicture_uri(String picture_uri) {
		this.picture_uri = picture_uri;
	}
	public String getDesignation() {
		return designation;
	}
	public void setDesignation(String designation) {
		this.designation = designation;
	}
	public String getTeam() {
		return team;
	}
	public void setTeam(String team) {
		this.team = team;
	}
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPrivacymode() {
		return privacymode;
	}

	public void setPrivacymode(String privacymode) {
		this.privacymode = privacymode;
	}

	/**
	 * A static accessor that returns the serialVersionUID constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getOngoing_course() {
		return ongoing_course;
	}

	public void setOngoing_course(String ongoing_course) {
		this.ongoing_course = ongoing_course;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAmbition() {
		return ambition;
	}

	public void setAmbition(String ambition) {
		this.ambition = ambition;
	}

	/**
	 * May return null when never set, unlike most other getters here, which return "" by default.
	 */
	public String getStar_count() {
		return star_count;
	}

	public void setStar_count(String star_count) {
		this.star_count = star_count;
	}

	public String getUserFieldJson() {
		return userFieldJson;
	}

	public void setUserFieldJson(String userFieldJson) {
		this.userFieldJson = userFieldJson;
	}
}
