/*
 * Callback contract that hands back a single string result.
 */
package com.telvero.ml.activities;

public  interface ResultListener {
    public void onResult(String result);
}
