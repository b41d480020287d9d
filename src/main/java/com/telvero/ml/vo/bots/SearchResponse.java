/*
 * Top-level Gson wrapper whose JSON "data" object becomes a SearchResult, with no setter after
 * parsing.
 */
package com.telvero.ml.vo.bots;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchResponse {
    @SerializedName("data")
    @Expose
    private SearchResult data ;

    public SearchResult getData() {
        return data;
    }


}
