package com.telvero.ml.vo.filetype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The type of a chat attachment: its file extension and MIME type.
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

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }
}
