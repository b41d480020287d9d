/*
 * A mutable, Serializable record for one course row, holding a numeric course id, a snooze count
 * and many text values, including dates and times. Every field is read and written through a plain
 * getter/setter pair with no validation, conversion or cross-field checks. Callers therefore own
 * all parsing, for example turning the date and time strings into real dates or the rating string
 * into a number. Until a setter runs, the two int fields read 0 and every String field reads null.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class SnippetCourseDetailsPojo implements Serializable
{
	/**
	 * An explicit serialVersionUID keeps previously serialized instances readable after compatible
	 * field additions, because new fields just take their defaults; changing this number makes
	 * Java reject old streams with InvalidClassException.
	 */
	private static final long serialVersionUID = 509518750913750885L;
	/**
	 * A primitive int, so a record whose id was never set reports 0, and callers can't tell
	 * "unset" apart from a real id of 0.
	 */
	private int courseid;
	private String coursecode;
	private String coursetitle;
	private String snippetPath;
	private String register;
	/**
	 * Kept as raw text; nothing here checks its format, so any string, including an empty one, is
	 * accepted.
	 */
	private String datetime;
	private String assigned_status;
	/**
	 * StartDate and EndDate begin with a capital letter, so their setters can assign without
	 * "this." because the parameter names differ from the fields by case.
	 */
	private String StartDate;
	private String EndDate;
	private String snippet_perday;
	private String registereddate;
	private String offer_h;
	private String objective_h;
	private String tips_h;
	private String offer_d;
	private String objective_d;
	private String tips_d;
	private String rating;
	private String expireDate;
	private String courseDes;
	private String totalLearners;
	/**
	 * Defaults to 0 when never set; the setter accepts any int, negatives included.
	 */
	private int snooze;
	
	/**
	 * starttime and endtime are stored separately from StartDate and EndDate, and nothing checks
	 * that a start comes before its end or that the values share a format.
	 */
	private String starttime;
	private String endtime;
	
	

	public int getSnooze() {
		return snooze;
	}
	public void setSnooze(int snooze) {
		this.snooze = snooze;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getStartDate() {
		return StartDate;
	}
	/**
	 * Stores the value as given; a null or malformed date is kept unchanged and surfaces only
	 * where a caller parses it.
	 */
	public void setStartDate(String startDate) {
		StartDate = startDate;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getSnippet_perday() {
		return snippet_perday;
	}
	public void setSnippet_perday(String snippet_perday) {
		this.snippet_perday = snippet_perday;
	}
	public String getRegistereddate() {
		return registereddate;
	}
	public void setRegistereddate(String registereddate) {
		this.registereddate = registereddate;
	}
	public String getOffer_h() {
		return offer_h;
	}
	public void setOffer_h(String offer_h) {
		this.offer_h = offer_h;
	}
	public String getObjective_h() {
		return objective_h;
	}
	public void setObjective_h(String objective_h) {
		this.objective_h = objective_h;
	}
	public String getTips_h() {
		return tips_h;
	}
	public void setTips_h(String tips_h) {
		this.tips_h = tips_h;
	}
	public String getOffer_d() {
		return offer_d;
	}
	public void setOffer_d(String offer_d) {
		this.offer_d = offer_d;
	}
	public String getObjective_d() {
		return objective_d;
	}
	public void setObjective_d(String objective_d) {
		this.objective_d = objective_d;
	}
	public String getTips_d() {
		return tips_d;
	}
	public void setTips_d(String tips_d) {
		this.tips_d = tips_d;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public String getCourseDes() {
		return courseDes;
	}
	public void setCourseDes(String courseDes) {
		this.courseDes = courseDes;
	}
	public String getTotalLearners() {
		return totalLearners;
	}
	public void setTotalLearners(String totalLearners) {
		this.totalLearners = totalLearners;
	}

	public int getCourseid() {
		return courseid;
	}
	public void setCourseid(int courseid) {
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
	public String getSnippetPath() {
		return snippetPath;
	}
	public void setSnippetPath(String snippetPath) {
		this.snippetPath = snippetPath;
	}
	public String getRegister() {
		return register;
	}
	public void setRegister(String register) {
		this.register = register;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getAssigned_status() {
		return assigned_status;
	}
	public void setAssigned_status(String assigned_status) {
		this.assigned_status = assigned_status;
	}
	
	
}
