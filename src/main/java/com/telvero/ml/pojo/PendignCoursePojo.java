/*
 * Holds a Title, Icon and vehicletype string, each starting as "" so getters return no null unless
 * a setter is given one. It is Serializable with a fixed serialVersionUID.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class PendignCoursePojo implements Serializable {

	private static final long serialVersionUID = 6969286993705386098L;

	private String Title = "";
	private String Icon = "";
	
	private String vehicletype="";

	public String getVehicletype() {
		return vehicletype;
	}

	public void setVehicletype(String vehicletype) {
		this.vehicletype = vehicletype;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
}
