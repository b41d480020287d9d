package com.telvero.ml.pojo.mypage;

import java.io.Serializable;

/**
 * The snippet settings of the my-page response.
 */
public class SnippetSettings implements Serializable {
}
