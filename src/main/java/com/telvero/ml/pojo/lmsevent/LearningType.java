package com.telvero.ml.pojo.lmsevent;

import java.io.Serializable;

/**
 * One learning type of an LMS event (no member is read yet).
 */
public class LearningType implements Serializable {
}
