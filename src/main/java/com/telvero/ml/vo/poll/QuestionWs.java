/*
 * Wraps the question list that the JSON holds under array_data; Gson builds each entry as a
 * QuestionModel.
 */
package com.telvero.ml.vo.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The questions of a poll.
 */
public class QuestionWs {
    /**
     * Null when the key is absent, and an empty list when the JSON holds an empty array.
     */
    @SerializedName("array_data")
    @Expose
    private List<QuestionModel> array_data;

    public List<QuestionModel> getArray_data() {
        return array_data;
    }

    public void setArray_data(List<QuestionModel> array_data) {
        this.array_data = array_data;
    }
}
