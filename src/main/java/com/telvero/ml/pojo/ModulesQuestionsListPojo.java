/*
 * Stores Question, Answer and RightAnswer as strings; the setters assign the capitalised fields
 * without this. because their lowercase parameters do not shadow them.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

public class ModulesQuestionsListPojo implements Serializable {
	private static final long serialVersionUID = -4104943070270383843L;
	private String Question;
	private String Answer;
	private String RightAnswer;

	public String getQuestion() {
		return Question;
	}

	public void setQuestion(String question) {
		Question = question;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public String getRightAnswer() {
		return RightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		RightAnswer = rightAnswer;
	}

}
