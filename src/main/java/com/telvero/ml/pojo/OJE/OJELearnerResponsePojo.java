/*
 * A class with no fields or methods, so an instance carries no data.
 */
package com.telvero.ml.pojo.OJE;

public class OJELearnerResponsePojo {

}
