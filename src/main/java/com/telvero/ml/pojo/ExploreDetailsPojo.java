/*
 * Stores a name, code and image string for one entry, each starting as "" so getters return an
 * empty string rather than null until set; LeaderBoardDetails and LeaderBoardGroupPojo keep lists
 * of it as their vehiclelist.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class ExploreDetailsPojo implements Serializable{
	private static final long serialVersionUID = 1l;
	private String explore_name="";
	private String explore_code="";
	private String explore_image="";

	public String getExplore_name() {
		return explore_name;
	}
	public void setExplore_name(String explore_name) {
		this.explore_name = explore_name;
	}
	public String getExplore_code() {
		return explore_code;
	}
	public void setExplore_code(String explore_code) {
		this.explore_code = explore_code;
	}
	public String getExplore_image() {
		return explore_image;
	}
	public void setExplore_image(String explore_image) {
		this.explore_image = explore_image;
	}
	
}
