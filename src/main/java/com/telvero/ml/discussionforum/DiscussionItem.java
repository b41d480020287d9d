/*
 * Plain mutable holder for one discussion entry: text fields such as title, summary, description,
 * author, date, location and category, link fields for image, content and file, and like and reply
 * counts. Each value is written by its setter and read back by its getter with no checks or
 * derived values, so unset strings stay null and unset counts stay 0.
 */
package com.telvero.ml.discussionforum;

public final class DiscussionItem {
    private String imageUrl;
    private String title;
    private String summary;
    private String date;
    private String author;
    private String contentUrl;
    private String fileUrl;
    private String category;
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getCategory() {
        return category;
    }

    private String location;
    /**
     * Counts start at 0 and take any int a setter passes, including negatives.
     */
    private int likeCount;
    private int replyCount;

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
