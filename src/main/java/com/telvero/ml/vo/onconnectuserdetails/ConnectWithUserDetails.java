/*
 * A read-only Gson model of the connect reply: Gson fills both fields from JSON, and only getters
 * are offered, so the values change only through parsing.
 */
package com.telvero.ml.vo.onconnectuserdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.chatgroupHistorymessage.MemberDetail;

import java.util.List;

/**
 * The answer to "connect with recipient": the members of the conversation and the count of
 * messages the user has not read yet.
 */
public class ConnectWithUserDetails {

    @SerializedName("memberDetails")
    @Expose
    private List<MemberDetail> memberDetails;
    /**
     * An Integer, not an int, so a reply without this key gives null here rather than 0, and a
     * caller that unboxes it needs a null check.
     */
    @SerializedName("unreadMessagesCount")
    @Expose
    private Integer unreadMessagesCount;

    public List<MemberDetail> getMemberDetails() {
        return memberDetails;
    }

    public Integer getUnreadMessagesCount() {
        return unreadMessagesCount;
    }
}
