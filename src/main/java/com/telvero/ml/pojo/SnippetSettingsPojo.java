/*
 * A Serializable settings record for one course: an id, a code, a name, start and end dates, start
 * and end times, and a snooze count. Every value passes straight through getters and setters with
 * no checks, so any parsing or range rule belongs to callers.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class SnippetSettingsPojo implements Serializable 
{
	private static final long serialVersionUID = -2966019520397375605L;
	/**
	 * CourseId, CourseCOde, CourseName, StartDate and EndDate begin with a capital letter, so
	 * their setters assign without "this." because the parameter names differ from the fields only
	 * by case.
	 */
	private int CourseId;
	private String CourseCOde;
	private String CourseName;
	private String StartDate;
	private String EndDate;
	
	/**
	 * The times are plain strings and snooze defaults to 0, and nothing relates them to the dates
	 * or checks their order.
	 */
	private String starttime;
	private String endtime;
	private int snooze;
	
	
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
	public int getCourseId() {
		return CourseId;
	}
	public void setCourseId(int courseId) {
		CourseId = courseId;
	}
	public String getCourseCOde() {
		return CourseCOde;
	}
	public void setCourseCOde(String courseCOde) {
		CourseCOde = courseCOde;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public String getStartDate() {
		return StartDate;
	}
	public void setStartDate(String startDate) {
		StartDate = startDate;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	
	
	
}
