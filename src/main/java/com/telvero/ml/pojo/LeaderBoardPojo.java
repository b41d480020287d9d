package com.telvero.ml.pojo;

import java.io.Serializable;

/**
 * One user of a leaderboard list (no member is read yet).
 */
public class LeaderBoardPojo implements Serializable {
}
