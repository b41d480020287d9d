/*
 * Serializable row for one question within a module. It holds the module name and id, the question
 * number, the question text and its explanation, all as Strings with plain accessors.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One question of a module in the course analytics (screen four) with its explanation.
 */
public class ScreenFourPojo implements Serializable {
    private String module;
    private String module_id;
    /**
     * The question number is text. Sorting rows by it as a String puts "10" before "2", so parse
     * it when numeric order matters.
     */
    private String ques_no;
    private String question;
    private String explanation;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getQues_no() {
        return ques_no;
    }

    public void setQues_no(String ques_no) {
        this.ques_no = ques_no;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }
}
