/*
 * Serializable wrapper that carries a list of NotesContent as one object. The list is stored and
 * returned by reference, so edits through either side are shared.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The notes of one course, handed from the notes list to NotesContentActvity.
 */
public class NotesContentDetails implements Serializable {
    private ArrayList<NotesContent> notesContents;

    public ArrayList<NotesContent> getNotesContents() {
        return notesContents;
    }

    public void setNotesContents(ArrayList<NotesContent> notesContents) {
        this.notesContents = notesContents;
    }
}
