/*
 * A grouped course listing: parentList holds group labels in display order, and childList maps a
 * label to the CourseDetailNew entries under it, alongside the status, session key and user name
 * of the response.
 */
package com.telvero.ml.pojo;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseList {

	/**
	 * These three Strings start as "" rather than null, so reading them before they are set yields
	 * an empty string.
	 */
	private String mStatus= "";
	private String mSessionKey = "";
	private String userfullname= "";
	/**
	 * Insertion order here gives the group order; the HashMap below keeps no order of its own.
	 */
	private ArrayList<String> parentList = new ArrayList<String>();
	/**
	 * Nothing links these keys to parentList; a caller that looks up childList by each parentList
	 * label must add both together, or get(label) returns null.
	 */
	private HashMap<String, ArrayList<CourseDetailNew>> childList = new HashMap<String, ArrayList<CourseDetailNew>>();

	public String getUserfullname() {
		return userfullname;
	}

	public void setUserfullname(String userfullname) {
		this.userfullname = userfullname;
	}

	public String getmStatus() {
		return mStatus;
	}

	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public String getmSessionKey() {
		return mSessionKey;
	}

	public void setmSessionKey(String mSessionKey) {
		this.mSessionKey = mSessionKey;
	}

	/**
	 * The live list is returned, so a caller's changes to it change this object.
	 */
	public ArrayList<String> getParentList() {
		return parentList;
	}

	public void setParentList(ArrayList<String> parentList) {
		this.parentList = parentList;
	}

	/**
	 * The map is also returned directly rather than copied, so adding or removing entries on the
	 * result alters this CourseList.
	 */
	public HashMap<String, ArrayList<CourseDetailNew>> getChildList() {
		return childList;
	}

	public void setChildList(
			HashMap<String, ArrayList<CourseDetailNew>> childList) {
		this.childList = childList;
	}
}
