package com.telvero.ml.dbpojo.dashboard;

public class RankItem {
}
