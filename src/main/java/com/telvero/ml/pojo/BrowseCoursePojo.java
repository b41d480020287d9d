/*
 * Describes one course entry, the kind held in BrowseCategoryPojo's course list, through mostly
 * string fields plus an int progress and a Date. Every accessor is a direct get or set with no
 * parsing, so values such as date_diff, course_rating and course_Expire_date stay as whatever text
 * the caller supplied. It is Serializable, which a category holding a list of these needs when it
 * is serialized itself.
 */
package com.telvero.ml.pojo;

import java.io.Serializable;
import java.util.Date;

public class BrowseCoursePojo implements Serializable {

	/**
	 * Explicit value; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 5819321954430535955L;
	private String course_title;
	private String date_diff;
	private String course_id;
	private String topic ;

    /**
     * courseTopic_name and topic are separate fields with separate accessors; setting one never
     * changes the other.
     */
    public String getCourseTopic_name() {
        return courseTopic_name;
    }

    public void setCourseTopic_name(String courseTopic_name) {
        this.courseTopic_name = courseTopic_name;
    }

    private String courseTopic_name;



    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    private String vehicle_name;

	public String getCourse_Expire_date() {
		return course_Expire_date;
	}

	public void setCourse_Expire_date(String course_Expire_date) {
		this.course_Expire_date = course_Expire_date;
	}

	public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

	/**
	 * Held as a String, not a Date like assignedDate, so no date checks apply to it here.
	 */
	private String course_Expire_date ;


	private String course_rating;
	private  String course_code;
	private String courseType;


    public String getOngoing() {
        return ongoing;
    }

    public void setOngoing(String ongoing) {
        this.ongoing = ongoing;
    }

    public String getAssigned() {
        return assigned;
    }

    public void setAssigned(String assigned) {
        this.assigned = assigned;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    /**
     * Held as strings, so any numeric meaning is left to whoever sets and reads them.
     */
    private String ongoing;
    private String assigned;
    private String people;

	/**
	 * A primitive int, so it reads 0 rather than null until setProgress is called.
	 */
	private int progress;
	private String displayCourseType;
	private String courseLevel;

	public Date getAssignedDate() {
		return assignedDate;
	}

	/**
	 * Stores the given Date object itself, not a copy, so changing that Date later also changes
	 * what getAssignedDate returns.
	 */
	public void setAssignedDate(Date assignedDate) {
		this.assignedDate = assignedDate;
	}

	private Date assignedDate;

    public String getSurvey_name() {
        return survey_name;
    }

    public void setSurvey_name(String survey_name) {
        this.survey_name = survey_name;
    }

    private String survey_name;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String  url ;

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    /**
     * form_id and survey_id are independent strings; nothing here ties them to survey_name or url.
     */
    private String form_id;
    private String survey_id;

    public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getCourse_title() {
		return course_title;
	}

	public void setCourse_title(String course_title) {
		this.course_title = course_title;
	}

	public String getDate_diff() {
		return date_diff;
	}

	public void setDate_diff(String date_diff) {
		this.date_diff = date_diff;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getCourse_code() {
		return course_code;
	}

	public void setCourse_code(String course_code) {
		this.course_code = course_code;
	}

	public String getCourse_rating() {
		return course_rating;
	}

	public void setCourse_rating(String course_rating) {
		this.course_rating = course_rating;
	}

	public String getDisplayCourseType() {
		return displayCourseType;
	}

	public void setDisplayCourseType(String displayCourseType) {
		this.displayCourseType = displayCourseType;
	}

	public String getCourseLevel() {
		return courseLevel;
	}

	public void setCourseLevel(String courseLevel) {
		this.courseLevel = courseLevel;
	}

}
