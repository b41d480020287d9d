/*
 * Pairs two RankItem lists, fiveList and searchleaderBoardList, behind getters and setters.
 * Nothing here fills a list or limits its size, both stay null until set, and Java serialization
 * also needs RankItem to be Serializable.
 */
package com.telvero.ml.pojo;

import com.telvero.ml.dbpojo.dashboard.RankItem;

import java.io.Serializable;
import java.util.List;

public class LeaderBoardSearchPojo implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<RankItem> fiveList;
    private List<RankItem> searchleaderBoardList;

    public List<RankItem> getFiveList() {
        return fiveList;
    }

    public void setFiveList(List<RankItem> fiveList) {
        this.fiveList = fiveList;
    }

    public List<RankItem> getSearchleaderBoardList() {
        return searchleaderBoardList;
    }

    public void setSearchleaderBoardList(List<RankItem> searchleaderBoardList) {
        this.searchleaderBoardList = searchleaderBoardList;
    }
}
