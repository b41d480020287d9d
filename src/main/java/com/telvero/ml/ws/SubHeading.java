/*
 * Holds one subheading from JSON: its text, a valueIndex and the id read from _id, with plain
 * accessors. valueIndex is a boxed Integer, so it is null when the key is absent and must be
 * checked before it is used as an int.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubHeading {
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("valueIndex")
    @Expose
    private Integer valueIndex;
    @SerializedName("_id")
    @Expose
    private String id;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getValueIndex() {
        return valueIndex;
    }

    public void setValueIndex(Integer valueIndex) {
        this.valueIndex = valueIndex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
