/*
 * A Serializable bundle of everything one data load produces: status and session key, course
 * identifiers and ranks, key material, export links, and the lists of card details, bookmarks,
 * notebook entries, marks, access records, feedback, catalog entries and views. It has no Gson
 * annotations and no logic; producers fill it through setters and consumers read it back. Lists
 * stay null until set.
 */
package com.telvero.ml.pojo;

import com.telvero.ml.dbpojo.AddressSettingsPojo;
import com.telvero.ml.dbpojo.BookmarkPojo;
import com.telvero.ml.dbpojo.CardDetailsPojo;
import com.telvero.ml.dbpojo.CatalogItemPojo;
import com.telvero.ml.dbpojo.CourseCard;
import com.telvero.ml.dbpojo.ParcelableRecord;
import com.telvero.ml.dbpojo.PersonNamePojo;
import com.telvero.ml.dbpojo.ProfileRecordPojo;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.dbpojo.ScheduleRecordPojo;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if every non-null object it references,
 * including each element of every list, is itself Serializable; otherwise writeObject throws
 * NotSerializableException.
 */
public class DatabaseContentPojo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The two export strings default to "" while every other field defaults to null.
	 */
	private String export_url="";
	private String export_sizeurll="";
	/**
	 * sessionKey and status are public as well as having accessors, so code can bypass the getters
	 * and setters and change them directly.
	 */
	public String sessionKey;
	public String status;
	/**
	 * A capitalised field name; its setter assigns it without "this." because the parameter name
	 * differs by case.
	 */
	private String CourseExpirDateStatus;
	private List<CardDetailsPojo> itemDetailsList;
	private List<BookmarkPojo> bookmarkList;
	private List<CourseCard> notebookList;
	private List<PersonNamePojo> assesmarks;
	private List<ScheduleRecordPojo> courseAccessList;
	private List<CardFeedbackPojo> feedbackPojos;
	private List<CatalogItemPojo> coursedisplayList;
	private List<ParcelableRecord> itemViewList;

	private List<ProfileSummary>viewpojolist;
	/**
	 * The secret key and IV are kept as plain Strings with accessors; this class does not encode,
	 * decode or check them.
	 */
	private String mSecretKey;
	private String mIvValue;
	private String coursecode;
	private String courseid;
	private String completed_course;
	private String grouprank;
	private String officerank;
	/**
	 * Typed as List<Object>, so the compiler checks nothing about its elements and readers must
	 * cast each one.
	 */
	private List<Object> courseRealList;

	private List<ProfileRecordPojo> assnewlist;

	/**
	 * Declared with no initializer, so it is null until setAnalyticsPojo is called.
	 */
	private AnalyticsPojo analyticsPojo;
 	public AddressSettingsPojo getAudioVideoBooksPOJO() {
		return audioVideoBooksPOJO;
	}

	public void setAudioVideoBooksPOJO(AddressSettingsPojo audioVideoBooksPOJO) {
		this.audioVideoBooksPOJO = audioVideoBooksPOJO;
	}

	/**
	 * Declared after its own accessors, which Java permits; it is null until
	 * setAudioVideoBooksPOJO is called.
	 */
	private AddressSettingsPojo audioVideoBooksPOJO;

	public List<CardFeedbackPojo> getFeedbackPojos() {
		return feedbackPojos;
	}

	public void setFeedbackPojos(List<CardFeedbackPojo> feedbackPojos) {
		this.feedbackPojos = feedbackPojos;
	}

	public List<PersonNamePojo> getAssesmarks() {
		return assesmarks;
	}

	public void setAssesmarks(List<PersonNamePojo> assesmarks) {
		this.assesmarks = assesmarks;
	}

	public String getCoursecode() {
		return coursecode;
	}

	public void setCoursecode(String coursecode) {
		this.coursecode = coursecode;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCompleted_course() {
		return completed_course;
	}

	public void setCompleted_course(String completed_course) {
		this.completed_course = completed_course;
	}

	public String getmSecretKey() {
		return mSecretKey;
	}

	public void setmSecretKey(String mSecretKey) {
		this.mSecretKey = mSecretKey;
	}

	public String getmIvValue() {
		return mIvValue;
	}

	public void setmIvValue(String mIvValue) {
		this.mIvValue = mIvValue;
	}

	public String getGrouprank() {
		return grouprank;
	}

	public void setGrouprank(String grouprank) {
		this.grouprank = grouprank;
	}

	public String getOfficerank() {
		return officerank;
	}

	public void setOfficerank(String officerank) {
		this.officerank = officerank;
	}

	public String getCourseExpirDateStatus() {
		return CourseExpirDateStatus;
	}

	public void setCourseExpirDateStatus(String courseExpirDateStatus) {
		CourseExpirDateStatus = courseExpirDateStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getExport_url() {
		return export_url;
	}

	public void setExport_url(String export_url) {
		this.export_url = export_url;
	}

	public List<ProfileRecordPojo> getAssnewlist() {
		return assnewlist;
	}

	public void setAssnewlist(List<ProfileRecordPojo> assnewlist) {
		this.assnewlist = assnewlist;
	}

	public List<BookmarkPojo> getBookmarkList() {
		return bookmarkList;
	}

	public void setBookmarkList(List<BookmarkPojo> bookmarkList) {
		this.bookmarkList = bookmarkList;
	}

	public List<ScheduleRecordPojo> getCourseAccessList() {
		return courseAccessList;
	}

	public void setCourseAccessList(List<ScheduleRecordPojo> courseAccessList) {
		this.courseAccessList = courseAccessList;
	}

	public List<CatalogItemPojo> getCoursedisplayList() {
		return coursedisplayList;
	}

	public void setCoursedisplayList(List<CatalogItemPojo> coursedisplayList) {
		this.coursedisplayList = coursedisplayList;
	}

	/**
	 * Returns the raw List<Object> reference; casting its elements is left to the caller.
	 */
	public List<Object> getCourseRealList() {
		return courseRealList;
	}

	public void setCourseRealList(List<Object> courseRealList) {
		this.courseRealList = courseRealList;
	}

	public List<CardDetailsPojo> getItemDetailsList() {
		return itemDetailsList;
	}

	public void setItemDetailsList(List<CardDetailsPojo> itemDetailsList) {
		this.itemDetailsList = itemDetailsList;
	}

	public List<ParcelableRecord> getItemViewList() {
		return itemViewList;
	}

	public void setItemViewList(List<ParcelableRecord> itemViewList) {
		this.itemViewList = itemViewList;
	}


	public List<CourseCard> getNotebookList() {
		return notebookList;
	}

	public void setNotebookList(List<CourseCard> notebookList) {
		this.notebookList = notebookList;
	}

	public List<ProfileSummary> getViewpojolist() {
		return viewpojolist;
	}

	public void setViewpojolist(List<ProfileSummary> viewpojolist) {
		this.viewpojolist = viewpojolist;
	}

	/**
	 * Returns "" rather than null when never set, matching export_url.
	 */
	public String getExport_sizeurll() {
		return export_sizeurll;
	}

	public void setExport_sizeurll(String export_sizeurll) {
		this.export_sizeurll = export_sizeurll;
	}

	public AnalyticsPojo getAnalyticsPojo() {
		return analyticsPojo;
	}

	public void setAnalyticsPojo(AnalyticsPojo analyticsPojo) {
		this.analyticsPojo = analyticsPojo;
	}
}
