/*
 * One card's list entry in mutable fields; it implements Serializable, and every field is a string
 * or a number, so the whole object serializes without extra code.
 */
package com.telvero.ml.dbpojo;

import java.io.Serializable;

/**
 * One card of a module as the card player lists it.
 */
public class MessagePojo implements Serializable {
    /**
     * Text even though the three-value constructor takes an Integer, which is converted there with
     * String.valueOf.
     */
    private String moduleId;
    private Integer cardId;
    private String filePath;
    private String cardName;
    private int cardType;
    private int trackReadTime;

    public MessagePojo() {
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public Integer getCardId() {
        return cardId;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getTrackReadTime() {
        return trackReadTime;
    }

    public void setTrackReadTime(int trackReadTime) {
        this.trackReadTime = trackReadTime;
    }

    /**
     * String.valueOf on a null Integer gives the text null, not a null reference, so a missing
     * module id becomes the four-letter string null. cardType and trackReadTime stay 0 here.
     */
    public MessagePojo(Integer moduleId, Integer cardId, String filePath) {
        this.moduleId = String.valueOf(moduleId);
        this.cardId = cardId;
        this.filePath = filePath;
    }

}
