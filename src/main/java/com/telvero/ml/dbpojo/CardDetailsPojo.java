/*
 * Holds one card's data in plain fields and checks or converts nothing, so every getter returns
 * exactly what was last stored. The constructor fills the twelve values that describe the item
 * itself. The five card-specific values (description, score, hint, level, attempts) can only be
 * filled afterwards through their setters. A freshly built object therefore has them at null or 0
 * until that second step runs.
 */
package com.telvero.ml.dbpojo;

/**
 * Card row of mlearning_c_lp_item_details: description holds card_type, score threshold_value, hint image_names, level swipeable and attempts min_time.
 */
public class CardDetailsPojo {
    private int cId;
    private int itemDetailsId;
    private String itemType;
    private String title;
    private String path;
    private int parentItemId;
    private int realCourseId;
    /**
     * Kept as text, not a number, so any parsing of the required time is left to whoever reads it.
     */
    private String timeReq;
    private int points;
    /**
     * The only boxed number among the constructor's values, so it alone can carry null for a
     * missing value; the primitive int fields would read 0 instead.
     */
    private Integer preAssessmentModule;
    private String successFeedback;
    private String wrongFeedback;
    /**
     * No constructor sets this, so it stays null until setDescription runs after construction.
     */
    private String description;
    /**
     * Primitive, so an unset score reads as 0, which cannot be told apart from a stored threshold
     * of 0.
     */
    private int score;
    private String hint;
    /**
     * Starts at 0 until setLevel runs; what each stored number means is decided by the code that
     * sets and reads it.
     */
    private int level;
    /**
     * Also 0 until setAttempts runs, the same as a real stored 0.
     */
    private int attempts;

    /**
     * Fills only the item values, storing the arguments as given with no null or range check. A
     * card built here needs setDescription, setScore, setHint, setLevel and setAttempts called
     * before its card fields hold data.
     */
    public CardDetailsPojo(int cId, int itemDetailsId, String itemType, String title, String path, int parentItemId, int realCourseId, String timeReq, int points, Integer preAssessmentModule, String successFeedback, String wrongFeedback) {
        this.cId = cId;
        this.itemDetailsId = itemDetailsId;
        this.itemType = itemType;
        this.title = title;
        this.path = path;
        this.parentItemId = parentItemId;
        this.realCourseId = realCourseId;
        this.timeReq = timeReq;
        this.points = points;
        this.preAssessmentModule = preAssessmentModule;
        this.successFeedback = successFeedback;
        this.wrongFeedback = wrongFeedback;
    }

    public int getCId() {
        return cId;
    }

    public void setCId(int cId) {
        this.cId = cId;
    }

    public int getItemDetailsId() {
        return itemDetailsId;
    }

    public void setItemDetailsId(int itemDetailsId) {
        this.itemDetailsId = itemDetailsId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(int parentItemId) {
        this.parentItemId = parentItemId;
    }

    public int getRealCourseId() {
        return realCourseId;
    }

    public void setRealCourseId(int realCourseId) {
        this.realCourseId = realCourseId;
    }

    public String getTimeReq() {
        return timeReq;
    }

    public void setTimeReq(String timeReq) {
        this.timeReq = timeReq;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Integer getPreAssessmentModule() {
        return preAssessmentModule;
    }

    public void setPreAssessmentModule(Integer preAssessmentModule) {
        this.preAssessmentModule = preAssessmentModule;
    }

    public String getSuccessFeedback() {
        return successFeedback;
    }

    public void setSuccessFeedback(String successFeedback) {
        this.successFeedback = successFeedback;
    }

    public String getWrongFeedback() {
        return wrongFeedback;
    }

    public void setWrongFeedback(String wrongFeedback) {
        this.wrongFeedback = wrongFeedback;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }
}
