/*
 * Holds one selectable option: a label and value that are fixed at construction and a selected
 * flag, which is the only field that can change afterwards.
 */
package com.telvero.ml.discussionforum;

import java.io.Serializable;

public class ChoiceItem implements Serializable{

    private String label, value;
    private boolean selected;

    /**
     * Argument order is label, then selected flag, then value.
     */
    public ChoiceItem(String label, boolean selected, String value){
        this.label = label;
        this.value = value;
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
