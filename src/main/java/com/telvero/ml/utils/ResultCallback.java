/*
 * Single-method callback that passes a string result to its listener.
 */
package com.telvero.ml.utils;

public interface ResultCallback {
    void onResult(String build);
}
