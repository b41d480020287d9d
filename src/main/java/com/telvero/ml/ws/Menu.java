/*
 * Holds one menu entry as Gson reads it from JSON: an item text, a restart flag, an id read from
 * _id, a URL and a style type. The accessors only store and return these fields.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Menu implements Serializable {
    @SerializedName("item")
    @Expose
    private String item;
    @SerializedName("isRestartBot")
    @Expose
    private Boolean isRestartBot;
    @SerializedName("_id")
    @Expose
    private String id;

    @SerializedName("url")
    @Expose
    private String url;

    /**
     * Primitive int, so a missing key or a JSON null both leave it at 0, since Gson does not
     * assign null to primitive fields.
     */
    @SerializedName("styleType")
    @Expose
    private int styleType;

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }


    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Boolean getIsRestartBot() {
        return isRestartBot;
    }

    public void setIsRestartBot(Boolean isRestartBot) {
        this.isRestartBot = isRestartBot;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
