/*
 * Top-level Gson model of the reply; buttons is null when the key is missing, otherwise the list
 * keeps the reply's order.
 */
package com.telvero.ml.vo.approval2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of the approval count URL: the approval categories.
 */
public class BotButtonResponse {

    @SerializedName("buttons")
    @Expose
    private List<BotButton> buttons;

    public List<BotButton> getButtons() {
        return buttons;
    }
}
