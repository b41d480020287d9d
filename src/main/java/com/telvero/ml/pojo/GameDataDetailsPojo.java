/*
 * Groups descriptive strings for a game with a list of GameCourseListPojo entries. Unlike several
 * sibling classes, no field here has an initializer, so every getter returns null until its setter
 * has run.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class GameDataDetailsPojo implements Serializable {
	private static final long serialVersionUID = -7545823557641418417L;
	private String course_code;
	private String course_title;
	private String course_id;
	private String game_name;
	private String learning_goals;
	private String how_willwork;

	/**
	 * setCourseList stores the caller's list reference itself rather than a copy, so later changes
	 * to that list show through getCourseList. Writing this object with Java serialization also
	 * needs GameCourseListPojo to be Serializable.
	 */
	private ArrayList<GameCourseListPojo> courseList;

	public String getCourse_code() {
		return course_code;
	}

	public void setCourse_code(String course_code) {
		this.course_code = course_code;
	}

	public String getCourse_title() {
		return course_title;
	}

	public void setCourse_title(String course_title) {
		this.course_title = course_title;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getGame_name() {
		return game_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public String getLearning_goals() {
		return learning_goals;
	}

	public void setLearning_goals(String learning_goals) {
		this.learning_goals = learning_goals;
	}

	public String getHow_willwork() {
		return how_willwork;
	}

	public void setHow_willwork(String how_willwork) {
		this.how_willwork = how_willwork;
	}

	public ArrayList<GameCourseListPojo> getCourseList() {
		return courseList;
	}

	public void setCourseList(ArrayList<GameCourseListPojo> courseList) {
		this.courseList = courseList;
	}

}
