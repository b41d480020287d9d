/*
 * Gson model of a PRF summary that holds two lists of small nested objects, each wrapping a JSON
 * object rather than a bare string: tags is an array of objects with a tag key, and description an
 * array of key/value objects.
 */
package com.telvero.ml.vo.approvalprf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Summary of a PRF request: up to four tags (source, destination, travel destination, duration)
 * and up to three key/value description lines, shown in that order on the list card.
 */
public class Summary implements Serializable {

    /**
     * No limit is enforced here: the list holds as many entries as the reply sends, and is null
     * when the key is missing.
     */
    @SerializedName("tags")
    @Expose
    private List<Tag> tags;

    @SerializedName("description")
    @Expose
    private List<Description> description;

    public List<Tag> getTags() {
        return tags;
    }

    public List<Description> getDescription() {
        return description;
    }

    /**
     * One tag text.
     */
    public static class Tag implements Serializable {

        @SerializedName("tag")
        @Expose
        private String tag;

        public String getTag() {
            return tag;
        }
    }

    /**
     * One key/value description line.
     */
    public static class Description implements Serializable {

        @SerializedName("key")
        @Expose
        private String key;

        @SerializedName("value")
        @Expose
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
