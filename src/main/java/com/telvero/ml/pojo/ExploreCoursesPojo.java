/*
 * Holds one course entry as plain strings that callers set through the setters and read back
 * through the getters, and no method checks or transforms a value. Every field starts as the empty
 * string, so a getter returns "" rather than null for anything never set, unless a caller passes
 * null to a setter. The class is Serializable with a fixed serialVersionUID, so Java serialization
 * can write instances out and read them back.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class ExploreCoursesPojo implements Serializable {
	/**
	 * Fixed at 1; Java deserialization rejects a stream whose stored serialVersionUID differs from
	 * this value.
	 */
	private static final long serialVersionUID = 1l;

	private String Catogry_title = "";
	private String Course_title = "";
	private String Course_id_explore = "";
	private String Course_code_explore = "";
	private String course_image_explore = "";

	private String course_deadline_explore = "";
	/**
	 * Counts and the rating are kept as text, so a caller must parse them before doing arithmetic,
	 * and the default "" of an unset count makes Integer.parseInt throw.
	 */
	private String course_totalCards_explore = "";
	private String course_totalModuls_explore = "";
	private String course_rating_explore = "";

	private String explore_course_downlod="";

	public String getExplore_course_downlod() {
		return explore_course_downlod;
	}

	public void setExplore_course_downlod(String explore_course_downlod) {
		this.explore_course_downlod = explore_course_downlod;
	}

	public String getCourse_totalCards_explore() {
		return course_totalCards_explore;
	}

	public void setCourse_totalCards_explore(String course_totalCards_explore) {
		this.course_totalCards_explore = course_totalCards_explore;
	}

	public String getCatogry_title() {
		return Catogry_title;
	}

	public void setCatogry_title(String catogry_title) {
		Catogry_title = catogry_title;
	}

	public String getCourse_totalModuls_explore() {
		return course_totalModuls_explore;
	}

	public void setCourse_totalModuls_explore(String course_totalModuls_explore) {
		this.course_totalModuls_explore = course_totalModuls_explore;
	}

	public String getCourse_rating_explore() {
		return course_rating_explore;
	}

	public void setCourse_rating_explore(String course_rating_explore) {
		this.course_rating_explore = course_rating_explore;
	}

	public String getCourse_deadline_explore() {
		return course_deadline_explore;
	}

	public void setCourse_deadline_explore(String course_deadline_explore) {
		this.course_deadline_explore = course_deadline_explore;
	}

	public String getCourse_title() {
		return Course_title;
	}

	public void setCourse_title(String course_title) {
		Course_title = course_title;
	}

	public String getCourse_id_explore() {
		return Course_id_explore;
	}

	public void setCourse_id_explore(String course_id_explore) {
		Course_id_explore = course_id_explore;
	}

	public String getCourse_code_explore() {
		return Course_code_explore;
	}

	public void setCourse_code_explore(String course_code_explore) {
		Course_code_explore = course_code_explore;
	}

	public String getCourse_image_explore() {
		return course_image_explore;
	}

	public void setCourse_image_explore(String course_image_explore) {
		this.course_image_explore = course_image_explore;
	}
}
