/*
 * Carries one course's listing details, namely identifiers, title, teacher, counters, dates,
 * category fields and a nested list of ExploreCoursesPojo, as a serializable bean with plain
 * get/set pairs and no logic. Most text fields start as "", but course_status, course_duratation
 * and courseType start as null, and so does the explorecourses list. Callers reading any of these
 * must allow for null until the matching setter has run.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseDetail implements Serializable{
    /**
     * The same fixed 1L used in CourseDescriptionDetailPojo; changing it makes earlier serialized
     * forms of this class unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String id="";
    private String code="";
    private String title="";
    private String language="";
    private String teacher="";
    private String vote="";
    private String visits="";
    private String average="";
    private String course_image="";
    /**
     * Unlike the fields around them, these two have no initializer and read as null on a new
     * object.
     */
    private String course_status;
    private String course_duratation;
    private String course_image_full="";
    private String course_url="";
    private String recommended="";
    private String expiration_date="";
    private String date_diff="";
    private String course_category="";
    private String course_likes="";
    private String course_group_members="";
    private String module_count_out_of="";
    private String course_expire_date="";
    private String completed="";
    private String isdownloaded="";


    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    /**
     * Declared after its accessors and without an initializer, so getCourseType returns null until
     * setCourseType is called.
     */
    private String courseType;

    public String getIsdownloaded() {
        return isdownloaded;
    }

    public void setIsdownloaded(String isdownloaded) {
        this.isdownloaded = isdownloaded;
    }

    public String getModule_count_out_of() {
        return module_count_out_of;
    }

    public void setModule_count_out_of(String module_count_out_of) {
        this.module_count_out_of = module_count_out_of;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getCourse_category() {
        return course_category;
    }

    public void setCourse_category(String course_category) {
        this.course_category = course_category;
    }

    public String getCourse_likes() {
        return course_likes;
    }

    public void setCourse_likes(String course_likes) {
        this.course_likes = course_likes;
    }

    public String getCourse_group_members() {
        return course_group_members;
    }

    public void setCourse_group_members(String course_group_members) {
        this.course_group_members = course_group_members;
    }

    /**
     * Explicit no-argument constructor that does nothing extra, so every field keeps the default
     * given at its declaration.
     */
    public CourseDetail() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getVisits() {
        return visits;
    }

    public void setVisits(String visits) {
        this.visits = visits;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getCourse_image() {
        return course_image;
    }

    public void setCourse_image(String course_image) {
        this.course_image = course_image;
    }

    public String getCourse_url() {
        return course_url;
    }

    public void setCourse_url(String course_url) {
        this.course_url = course_url;
    }

    public String getRecommended() {
        return recommended;
    }

    public void setRecommended(String recommended) {
        this.recommended = recommended;
    }

    public String getCourse_status() {
        return course_status;
    }

    public void setCourse_status(String course_status) {
        this.course_status = course_status;
    }

    public String getCourse_duratation() {
        return course_duratation;
    }

    public void setCourse_duratation(String course_duratation) {
        this.course_duratation = course_duratation;
    }

    public String getCategory_name() {
        return Category_name;
    }

    public void setCategory_name(String category_name) {
        Category_name = category_name;
    }

    public String getCategory_image() {
        return Category_image;
    }

    public void setCategory_image(String category_image) {
        Category_image = category_image;
    }

    public String getCategory_course() {
        return Category_course;
    }

    public void setCategory_course(String category_course) {
        Category_course = category_course;
    }

    /**
     * These fields start with a capital letter, but their accessors are named getCategory_name and
     * so on, so the JavaBeans property names begin with a lower-case c.
     */
    private String Category_name="";
    private String Category_image="";
    private String Category_course="";

    public String getCourse_count() {
        return course_count;
    }

    public void setCourse_count(String course_count) {
        this.course_count = course_count;
    }

    private String course_count="";



    /**
     * Returns the stored list, not a copy; it is null until setExplorecourses receives a list, and
     * changes made through the result show up in this object.
     */
    public ArrayList<ExploreCoursesPojo> getExplorecourses() {
        return explorecourses;
    }

    public void setExplorecourses(ArrayList<ExploreCoursesPojo> explorecourses) {
        this.explorecourses = explorecourses;
    }

    /**
     * Package-private, unlike every other field here, so classes in com.telvero.ml.pojo can read
     * or replace it without going through the accessors.
     */
    ArrayList<ExploreCoursesPojo> explorecourses;

    public String getCourse_rating() {
        return Course_rating;
    }

    /**
     * Writes Course_rating, the capitalised field; the parameter's lower-case name is what lets
     * the assignment leave out this.
     */
    public void setCourse_rating(String course_rating) {
        Course_rating = course_rating;
    }

    private String Course_rating="";

    public String getCourse_image_full() {
        return course_image_full;
    }

    public void setCourse_image_full(String course_image_full) {
        this.course_image_full = course_image_full;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getCourse_expire_date() {
        return course_expire_date;
    }

    public void setCourse_expire_date(String course_expire_date) {
        this.course_expire_date = course_expire_date;
    }

    public String getDate_diff() {
        return date_diff;
    }

    public void setDate_diff(String date_diff) {
        this.date_diff = date_diff;
    }

}
