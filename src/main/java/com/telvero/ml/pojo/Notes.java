/*
 * Keeps a summary for one course's notes. The string fields start as "", so their getters return
 * an empty string until set, while courseId is an int that reads 0 until setCourseId is called.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class Notes implements Serializable {
	private static final long serialVersionUID = 1l;
	private String coursecode = "";
	private String notestitle = "";
	private String notesdesc = "";
	/**
	 * totalcards is text, so a count must be parsed before use, and the default "" makes
	 * Integer.parseInt throw.
	 */
	private String totalcards = "";
	private String courseimage = "";

	public String getCoursecode() {
		return coursecode;
	}

	public void setCoursecode(String coursecode) {
		this.coursecode = coursecode;
	}

	public String getNotestitle() {
		return notestitle;
	}

	public void setNotestitle(String notestitle) {
		this.notestitle = notestitle;
	}

	public String getNotesdesc() {
		return notesdesc;
	}

	public void setNotesdesc(String notesdesc) {
		this.notesdesc = notesdesc;
	}

	public String getTotalcards() {
		return totalcards;
	}

	public void setTotalcards(String totalcards) {
		this.totalcards = totalcards;
	}

	public String getCourseimage() {
		return courseimage;
	}

	public void setCourseimage(String courseimage) {
		this.courseimage = courseimage;
	}

	private int courseId;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
}
