/*
 * Pairs a title with a list of BrowseCoursePojo entries; the two-argument constructor fills both,
 * while the no-argument one leaves both null for later setters.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class BrowseCategoryPojo implements Serializable {

	private static final long serialVersionUID = -4747609326607152734L;
	private  String courseTitle;
	private ArrayList<BrowseCoursePojo> courseList;

	public BrowseCategoryPojo(String courseTitle, ArrayList<BrowseCoursePojo> courseList) {
		this.courseTitle = courseTitle;
		// Keeps the caller's list itself, so later changes to it show through getCourseList.
		this.courseList=courseList;
	}

	public BrowseCategoryPojo(){
	}

	public ArrayList<BrowseCoursePojo> getCourseList() {
		return courseList;
	}

	public void setCourseList(ArrayList<BrowseCoursePojo> courseList) {
		this.courseList = courseList;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}
		
		
}
