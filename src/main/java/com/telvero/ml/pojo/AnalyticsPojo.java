/*
 * Carries analytics values as plain strings for points and time at user, peer, group, organisation
 * and maximum levels, plus a list of AnalaticsPeerPojo entries and three further lists, all set
 * and read through direct getters and setters. Nothing is computed or validated here: each setter
 * stores the value it is given, including null. Each getter returns the stored reference, so
 * callers holding the same list see each other's changes. It is Serializable, so every object
 * reachable from its lists must be Serializable too.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;
import java.util.List;

public class AnalyticsPojo implements Serializable {
	/**
	 * Fixed at 1; changing it makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String user_points;
    private String user_time;
    private String max_time;

    public String getPeer_points() {
        return peer_points;
    }

    public void setPeer_points(String peer_points) {
        this.peer_points = peer_points;
    }

    public String getPeer_time() {
        return peer_time;
    }

    public void setPeer_time(String peer_time) {
        this.peer_time = peer_time;
    }

    public String getMax_points() {
        return max_points;
    }

    public void setMax_points(String max_points) {
        this.max_points = max_points;
    }

    public String getMax_time() {

        return max_time;
    }

    public void setMax_time(String max_time) {
        this.max_time = max_time;
    }

    public String getGroup_points() {
        return group_points;
    }

    /**
     * Only max_points starts as an empty string; the other String fields start null, so callers
     * must allow for null from their getters until a value is set.
     */
    private String max_points = "";
    private String group_points;
    private String group_time;
    private String organisation_points ;
    private String organisation_time ;
    private String terrafic_job;
    /**
     * Serialization writes this list and its AnalaticsPeerPojo elements along with this object; a
     * null list is written as null.
     */
    private List<AnalaticsPeerPojo> peer_pojo;
    private String peer_points;

    public void setGroup_points(String group_points) {
        this.group_points = group_points;
    }



    public String getGroup_time() {
        return group_time;
    }

    public void setGroup_time(String group_time) {
        this.group_time = group_time;
    }




    public String getUser_points() {
        return user_points;
    }

    public void setUser_points(String user_points) {
        this.user_points = user_points;
    }

    public String getUser_time() {
        return user_time;
    }


    private  String peer_time;


    public void setUser_time(String user_time) {
        this.user_time = user_time;
    }



    public String getOrganisation_points() {
        return organisation_points;
    }

    public void setOrganisation_points(String organisation_points) {
        this.organisation_points = organisation_points;
    }

    public String getOrganisation_time() {
        return organisation_time;
    }

    public void setOrganisation_time(String organisation_time) {
        this.organisation_time = organisation_time;
    }

    public String getTerrafic_job() {
        return terrafic_job;
    }

    public void setTerrafic_job(String terrafic_job) {
        this.terrafic_job = terrafic_job;
    }


    public List<AnalaticsPeerPojo> getPeer_pojo() {
        return peer_pojo;
    }

    public void setPeer_pojo(List<AnalaticsPeerPojo> peer_pojo) {
        this.peer_pojo = peer_pojo;
    }

    public List<ScreenTwoPojo> getScreen_two_list() {
        return screen_two_list;
    }

    public void setScreen_two_list(List<ScreenTwoPojo> screen_two_list) {
        this.screen_two_list = screen_two_list;
    }

    public List<ScreenThreePojo> getScreen_three_list() {
        return screen_three_list;
    }

    public void setScreen_three_list(List<ScreenThreePojo> screen_three_list) {
        this.screen_three_list = screen_three_list;
    }

    public List<ScreenFourPojo> getScreen_four_list() {
        return screen_four_list;
    }

    public void setScreen_four_list(List<ScreenFourPojo> screen_four_list) {
        this.screen_four_list = screen_four_list;
    }

    /**
     * Whenever one of these lists is non-null and holds elements, serializing this object
     * serializes those elements too, so their types must implement Serializable or writeObject
     * throws NotSerializableException.
     */
    private List<ScreenTwoPojo> screen_two_list;
    private List<ScreenThreePojo> screen_three_list;
    private List<ScreenFourPojo> screen_four_list;


    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    private String course_id;

    public String getGroupAssign() {
        return GroupAssign;
    }

    /**
     * The parameter is assigned to the capitalised field without this, which works because their
     * names differ in case.
     */
    public void setGroupAssign(String groupAssign) {
        GroupAssign = groupAssign;
    }

    private String GroupAssign;
}
