/*
 * Serializable pair of a menu title and an icon. The icon is held as an int resource id.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One entry of the card popup menu: its title and icon.
 */
public class PopupWindowPojo implements Serializable {
    private String mTitle;
    /**
     * This is an Android resource id. The default of 0 is not a valid resource, so set it before
     * the icon is loaded.
     */
    private int mImageResourseID;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getmImageResourseID() {
        return mImageResourseID;
    }

    public void setmImageResourseID(int mImageResourseID) {
        this.mImageResourseID = mImageResourseID;
    }
}
