package com.telvero.ml.pojo.mypage;

import java.io.Serializable;

/**
 * The user status of the my-page response.
 */
public class Status implements Serializable {
}
