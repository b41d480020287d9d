/*
 * Callback with a completion hook and a hook for progress given as a percentage.
 */
package com.telvero.ml.listeners2;

public interface ResultListener {
    void onComplete();

    void onProgress(int percent);
}
