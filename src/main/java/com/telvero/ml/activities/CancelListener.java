/*
 * Callback contract that a cancel action invokes, with no arguments.
 */
package com.telvero.ml.activities;

public interface CancelListener {
    void onCancel();

}
