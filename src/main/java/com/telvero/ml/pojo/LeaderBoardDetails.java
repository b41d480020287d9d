/*
 * Bundles four lists: users, courses, departments and a vehiclelist of ExploreDetailsPojo. No list
 * is created here, so each getter returns null until its setter is called, and each setter keeps
 * the caller's list instead of copying it. Because the class is Serializable, writing it out with
 * Java serialization also requires every element type in these lists to be Serializable;
 * ExploreDetailsPojo is.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaderBoardDetails implements Serializable{
	private static final long serialVersionUID = 1l;
	private ArrayList<LeaderBoardPojo>leaderBoardUsers;
    private ArrayList<LeaderBoardCourseList>leaderBoardCourses;
	private ArrayList<LeaderBoardDepartment> leaderboardDepartment;
	private ArrayList<ExploreDetailsPojo> vehiclelist;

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
	public ArrayList<LeaderBoardDepartment> getLeaderboardDepartment() {
		return leaderboardDepartment;
	}
	public void setLeaderboardDepartment(
			ArrayList<LeaderBoardDepartment> leaderboardDepartment) {
		this.leaderboardDepartment = leaderboardDepartment;
	}
	public ArrayList<ExploreDetailsPojo> getVehiclelist() {
		return vehiclelist;
	}
	public void setVehiclelist(ArrayList<ExploreDetailsPojo> vehiclelist) {
		this.vehiclelist = vehiclelist;
	}
	
}
