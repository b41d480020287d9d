/*
 * Holds one question with its six option slots, their per-option scores and feedback, the summary
 * counts and the answer given, all as mutable fields with only the default constructor. Nearly
 * everything is a String, including ids, scores and counts, so any numeric use needs parsing
 * first. Only the two percentage fields are primitive ints. Nothing links the fields: counts,
 * percentages and the secured score are never derived here from the options, so whoever fills the
 * object must keep them consistent.
 */
package com.telvero.ml.dbpojo;

/**
 * Assessment question row of mlearning_assesments_new, with the answer given.
 */
public class ProfileRecordPojo {
    private String courseId;
    private String moduleId;
    private String cardId;
    private String answerType;
    /**
     * Options, scores and feedback each come in six fixed slots matched only by their number.
     * There is no list, so a seventh option would need new fields and accessors, and slots never
     * set stay null.
     */
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private String option5;
    private String option6;
    /**
     * Per-option scores are text, so a total means parsing each slot and handling null for the
     * empty ones.
     */
    private String score1;
    private String score2;
    private String score3;
    private String score4;
    private String score5;
    private String score6;
    private String feedback1;
    private String feedback2;
    private String feedback3;
    private String feedback4;
    private String feedback5;
    private String feedback6;
    /**
     * The only image-size field belongs to option 2; no other slot has one.
     */
    private String option2ImageSize;
    private String assessmentDescription;
    /**
     * Right and wrong counts are text while their percentages below are ints, so the two kinds are
     * kept separately and never converted here.
     */
    private String rightCount;
    private String wrongCount;
    /**
     * Primitive ints start at 0, so an object never given percentages shows 0 right and 0 wrong
     * rather than unknown. They also hold whole numbers only, so a share such as one of three must
     * be reduced to 33 before storing.
     */
    private int rightCountPercentage;
    private int wrongCountPercentage;
    private String question;
    /**
     * Text; nothing here compares it with optionSelected, so judging an answer right or wrong
     * happens elsewhere.
     */
    private String rightOption;
    /**
     * Free text; the class gives it no fixed set of values.
     */
    private String assessmentScoreType;
    /**
     * A count stored as a string, so it must be parsed before it can limit which of the six slots
     * are used.
     */
    private String totalOptionCount;
    /**
     * Three feedback texts by overall outcome, separate from the six per-option ones; which one is
     * shown is not chosen here.
     */
    private String correctAnswerFeedback;
    private String partialCorrectAnswerFeedback;
    private String wrongAnswerFeedback;
    /**
     * The answer-side fields are filled separately from the question fields, so an object holding
     * only a question has them null.
     */
    private String scoreSecured;
    private String optionSelected;
    /**
     * Text, with no date format enforced here.
     */
    private String dateTime;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public String getOption5() {
        return option5;
    }

    public void setOption5(String option5) {
        this.option5 = option5;
    }

    public String getOption6() {
        return option6;
    }

    public void setOption6(String option6) {
        this.option6 = option6;
    }

    public String getScore1() {
        return score1;
    }

    public void setScore1(String score1) {
        this.score1 = score1;
    }

    public String getScore2() {
        return score2;
    }

    public void setScore2(String score2) {
        this.score2 = score2;
    }

    public String getScore3() {
        return score3;
    }

    public void setScore3(String score3) {
        this.score3 = score3;
    }

    public String getScore4() {
        return score4;
    }

    public void setScore4(String score4) {
        this.score4 = score4;
    }

    public String getScore5() {
        return score5;
    }

    public void setScore5(String score5) {
        this.score5 = score5;
    }

    public String getScore6() {
        return score6;
    }

    public void setScore6(String score6) {
        this.score6 = score6;
    }

    public String getFeedback1() {
        return feedback1;
    }

    public void setFeedback1(String feedback1) {
        this.feedback1 = feedback1;
    }

    public String getFeedback2() {
        return feedback2;
    }

    public void setFeedback2(String feedback2) {
        this.feedback2 = feedback2;
    }

    public String getFeedback3() {
        return feedback3;
    }

    public void setFeedback3(String feedback3) {
        this.feedback3 = feedback3;
    }

    public String getFeedback4() {
        return feedback4;
    }

    public void setFeedback4(String feedback4) {
        this.feedback4 = feedback4;
    }

    public String getFeedback5() {
        return feedback5;
    }

    public void setFeedback5(String feedback5) {
        this.feedback5 = feedback5;
    }

    public String getFeedback6() {
        return feedback6;
    }

    public void setFeedback6(String feedback6) {
        this.feedback6 = feedback6;
    }

    public String getOption2ImageSize() {
        return option2ImageSize;
    }

    public void setOption2ImageSize(String option2ImageSize) {
        this.option2ImageSize = option2ImageSize;
    }

    public String getAssessmentDescription() {
        return assessmentDescription;
    }

    public void setAssessmentDescription(String assessmentDescription) {
        this.assessmentDescription = assessmentDescription;
    }

    public String getRightCount() {
        return rightCount;
    }

    public void setRightCount(String rightCount) {
        this.rightCount = rightCount;
    }

    public String getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(String wrongCount) {
        this.wrongCount = wrongCount;
    }

    public int getRightCountPercentage() {
        return rightCountPercentage;
    }

    public void setRightCountPercentage(int rightCountPercentage) {
        this.rightCountPercentage = rightCountPercentage;
    }

    public int getWrongCountPercentage() {
        return wrongCountPercentage;
    }

    public void setWrongCountPercentage(int wrongCountPercentage) {
        this.wrongCountPercentage = wrongCountPercentage;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getRightOption() {
        return rightOption;
    }

    public void setRightOption(String rightOption) {
        this.rightOption = rightOption;
    }

    public String getAssessmentScoreType() {
        return assessmentScoreType;
    }

    public void setAssessmentScoreType(String assessmentScoreType) {
        this.assessmentScoreType = assessmentScoreType;
    }

    public String getTotalOptionCount() {
        return totalOptionCount;
    }

    public void setTotalOptionCount(String totalOptionCount) {
        this.totalOptionCount = totalOptionCount;
    }

    public String getCorrectAnswerFeedback() {
        return correctAnswerFeedback;
    }

    public void setCorrectAnswerFeedback(String correctAnswerFeedback) {
        this.correctAnswerFeedback = correctAnswerFeedback;
    }

    public String getPartialCorrectAnswerFeedback() {
        return partialCorrectAnswerFeedback;
    }

    public void setPartialCorrectAnswerFeedback(String partialCorrectAnswerFeedback) {
        this.partialCorrectAnswerFeedback = partialCorrectAnswerFeedback;
    }

    public String getWrongAnswerFeedback() {
        return wrongAnswerFeedback;
    }

    public void setWrongAnswerFeedback(String wrongAnswerFeedback) {
        this.wrongAnswerFeedback = wrongAnswerFeedback;
    }

    public String getScoreSecured() {
        return scoreSecured;
    }

    public void setScoreSecured(String scoreSecured) {
        this.scoreSecured = scoreSecured;
    }

    public String getOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(String optionSelected) {
        this.optionSelected = optionSelected;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
