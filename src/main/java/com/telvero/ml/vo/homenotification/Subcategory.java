/*
 * Gson builds one of these for each entry of NotificationHome's subcategories list. It pairs a
 * category string with a list of sub-category name strings; the list keeps the reply's order and
 * is null when the key is absent.
 */
package com.telvero.ml.vo.homenotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A notification category with the names of its custom sub-categories.
 */
public class Subcategory {
    @SerializedName("notificationCategory")
    @Expose
    private String notificationCategory;
    @SerializedName("customSubcategories")
    @Expose
    private List<String> customSubcategories;

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<String> getCustomSubcategories() {
        return customSubcategories;
    }

    public void setCustomSubcategories(List<String> customSubcategories) {
        this.customSubcategories = customSubcategories;
    }
}
