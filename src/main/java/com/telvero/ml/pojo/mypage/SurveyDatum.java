package com.telvero.ml.pojo.mypage;

import java.io.Serializable;

/**
 * One survey of the my-page response.
 */
public class SurveyDatum implements Serializable {
}
