/*
 * Holds the data object of a drive-content JSON response, mapped by Gson: a total count plus the
 * DriveDetail list.
 */
package com.telvero.ml.ws.drivecontent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;

    @SerializedName("driveDetails")
    @Expose
    private List<DriveDetail> driveDetails = null;

    public List<DriveDetail> getDriveDetails() {
        return driveDetails;
    }

    public void setDriveDetails(List<DriveDetail> driveDetails) {
        this.driveDetails = driveDetails;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

}
