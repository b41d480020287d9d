/*
 * An Android Parcelable record of twelve string fields describing one item tied to a course, so it
 * can travel between components in an Intent or Bundle. Data goes out through writeToParcel and
 * comes back through the Parcel constructor, which CREATOR calls. Those two methods share one hard
 * rule: they must write and read the same fields in the same order. The accessors beyond that are
 * plain getters and setters with no validation.
 */
package com.telvero.ml.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SnippetDetailsPojo implements Parcelable
{
	private static final long serialVersionUID = 8249342109502697266L;
	private String courseid;
	private String snippetId;
	private String orderid;
	private String date;
	private String documentpath;
	private String coursecode;
	private String coursetitle;
	/**
	 * The zip and unzip sizes are held as strings, so a caller must parse them before doing
	 * arithmetic or comparing them as numbers.
	 */
	private String snippet_ZipFileSize;
	private String snippet_UnzipFileSize;
	private String like_status;
	private String htmlLink;
	private String keywords;

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * The no-arg constructor leaves every field null, for building an instance step by step
	 * through setters.
	 */
	public SnippetDetailsPojo()
	{

	}
	/**
	 * Reads the twelve strings in exactly the order writeToParcel writes them; a Parcel is
	 * positional, so adding, removing or reordering a field on only one side shifts every later
	 * value into the wrong field, for example swapping htmlLink and keywords.
	 */
	public SnippetDetailsPojo(Parcel in)
	{
		courseid = in.readString();
		snippetId = in.readString();
		orderid = in.readString();
		date = in.readString();
		documentpath = in.readString();
		coursecode = in.readString();
		coursetitle = in.readString();
		snippet_ZipFileSize = in.readString();
		snippet_UnzipFileSize = in.readString();
		like_status = in.readString();
		htmlLink = in.readString();
		keywords = in.readString();
	}

	public String getSnippet_ZipFileSize() {
		return snippet_ZipFileSize;
	}

	public void setSnippet_ZipFileSize(String snippet_ZipFileSize) {
		this.snippet_ZipFileSize = snippet_ZipFileSize;
	}

	public String getSnippet_UnzipFileSize() {
		return snippet_UnzipFileSize;
	}

	public void setSnippet_UnzipFileSize(String snippet_UnzipFileSize) {
		this.snippet_UnzipFileSize = snippet_UnzipFileSize;
	}

	public String getCoursecode() {
		return coursecode;
	}
	public void setCoursecode(String coursecode) {
		this.coursecode = coursecode;
	}
	public String getCoursetitle() {
		return coursetitle;
	}
	public void setCoursetitle(String coursetitle) {
		this.coursetitle = coursetitle;
	}
	public String getCourseid() {
		return courseid;
	}
	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}
	public String getSnippetId() {
		return snippetId;
	}
	public void setSnippetId(String snippetId) {
		this.snippetId = snippetId;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDocumentpath() {
		return documentpath;
	}
	public void setDocumentpath(String documentpath) {
		this.documentpath = documentpath;
	}
	/**
	 * Android finds this static field by its name, CREATOR, when rebuilding objects;
	 * createFromParcel delegates to the Parcel constructor, and newArray returns an array whose
	 * slots are all null.
	 */
	public static final Parcelable.Creator<SnippetDetailsPojo> CREATOR = new Parcelable.Creator<SnippetDetailsPojo>()
	{
		public SnippetDetailsPojo createFromParcel(Parcel in)
		{
			return new SnippetDetailsPojo(in);
		}

		public SnippetDetailsPojo[] newArray(int size)
		{
			return new SnippetDetailsPojo[size];
		}
	};
	/**
	 * Returns 0 because only strings are written, with no file descriptors that would need the
	 * CONTENTS_FILE_DESCRIPTOR flag.
	 */
	public int describeContents()
	{
		return 0;
	}
	/**
	 * The flags argument is ignored; null fields are written as null and read back as null by
	 * readString.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(courseid);
		dest.writeString(snippetId);
		dest.writeString(orderid);
		dest.writeString(date);
		dest.writeString(documentpath);
		dest.writeString(coursecode);
		dest.writeString(coursetitle);
		dest.writeString(snippet_ZipFileSize);
		dest.writeString(snippet_UnzipFileSize);
		dest.writeString(like_status);
		dest.writeString(htmlLink);
		dest.writeString(keywords);
	}

	public String getLike_status() {
		return like_status;
	}

	public void setLike_status(String like_status) {
		this.like_status = like_status;
	}

	public String getHtmlLink() {
		return htmlLink;
	}

	public void setHtmlLink(String htmlLink) {
		this.htmlLink = htmlLink;
	}
}
