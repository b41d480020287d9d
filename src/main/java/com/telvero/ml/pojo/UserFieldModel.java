/*
 * A serializable holder for one option of a choice field: its label text and whether it is chosen.
 * Both start unset (null text, false) until the setters run.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One selectable option of a multi-choice profile field.
 */
public class UserFieldModel implements Serializable {
    private String text;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
