/*
 * Holds one row's display data. pos, text, the two flags and points are fixed by the constructor,
 * and resId is the only field with a setter.
 */
package com.telvero.ml.pojo;

public class ProfilePointsPojo {
    private String points;
    private String text;
    private boolean isEditable;
    private boolean isClickable;
    private int pos;
    private int resId;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * The argument order differs from the field order: new ProfilePointsPojo(0, "label", false,
     * true, "120", 5) gives getPos() 0, getPoints() "120" and getResId() 5.
     */
    public ProfilePointsPojo(int pos, String text, boolean isEditable, boolean isClickable, String points, int resId) {
        this.text = text;
        this.isEditable = isEditable;
        this.isClickable = isClickable;
        this.points = points;
        this.pos = pos;
        this.resId = resId;
    }

    public int getPos() {
        return pos;
    }

    public String getText() {
        return text;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public String getPoints() {
        return points;
    }


}
