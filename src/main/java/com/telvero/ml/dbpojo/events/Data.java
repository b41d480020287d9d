package com.telvero.ml.dbpojo.events;

public class Data {
}
