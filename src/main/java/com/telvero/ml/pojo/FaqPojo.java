/*
 * Serializable pair of Strings for one help entry, with plain accessors. Fields not set stay null.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One question and its answer of the help screen.
 */
public class FaqPojo implements Serializable {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
