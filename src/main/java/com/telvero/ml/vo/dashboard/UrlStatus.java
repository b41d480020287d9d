/*
 * Pairs a numeric status with a url. status is a boxed Integer, so a missing key gives null rather
 * than 0.
 */
package com.telvero.ml.vo.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UrlStatus {
    @SerializedName("status")
    @Expose
  private  Integer status;
    @SerializedName("url")
    @Expose
  private String url;

    public Integer getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
