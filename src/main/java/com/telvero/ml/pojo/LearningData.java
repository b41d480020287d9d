/*
 * Holds the message text for one learning item, mapped from JSON keys through Gson, together with
 * in-memory answer state. ansColor, navigateNext and isAllAnsGiven lack @Expose, so a Gson
 * instance built with excludeFieldsWithoutExposeAnnotation skips them.
 */
package com.telvero.ml.pojo;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LearningData {
	@SerializedName("Message")
	@Expose
	private String message;

	@Expose
	@SerializedName("TargetMessage")
	private String targetMessage;

	@SerializedName("SOURCE")
	@Expose
	private String sOURCE;

	/**
	 * Whether to show options to user
	 */
	@Expose
	@SerializedName("addOptions")
	private boolean addOptions = true;

	/**
	 * Starts at 0 until setAnsColor is called; this class does not check what the int encodes.
	 */
	private int ansColor = 0;

	/**
	 * Whether to navigate to the next question
	 */
	private boolean navigateNext = true;

	/**
	 * Whether all answers have been given
	 */
	private boolean isAllAnsGiven = false;

	@Expose
	@SerializedName("userEnteredView")
	private transient List<View> userEnteredView;

	public boolean isAddOptions() {
		return addOptions;
	}

	public void setAddOptions(boolean addOptions) {
		this.addOptions = addOptions;
	}

	public int getAnsColor() {
		return ansColor;
	}

	public void setAnsColor(int ansColor) {
		this.ansColor = ansColor;
	}

	public boolean isNavigateNext() {
		return navigateNext;
	}

	public void setNavigateNext(boolean navigateNext) {
		this.navigateNext = navigateNext;
	}

	/**
	 * Gson uses this no-argument constructor when deserializing, so addOptions and navigateNext
	 * still start true and the view list is a fresh empty ArrayList rather than null; Gson only
	 * overwrites fields whose keys appear in the JSON.
	 */
	public LearningData() {
		super();
		userEnteredView = new ArrayList<View>();
		isAllAnsGiven = false;
	}

	public boolean isAllAnsGiven() {
		return isAllAnsGiven;
	}

	public void setAllAnsGiven(boolean isAllAnsGiven) {
		this.isAllAnsGiven = isAllAnsGiven;
	}

	public List<View> getUserEnteredView() {
		return userEnteredView;
	}

	public void setUserEnteredView(List<View> userEnteredView) {
		this.userEnteredView = userEnteredView;
	}

	public String getSOURCE() {
		return sOURCE;
	}

	public void setSOURCE(String sOURCE) {
		this.sOURCE = sOURCE;
	}

	public String getTargetMessage() {
		return targetMessage;
	}

	public void setTargetMessage(String targetMessage) {
		this.targetMessage = targetMessage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
