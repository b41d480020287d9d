/*
 * Holds the "bookmarks" array of the reply's data object as BookmarkPojo entries, the same type
 * CourseDatabase stores and reads in its bookmark table. The list stays null when the key is
 * missing.
 */
package com.telvero.ml.pojo.bookmarks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.dbpojo.BookmarkPojo;
import java.io.Serializable;
import java.util.List;

/**
 * The bookmarks of the user.
 */
public class Data implements Serializable {
    @SerializedName("bookmarks")
    @Expose
    private List<BookmarkPojo> bookmarks;

    public List<BookmarkPojo> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<BookmarkPojo> bookmarks) {
        this.bookmarks = bookmarks;
    }
}
