/*
 * Five event categories; constant order fixes each value's ordinal().
 */
package com.telvero.ml.pojo.lmsdata;

public enum EventType {

    MISSED, COMPLETED, TRENDING, RELEVANT, SEARCH
}
