package com.telvero.ml.pojo.calendarevent;

import java.io.Serializable;

/**
 * One e-learning event of the calendar response (no member is read yet).
 */
public class ElearningEventList implements Serializable {
}
