/*
 * One lesson of a course, held as Strings for its id, name, card count, time, points and
 * completion flag, plus an int progress value, and kept Serializable so it can be passed around
 * whole.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class CourseLessonDetailsPojo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String lession_id;
	private String lesson_name;
	private String lesson_cards;
	private String lesson_time;
	private String lesson_points;
	private String completed;
	
	/**
	 * Starts at 0 so an instance has a defined progress even if setLessonProgress is never called;
	 * no range such as 0 to 100 is enforced.
	 */
	private int lessonProgress = 0;
	
	/**
	 * Leaves every String field null; callers fill them through the setters.
	 */
	public CourseLessonDetailsPojo() {}

	/**
	 * Takes five values but not lesson_points, which stays null, and not lessonProgress, which
	 * stays 0, until their setters are called.
	 */
	public CourseLessonDetailsPojo(String lession_id,String lesson_name,String lesson_cards,String lesson_time,String completed) {
		this.lession_id = lession_id;
		this.lesson_name = lesson_name;
		this.lesson_cards = lesson_cards;
		this.lesson_time = lesson_time;
		this.completed = completed;
	}
	
	/**
	 * Completion is a String, not a boolean, so callers have to compare it against whatever text
	 * marks a finished lesson.
	 */
	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
	}

	public String getLession_id() {
		return lession_id;
	}
	public void setLession_id(String lession_id) {
		this.lession_id = lession_id;
	}
	public String getLesson_name() {
		return lesson_name;
	}
	public void setLesson_name(String lesson_name) {
		this.lesson_name = lesson_name;
	}
	public String getLesson_cards() {
		return lesson_cards;
	}
	public void setLesson_cards(String lesson_cards) {
		this.lesson_cards = lesson_cards;
	}
	public String getLesson_time() {
		return lesson_time;
	}
	public void setLesson_time(String lesson_time) {
		this.lesson_time = lesson_time;
	}
	public String getLesson_points() {
		return lesson_points;
	}
	public void setLesson_points(String lesson_points) {
		this.lesson_points = lesson_points;
	}
	public int getLessonProgress() {
		return lessonProgress;
	}
	public void setLessonProgress(int lessonProgress) {
		this.lessonProgress = lessonProgress;
	}
	
}
