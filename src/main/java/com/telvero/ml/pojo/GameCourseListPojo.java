package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One course of a game's course list (no member is read yet).
 */
public class GameCourseListPojo implements Serializable {
}
