package com.telvero.ml.dbpojo.response;

public class PostListResponse {
}
