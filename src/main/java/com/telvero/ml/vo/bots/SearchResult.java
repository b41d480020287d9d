/*
 * Holds the "searchResult" array as BotItem objects; it is null when the key is missing and has no
 * setter.
 */
package com.telvero.ml.vo.bots;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult {


    @SerializedName("searchResult")
    @Expose
    private List<BotItem> searchResult ;

    public List<BotItem> getSearchResult() {
        return searchResult ;
    }
}
