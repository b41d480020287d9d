/*
 * The paged payload of a completed-courses response as Gson reads it, holding the current page
 * number, total pages, items on this page, the total completed count and that page's list entries.
 */
package com.telvero.ml.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    /**
     * The three paging values are boxed Integers, so each is null when its key is missing from the
     * JSON rather than 0.
     */
    @SerializedName("current_page")
    @Expose
    private Integer currentPage;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("current_page_items")
    @Expose
    private Integer currentPageItems;
    /**
     * Starts as an empty ArrayList, so if the key is absent the getter returns an empty list
     * rather than null; when the key is present Gson replaces it with the parsed list.
     */
    @SerializedName("completed_courses_list")
    @Expose
    private List<CompletedCoursesList> completedCoursesList = new ArrayList<CompletedCoursesList>();

    public List<CompletedCoursesList> getCompletedCoursesList() {
        return completedCoursesList;
    }

    public void setCompletedCoursesList(List<CompletedCoursesList> completedCoursesList) {
        this.completedCoursesList = completedCoursesList;
    }

    /**
     * Unlike the paging counters this total is a String, so a JSON number such as 12 is kept as
     * the text "12".
     */
    @SerializedName("total_completed_courses")
    @Expose
    private String totalCompletedCourses;

    public String getTotalCompletedCourses() {
        return totalCompletedCourses;
    }

    public void setTotalCompletedCourses(String totalCompletedCourses) {
        this.totalCompletedCourses = totalCompletedCourses;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(Integer totalPages) {
        this.totalPages = totalPages;
    }

    public Integer getCurrentPageItems() {
        return currentPageItems;
    }

    public void setCurrentPageItems(Integer currentPageItems) {
        this.currentPageItems = currentPageItems;
    }

}
