/*
 * One action a user can take: its display value, a numeric action code and whether a comment must
 * come with it, made Serializable so Request can carry it through Java serialization.
 */
package com.telvero.ml.vo.apporvalmanagernew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Action implements Serializable {

    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("actionCode")
    @Expose
    private Integer actionCode;
    /**
     * Primitive boolean, so a missing isCommentRequired key leaves it false rather than null.
     */
    @SerializedName("isCommentRequired")
    @Expose
    private boolean isCommentRequired;


    /**
     * The getter and setter follow boolean bean naming, so the property is commentRequired even
     * though the field is isCommentRequired.
     */
    public boolean isCommentRequired() {
        return isCommentRequired;
    }

    public void setCommentRequired(boolean commentRequired) {
        isCommentRequired = commentRequired;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getActionCode() {
        return actionCode;
    }

    public void setActionCode(Integer actionCode) {
        this.actionCode = actionCode;
    }

}
