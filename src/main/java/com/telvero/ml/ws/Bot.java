/*
 * A Gson model of one bot definition, with getters only, so a Bot stays exactly as parsed. Because
 * it is Serializable, writing a Bot also writes its Element and Menu lists, so those types must be
 * serializable as well.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One bot (or a survey or poll) as the bot details URL returns it: its titles and colour, the
 * elements asked in turn, the style (FORM pages the elements, anything else chats), the URL and
 * request type that take the answers, and the options menu. The menu starts empty, so an absent
 * key still gives a usable list.
 */
public class Bot implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("botTitle")
    @Expose
    private String botTitle;

    @SerializedName("colorCode")
    @Expose
    private String colorCode;

    /**
     * Has no default value, so unlike menu it is null when the key is missing.
     */
    @SerializedName("elements")
    @Expose
    private List<Element> elements;

    @SerializedName("botStyleType")
    @Expose
    private String botStyleType;

    @SerializedName("onCreate")
    @Expose
    private String onCreate;

    /**
     * Kept as sent; this class does not check it against any set of request types.
     */
    @SerializedName("onCreateRequestType")
    @Expose
    private String onCreateRequestType;

    @SerializedName("menu")
    @Expose
    private List<Menu> menu = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getBotTitle() {
        return botTitle;
    }

    public String getColorCode() {
        return colorCode;
    }

    public List<Element> getElements() {
        return elements;
    }

    public String getBotStyleType() {
        return botStyleType;
    }

    public String getOnCreate() {
        return onCreate;
    }

    public String getOnCreateRequestType() {
        return onCreateRequestType;
    }

    public List<Menu> getMenu() {
        return menu;
    }
}
