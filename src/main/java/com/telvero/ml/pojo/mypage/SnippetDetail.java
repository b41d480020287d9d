package com.telvero.ml.pojo.mypage;

import java.io.Serializable;

/**
 * One snippet of the my-page response.
 */
public class SnippetDetail implements Serializable {
}
