/*
 * Gson model of the summary object inside a request: four plain text fields, each null when
 * absent, serialized along with the request.
 */
package com.telvero.ml.vo.apporvalmanagernew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Summary of a travel or leave request: the reason (title), a highlighted type line, a
 * description and, for travel, the span from source to destination.
 */
public class Summary implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("highlight")
    @Expose
    private String highlight;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * span arrives as one ready-made string; source and destination are not separate fields here.
     */
    @SerializedName("span")
    @Expose
    private String span;

    public String getTitle() {
        return title;
    }

    public String getHighlight() {
        return highlight;
    }

    public String getDescription() {
        return description;
    }

    public String getSpan() {
        return span;
    }
}
