package com.telvero.ml.pojo;

public class StarRatingResponse implements java.io.Serializable {
}
