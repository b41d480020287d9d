/*
 * Groups three nested Gson models: BotOptionData wraps the reply, and its Data carries a title and
 * a list of Value rows. The outer class has no members of its own and acts only as a namespace.
 * Data and Value are Serializable, so a Data can be stored as one object, while BotOptionData is
 * not. Inside BotOptionData, the name Data refers to the nested BotOptionsDataSet.Data, not to the
 * top-level Data of the package.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Data sets a bot menu item opens (for example the leave history): the reply of its URL and the
 * rows it lists.
 */
public class BotOptionsDataSet {

    /**
     * Reply of a bot menu URL.
     */
    public static class BotOptionData {

        @SerializedName("data")
        @Expose
        private Data data;

        public Data getData() {
            return data;
        }
    }

    /**
     * A titled list of rows, kept on the element that shows it.
     */
    public static class Data implements Serializable {

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("values")
        @Expose
        private List<Value> values;

        public String getTitle() {
            return title;
        }

        public List<Value> getValues() {
            return values;
        }
    }

    /**
     * One row: its text and, for requests, the status (2000 approved, 4000 declined, 3040
     * pending).
     */
    public static class Value implements Serializable {

        @SerializedName("key")
        @Expose
        private String key;

        /**
         * An Integer, so it is null for rows that carry no status key.
         */
        @SerializedName("status")
        @Expose
        private Integer status;

        public String getKey() {
            return key;
        }

        public Integer getStatus() {
            return status;
        }
    }
}
