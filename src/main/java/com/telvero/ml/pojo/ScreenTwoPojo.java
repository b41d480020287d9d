/*
 * Serializable row of one module's score. It holds the module name and id, the points earned and
 * the total available, all as Strings.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * Points of one module in the course analytics (screen two).
 */
public class ScreenTwoPojo implements Serializable {
    private String module;
    private String module_id;
    /**
     * Both figures are text. A percentage needs both parsed first, and a total of 0 must be
     * guarded to avoid dividing by zero.
     */
    private String points;
    private String totalpoints;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getTotalpoints() {
        return totalpoints;
    }

    public void setTotalpoints(String totalpoints) {
        this.totalpoints = totalpoints;
    }
}
