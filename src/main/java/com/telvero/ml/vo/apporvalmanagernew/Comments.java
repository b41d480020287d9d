/*
 * Carries a comment total, a url and an action code, and as an Observable pushes each new total to
 * its registered observers through setTotal.
 */
package com.telvero.ml.vo.apporvalmanagernew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Observable;

public class Comments extends Observable implements Serializable {

    @SerializedName("total")
    @Expose
    private Integer total;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("actionCode")
    @Expose
    private Integer actionCode;

    public Integer getTotal() {
        return total;
    }

    /**
     * setChanged must come before notifyObservers, otherwise the notification is skipped;
     * observers receive the new total, which may be null. Gson writes fields directly, so
     * deserializing a total fires no notification.
     */
    public void setTotal(Integer total) {
        this.total = total;

        setChanged();
        notifyObservers(total);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getActionCode() {
        return actionCode;
    }

    public void setActionCode(Integer actionCode) {
        this.actionCode = actionCode;
    }

}
