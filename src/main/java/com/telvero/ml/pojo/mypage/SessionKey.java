package com.telvero.ml.pojo.mypage;

import java.io.Serializable;

/**
 * The session key of the my-page response.
 */
public class SessionKey implements Serializable {
}
