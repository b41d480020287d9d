/*
 * Serializable holder for one download's id, target file path, label and list position, so it can
 * travel as an intent extra; the label can be set but not read.
 */
package com.telvero.ml.services;

import java.io.Serializable;

public class DownloadItem implements Serializable {
	/**
	 * DownloadingService uses the id both as the task-table key and as the URL it fetches.
	 */
	private String id, filePath;
	private String label;
	private int position;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
