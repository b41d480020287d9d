/*
 * A Gson-mapped wrapper that carries the JSON array under the key "mobile_fields" as a list of
 * MobileField.
 */
package com.telvero.ml.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserMobileFields {

    /**
     * Stays null when the key is absent, so callers must check for null before iterating.
     */
    @SerializedName("mobile_fields")
    @Expose
    private List<MobileField> mobileFields = null;

    public List<MobileField> getMobileFields() {
        return mobileFields;
    }

    public void setMobileFields(List<MobileField> mobileFields) {
        this.mobileFields = mobileFields;
    }

}
