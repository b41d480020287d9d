package com.telvero.ml.vo.filetype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Read-only: ext and mime are set only by Gson from the matching keys.
 */
public class FileType {

    @Expose
    @SerializedName("ext")
    private String ext;
    @Expose
    @SerializedName("mime")
    private String mime;

    public String getExt() {
        return ext;
    }

    public String getMime() {
        return mime;
    }
}
