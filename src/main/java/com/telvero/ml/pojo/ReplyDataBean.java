/*
 * Holder for one reply to a comment. It keeps its own id, the parent comment id, the author's id,
 * name and image, the content, time and type, a like count and two int status fields. Unlike the
 * other holders it does not implement Serializable, so it cannot be put into an Intent or Bundle
 * as a Serializable. Counts are mixed: the like count is a String while the star count and like
 * status are ints.
 */
package com.telvero.ml.pojo;


/**
 * A reply to a forum comment, as stored in the comment-reply table.
 */
public class ReplyDataBean {
    private String reply_id;
    private String content;
    private String user_id;
    /**
     * This links the reply to its parent comment. Grouping replies under comments depends on this
     * value matching the comment's id.
     */
    private String comment_id;
    private String time;
    private String type;
    /**
     * The like count is text. Callers must parse it before incrementing it after a like.
     */
    private String noOfLikes;
    private String userImage;
    private String username;
    /**
     * Primitive ints default to 0 when unset, so 0 cannot be told apart from "not loaded".
     */
    private int starCount;
    /**
     * This is stored as an int flag. Its meaning per value is decided by the callers.
     */
    private int likeStatus;

    public String getReply_id() {
        return reply_id;
    }

    public void setReply_id(String reply_id) {
        this.reply_id = reply_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNoOfLikes() {
        return noOfLikes;
    }

    public void setNoOfLikes(String noOfLikes) {
        this.noOfLikes = noOfLikes;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }
}
