/*
 * Holds the same kinds of lists as LeaderBoardDetails plus a second LeaderBoardDepartment list,
 * through plain getters and setters. No list is created up front, so each getter returns null
 * until set, and setters store the caller's reference.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaderBoardGroupPojo implements Serializable {
	private static final long serialVersionUID = 1l;
	/**
	 * departmentList and leaderboardDepartment share a type but are independent fields with
	 * separate accessors, so setting one leaves the other unchanged.
	 */
	private ArrayList<LeaderBoardDepartment> departmentList;


	private ArrayList<LeaderBoardPojo> leaderBoardUsers;
	private ArrayList<LeaderBoardCourseList> leaderBoardCourses;
	/**
	 * Unlike the other fields, vehiclelist has no private modifier, so classes in this package can
	 * read or replace it directly without calling setVehiclelist.
	 */
	ArrayList<ExploreDetailsPojo> vehiclelist;
	private ArrayList<LeaderBoardDepartment> leaderboardDepartment;

	public ArrayList<ExploreDetailsPojo> getVehiclelist() {
		return vehiclelist;
	}

	public void setVehiclelist(ArrayList<ExploreDetailsPojo> vehiclelist) {
		this.vehiclelist = vehiclelist;
	}

	public ArrayList<LeaderBoardDepartment> getLeaderboardDepartment() {
		return leaderboardDepartment;
	}

	public void setLeaderboardDepartment(
			ArrayList<LeaderBoardDepartment> leaderboardDepartment) {
		this.leaderboardDepartment = leaderboardDepartment;
	}

	public ArrayList<LeaderBoardPojo> getLeaderBoardUsers() {
		return leaderBoardUsers;
	}

	public void setLeaderBoardUsers(ArrayList<LeaderBoardPojo> leaderBoardUsers) {
		this.leaderBoardUsers = leaderBoardUsers;
	}

	public ArrayList<LeaderBoardCourseList> getLeaderBoardCourses() {
		return leaderBoardCourses;
	}

	public void setLeaderBoardCourses(
			ArrayList<LeaderBoardCourseList> leaderBoardCourses) {
		this.leaderBoardCourses = leaderBoardCourses;
	}

	public ArrayList<LeaderBoardDepartment> getDepartmentList() {
		return departmentList;
	}

	public void setDepartmentList(ArrayList<LeaderBoardDepartment> departmentList) {
		this.departmentList = departmentList;
	}
	
}
