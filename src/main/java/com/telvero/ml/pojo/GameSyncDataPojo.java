/*
 * Carries a game's course id, points, status, sync status and threshold values, all as strings
 * with no initial value, so each getter yields null until set. The class only stores what it is
 * given and does not work out gam_below_threshold from the other fields.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class GameSyncDataPojo implements Serializable {
	private static final long serialVersionUID = 1l;

	private String game_courseid;
	/**
	 * Points and both threshold fields are text, so comparing points against game_threshold needs
	 * parsing first; as strings, "100" sorts before "20".
	 */
	private String game_points;
	private String game_status;
	private String game_sync_status;
	private String game_threshold;
	private String gam_below_threshold;

	public String getGame_courseid() {
		return game_courseid;
	}

	public void setGame_courseid(String game_courseid) {
		this.game_courseid = game_courseid;
	}

	public String getGame_points() {
		return game_points;
	}

	public void setGame_points(String game_points) {
		this.game_points = game_points;
	}

	public String getGame_status() {
		return game_status;
	}

	public void setGame_status(String game_status) {
		this.game_status = game_status;
	}

	public String getGame_sync_status() {
		return game_sync_status;
	}

	public void setGame_sync_status(String game_sync_status) {
		this.game_sync_status = game_sync_status;
	}

	public String getGame_threshold() {
		return game_threshold;
	}

	public void setGame_threshold(String game_threshold) {
		this.game_threshold = game_threshold;
	}

	public String getGam_below_threshold() {
		return gam_below_threshold;
	}

	public void setGam_below_threshold(String gam_below_threshold) {
		this.gam_below_threshold = gam_below_threshold;
	}

}
