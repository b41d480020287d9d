/*
 * Holds the activeUsers list that Gson fills from the payload's data object; the list is null when
 * the key is absent.
 */
package com.telvero.ml.vo.activeusers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActiveUsersData {
    @SerializedName("activeUsers")
    @Expose
    private List<ActiveUser> activeUsers;

    public List<ActiveUser> getActiveUsers() {
        return activeUsers;
    }
}
