package com.telvero.ml.pojo.mypage;

import java.io.Serializable;

/**
 * The authentication status of the my-page response.
 */
public class AuthenticationStatus implements Serializable {
}
