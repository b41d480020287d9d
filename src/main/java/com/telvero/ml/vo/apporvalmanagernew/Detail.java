/*
 * Gson model of one entry of a request's details list, read only through getters and serialized
 * along with the request that holds it.
 */
package com.telvero.ml.vo.apporvalmanagernew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One labelled row of a request. A mime type marks the value as a downloadable file; style picks
 * the row layout (0 to 3, see FormViewFactory).
 */
public class Detail implements Serializable {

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
     * An int field stays 0 when the key is missing, so a row that sends no style gets style 0.
     */
    @SerializedName("style")
    @Expose
    private int style;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getStyle() {
        return style;
    }
}
