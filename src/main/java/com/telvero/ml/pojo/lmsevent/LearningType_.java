package com.telvero.ml.pojo.lmsevent;

import java.io.Serializable;

/**
 * One learning type count of the LMS event counts (no member is read yet).
 */
public class LearningType_ implements Serializable {
}
