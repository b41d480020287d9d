/*
 * Describes one note tied to a course, a module and a card. The three ids are ints, and the code,
 * note text, titles, Note_id and both dates are strings. No field is initialized, so the ids read
 * 0 and the strings read null until set.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class NotesContent implements Serializable{
	private static final long serialVersionUID = 1l;
	
	private int courseid;
    private int moduleid;
    private int cardid;
    private String coursecode;
    private String notes;
    private String Card_title;
    private String Note_id;
    /**
     * Both dates are held as unparsed strings that this class neither checks nor compares, so
     * ordering notes by date is left to the caller.
     */
    private String creationdate;
    private String updationdate;
    private String Notes_title;
    
	public int getCourseid() {
		return courseid;
	}
	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}
	public int getModuleid() {
		return moduleid;
	}
	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}
	public int getCardid() {
		return cardid;
	}
	public void setCardid(int cardid) {
		this.cardid = cardid;
	}
	public String getCoursecode() {
		return coursecode;
	}
	public void setCoursecode(String coursecode) {
		this.coursecode = coursecode;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getCard_title() {
		return Card_title;
	}
	public void setCard_title(String card_title) {
		Card_title = card_title;
	}
	public String getNote_id() {
		return Note_id;
	}
	public void setNote_id(String note_id) {
		Note_id = note_id;
	}
	public String getNotes_title() {
		return Notes_title;
	}
	/**
	 * The parameter has the same name as the field, so this. is required; without it the
	 * assignment would set the parameter to itself and leave Notes_title unchanged.
	 */
	public void setNotes_title(String Notes_title) {
		this.Notes_title = Notes_title;
	}
	public String getCreationdate() {
		return creationdate;
	}
	public void setCreationdate(String creationdate) {
		this.creationdate = creationdate;
	}
	public String getUpdationdate() {
		return updationdate;
	}
	public void setUpdationdate(String updationdate) {
		this.updationdate = updationdate;
	}

}
