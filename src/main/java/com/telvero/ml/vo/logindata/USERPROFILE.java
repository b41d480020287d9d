package com.telvero.ml.vo.logindata;

import com.telvero.ml.vo.dashboard.UrlStatus;

/**
 * One feature switch of the company settings: its "status" flag and its "url".
 */
public class USERPROFILE extends UrlStatus {
}
