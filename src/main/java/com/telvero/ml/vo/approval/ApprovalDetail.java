/*
 * One key/value row of an approval, with its mime type and an integer style; it is read-only after
 * Gson fills it.
 */
package com.telvero.ml.vo.approval;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApprovalDetail {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("mimeType")
    @Expose
    private String mimeType;
    /**
     * Plain int, so a missing style key yields 0.
     */
    @SerializedName("style")
    @Expose
    private int style;

    public int getStyle() {
        return style;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getMimeType() {
        return mimeType;
    }
}
