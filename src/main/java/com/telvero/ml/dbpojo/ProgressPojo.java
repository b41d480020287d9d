package com.telvero.ml.dbpojo;

public class ProgressPojo {
}
