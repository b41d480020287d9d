/*
 * Holds four string values for one peer, read and written only through plain getters and setters;
 * being Serializable lets it be carried in the peer list of AnalyticsPojo.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class AnalaticsPeerPojo implements Serializable {

	private static final long serialVersionUID = 1L;


	private String peer_time;

	public String getPeer_time() {
		return peer_time;
	}

	public void setPeer_time(String peer_time) {
		this.peer_time = peer_time;
	}

	public String getPeer_points() {
		return peer_points;
	}

	public void setPeer_points(String peer_points) {
		this.peer_points = peer_points;
	}

	/**
	 * Starts as "" rather than null, unlike the other three fields.
	 */
	private String peer_points = "";
	
	private String peer_id;

	public String getPeer_id() {
		return peer_id;
	}

	public void setPeer_id(String peer_id) {
		this.peer_id = peer_id;
	}

	public String getPeer_name() {
		return peer_name;
	}

	public void setPeer_name(String peer_name) {
		this.peer_name = peer_name;
	}

	private String peer_name;
}
