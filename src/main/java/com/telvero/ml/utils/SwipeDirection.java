/*
 * Four swipe modes: both directions, left only, right only, or none.
 */
package com.telvero.ml.utils;

public enum SwipeDirection {
    all,
    left,
    right,
    none
}
