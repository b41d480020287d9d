/*
 * Holds one bot entry as Gson reads it from JSON: each field is bound to a JSON key by
 * @SerializedName and marked with @Expose, so a Gson instance that excludes unannotated fields
 * still fills it, and the getters and setters only read and replace those values.
 */
package com.telvero.ml.vo.bots;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.ws.Menu;

import java.util.List;

public class  BotItem {

    /**
     * Bound to the JSON key "_id", not "botId"; renaming the field keeps the mapping, but changing
     * the annotation breaks it.
     */
    @SerializedName("_id")
    @Expose
    private String botId;
    @SerializedName("botTitle")
    @Expose
    private String botTitle;
    @SerializedName("colorCode")
    @Expose
    private String colorCode;
    @SerializedName("caption")
    @Expose
    private String caption;
    @SerializedName("sanitizedTitle")
    @Expose
    private String sanitizedTitle;
    @SerializedName("botListUrl")
    @Expose
    private String botListUrl;
    /**
     * Stays null when the JSON has no "menu" key, so callers must check for null before iterating.
     */
    @SerializedName("menu")
    @Expose
    private List<Menu> menu = null;

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getSanitizedTitle() {
        return sanitizedTitle;
    }

    public void setSanitizedTitle(String sanitizedTitle) {
        this.sanitizedTitle = sanitizedTitle;
    }

    public String getBotListUrl() {
        return botListUrl;
    }

    public void setBotListUrl(String botListUrl) {
        this.botListUrl = botListUrl;
    }

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public String getBotTitle() {
        return botTitle;
    }

    public void setBotTitle(String botTitle) {
        this.botTitle = botTitle;
    }

    public List<Menu> getMenu() {
        return menu;
    }

    public void setMenu(List<Menu> menu) {
        this.menu = menu;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
