/*
 * Describes one profile field by its id, variable name, display text and two flag strings for
 * visibility and changeability. The class only stores what the setters pass in, and every field
 * starts as null.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class GetUserprofileDetails implements Serializable{
    private static final long serialVersionUID = 1L;
    private String field_id;
    private String field_variable;
    private String   field_display_text;
    /**
     * The visible and changeable flags are strings, not booleans, so any test of them is a string
     * comparison done by the caller; this class has no rule for which values count as true.
     */
    private String field_visible;
    private String field_changeable;

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public String getField_variable() {
        return field_variable;
    }

    public void setField_variable(String field_variable) {
        this.field_variable = field_variable;
    }

    public String getField_display_text() {
        return field_display_text;
    }

    public void setField_display_text(String field_display_text) {
        this.field_display_text = field_display_text;
    }

    public String getField_visible() {
        return field_visible;
    }

    public void setField_visible(String field_visible) {
        this.field_visible = field_visible;
    }

    public String getField_changeable() {
        return field_changeable;
    }

    public void setField_changeable(String field_changeable) {
        this.field_changeable = field_changeable;
    }
}
