/*
 * Gson binds "status" and "data" of the notes reply. status is a boxed Boolean, so an absent key
 * is null rather than false, and data is null likewise.
 */
package com.telvero.ml.pojo.notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Gson model of the notes response: a status flag and the notes.
 */
public class NotesData implements Serializable {
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("data")
    @Expose
    private Data data;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
