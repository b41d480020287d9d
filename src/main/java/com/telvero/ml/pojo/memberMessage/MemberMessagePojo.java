/*
 * Gson model of the reply after a message to a team member. It carries only the
 * "Authentication_status" and "Status" objects, the same two keys as the explore reply, but bound
 * to the dashboard's AuthenticationStatus2 and UserStatus types. Either field is null when its key
 * is absent.
 */
package com.telvero.ml.pojo.memberMessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.dashboard.AuthenticationStatus2;
import com.telvero.ml.vo.dashboard.UserStatus;
import java.io.Serializable;

/**
 * Gson model of the reply to a message sent to a team member.
 */
public class MemberMessagePojo implements Serializable {
    @SerializedName("Authentication_status")
    @Expose
    private AuthenticationStatus2 authenticationStatus;
    @SerializedName("Status")
    @Expose
    private UserStatus status;

    public AuthenticationStatus2 getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(AuthenticationStatus2 authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }
}
