/*
 * Gson binds the reply's "status" and "data" keys to these fields. A key missing from the JSON
 * leaves its field null, so callers check getStatus() and getData() before reaching the bookmark
 * list.
 */
package com.telvero.ml.pojo.bookmarks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Gson model of the bookmarks response: a status flag and the bookmarks.
 */
public class BookmarksData implements Serializable {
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
