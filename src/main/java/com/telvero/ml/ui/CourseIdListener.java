/*
 * Callback that delivers a course id as a string.
 */
package com.telvero.ml.ui;

public interface CourseIdListener {
    void onCourseId(String courseId);
}
