/*
 * Maps one poll question and up to four answers from JSON keys that use underscores. The field
 * names keep those keys as written, so the getters and setters carry the underscores too. Each
 * answer is a separate field rather than a list, so an extra answer key in the JSON has no field
 * and Gson ignores it.
 */
package com.telvero.ml.vo.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A poll question with its answers.
 */
public class QuestionModel {
    @SerializedName("question")
    @Expose
    private String question;
    /**
     * Any answer key missing from the JSON leaves its field null; for example, a question with two
     * answers has answer_three and answer_four null.
     */
    @SerializedName("answer_one")
    @Expose
    private String answer_one;
    @SerializedName("answer_two")
    @Expose
    private String answer_two;
    @SerializedName("answer_three")
    @Expose
    private String answer_three;
    @SerializedName("answer_four")
    @Expose
    private String answer_four;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer_one() {
        return answer_one;
    }

    public void setAnswer_one(String answer_one) {
        this.answer_one = answer_one;
    }

    public String getAnswer_two() {
        return answer_two;
    }

    public void setAnswer_two(String answer_two) {
        this.answer_two = answer_two;
    }

    public String getAnswer_three() {
        return answer_three;
    }

    public void setAnswer_three(String answer_three) {
        this.answer_three = answer_three;
    }

    public String getAnswer_four() {
        return answer_four;
    }

    public void setAnswer_four(String answer_four) {
        this.answer_four = answer_four;
    }
}
