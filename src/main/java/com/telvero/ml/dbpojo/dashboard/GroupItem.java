/*
 * Gson model of one group filter. The id and the name are both read as strings from group_id and
 * group_name, and each stays null when its key is missing.
 */
package com.telvero.ml.dbpojo.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * A group the leaderboard can be filtered by.
 */
public class GroupItem {
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("group_name")
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
