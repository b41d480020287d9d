/*
 * Top-level wrapper whose data key Gson maps into ActiveUsersData; getData returns null if the
 * payload has no data.
 */
package com.telvero.ml.vo.activeusers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveUsersResponse {

    @SerializedName("data")
    @Expose
    private ActiveUsersData data;

    public ActiveUsersData getData() {
        return data;
    }
}
