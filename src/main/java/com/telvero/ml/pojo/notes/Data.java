/*
 * Holds the "notes" array of the notes reply as CourseCard entries, the type
 * CourseDatabase.insertNotes stores. The list is null when the key is missing.
 */
package com.telvero.ml.pojo.notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.dbpojo.CourseCard;
import java.io.Serializable;
import java.util.List;

/**
 * The notes of the user.
 */
public class Data implements Serializable {
    @SerializedName("notes")
    @Expose
    private List<CourseCard> notes;

    public List<CourseCard> getNotes() {
        return notes;
    }

    public void setNotes(List<CourseCard> notes) {
        this.notes = notes;
    }
}
