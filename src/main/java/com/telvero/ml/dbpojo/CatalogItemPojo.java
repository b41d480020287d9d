/*
 * Carries one catalog entry as plain mutable fields, with no logic beyond getters and setters. Ten
 * values can be given at once through the second constructor. The rest (note, source, cover,
 * thumbnail and file links, keywords, summary, rating, and book-style data such as author, ISBN,
 * edition and publisher) are only ever set one by one. The no-argument constructor lets a parser
 * build an empty object and fill it field by field, so any field it never reaches keeps its Java
 * default: null for text, 0 for the numbers.
 */
package com.telvero.ml.dbpojo;

/**
 * Course display row of mlearning_course_display as the course JSON fills it.
 */
public class CatalogItemPojo {
    /**
     * Kept as free text; the class never checks it against a fixed set of values.
     */
    private String type;
    private int cId;
    private String code;
    private String courseTitle;
    /**
     * A string rather than a date type, so its format is whatever the source supplies and any
     * comparison must parse it first.
     */
    private String deadline;
    /**
     * A double, unlike the int counts beside it, so a fractional average such as 4.5 is kept
     * exactly; the text field rating is separate and is never derived from this.
     */
    private double average;
    /**
     * Count fields are primitives, so a value that was never set reads 0, the same as a real zero.
     */
    private int totalUser;
    private int reviews;
    private String courseImage;
    private String moreInfo;
    /**
     * From here down no constructor takes these fields; they start null (or 0 for completedUsers)
     * until their setter runs.
     */
    private String note;
    private String sourceUrl;
    private String sourceName;
    /**
     * The only count outside the ten-value constructor, so an object built by it always starts
     * this at 0.
     */
    private int completedUsers;
    private String coverUrl;
    private String thumbUrl;
    private String fileUrl;
    private String keywords;
    private String summary;
    private String rating;
    private String language;
    private String genre;
    private String format;
    private String title;
    private String subtitle;
    private String author;
    /**
     * Held as text, so leading zeros or letters are kept exactly as given.
     */
    private String isbn;
    private String edition;
    private String publisher;

    /**
     * Used when the object is filled by setters alone; every field starts at its default.
     */
    public CatalogItemPojo() {
    }

    /**
     * Sets the ten listing values and leaves the later fields for setters; arguments are stored as
     * given, with no null or range check.
     */
    public CatalogItemPojo(String type, int cId, String code, String courseTitle, String deadline, double average, int totalUser, int reviews, String courseImage, String moreInfo) {
        this.type = type;
        this.cId = cId;
        this.code = code;
        this.courseTitle = courseTitle;
        this.deadline = deadline;
        this.average = average;
        this.totalUser = totalUser;
        this.reviews = reviews;
        this.courseImage = courseImage;
        this.moreInfo = moreInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCId() {
        return cId;
    }

    public void setCId(int cId) {
        this.cId = cId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public int getTotalUser() {
        return totalUser;
    }

    public void setTotalUser(int totalUser) {
        this.totalUser = totalUser;
    }

    public int getReviews() {
        return reviews;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getCompletedUsers() {
        return completedUsers;
    }

    public void setCompletedUsers(int completedUsers) {
        this.completedUsers = completedUsers;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
}
