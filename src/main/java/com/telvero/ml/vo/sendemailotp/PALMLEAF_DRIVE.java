package com.telvero.ml.vo.sendemailotp;

import com.telvero.ml.vo.dashboard.UrlStatus;

/**
 * One feature switch of the sign-in routing reply: its "status" flag and its "url".
 */
public class PALMLEAF_DRIVE extends UrlStatus {
}
