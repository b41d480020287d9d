/*
 * Gson model of the peer_updates object nested in LearningUpdates: a list of CourseDetailNew
 * entries and their total count.
 */
package com.telvero.ml.ws.wslearningupdates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.pojo.CourseDetailNew;

import java.util.List;

public class PeerUpdates {

    @SerializedName("totalCount")
    @Expose
    private String totalCount;
    @SerializedName("listing")
    @Expose
    private List<CourseDetailNew> listing = null;

    public List<CourseDetailNew> getListing() {
        return listing;
    }

    public void setListing(List<CourseDetailNew> listing) {
        this.listing = listing;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

}
