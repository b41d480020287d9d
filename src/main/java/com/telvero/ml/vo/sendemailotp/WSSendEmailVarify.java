/*
 * Models the reply to an email OTP request as one flat Gson-bound object. It holds a status flag
 * and message, the OTP, the server url, language, single sign-on values, branding values (logo
 * link, theme colour, mask code, lite flag) and a long set of per-feature objects such as chat,
 * polls, surveys and calls. Each feature key maps to its own type, except RECOMMENDED, which uses
 * UrlStatus. Every member is a plain getter or setter with no checks, so a missing key simply
 * leaves its field null.
 */
package com.telvero.ml.vo.sendemailotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.logindata.*;
import com.telvero.ml.vo.dashboard.UrlStatus;

public class WSSendEmailVarify {

    /**
     * A boxed Boolean, so a missing key yields null; unboxing it in a condition such as if
     * (getStatus()) then throws NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The JSON key is upper-case "OTP". Gson matches names case-sensitively, so a key spelled
     * "otp" in the reply would leave this field null.
     */
    @SerializedName("OTP")
    @Expose
    private String otp;

    @SerializedName("server_url")
    @Expose
    private String serverUrl;

    @SerializedName("language")
    @Expose
    private String language;
    /**
     * singleSignOn and ssoHeader stay raw strings from the keys SSO and SSO_HEADER; no conversion
     * to a boolean or a header map happens here.
     */
    @SerializedName("SSO")
    @Expose
    private String singleSignOn;
    @SerializedName("SSO_HEADER")
    @Expose
    private String ssoHeader;
    @SerializedName("identifier")
    @Expose
    private String identifier;

    @SerializedName("logo_link")
    @Expose
    private String logoLink;

    /**
     * isLiteCompany is a String, not a Boolean, so callers must compare text; getIsLiteCompany
     * returns whatever the server sent.
     */
    @SerializedName("is_lite_company")
    @Expose
    private String isLiteCompany;

    @SerializedName("mask_code")
    @Expose
    private String maskCode;

    @SerializedName("theme_color")
    @Expose
    private String themeColor;

    /**
     * Each feature entry from here to VIDEO_CALL, and in the later block, is a nested JSON object
     * parsed into its own type. If the server sends a non-object value for one of these keys, Gson
     * fails the whole parse with an exception.
     */
    @SerializedName("PALMLEAF_DRIVE")
    @Expose
    private PALMLEAF_DRIVE palmleafDrive;

    /**
     * EVENT_MANAGER reuses the TASK_MANAGER type, so the EVENT_MANAGER and TASK_MANAGER objects
     * are read into the same shape, and any change to that type affects both.
     */
    @SerializedName("EVENT_MANAGER")
    @Expose
    private TASK_MANAGER EVENT_MANAGER;

    @SerializedName("LMS")
    @Expose
    private LMSManager lmsManager;

    /**
     * The field has the same name as its type, TASK_MANAGER, which Java allows. Inside
     * setTASK_MANAGER the parameter of that name hides the field, which is why the assignment goes
     * through this.
     */
    @SerializedName("TASK_MANAGER")
    @Expose
    private TASK_MANAGER TASK_MANAGER;

    @SerializedName("AUDIO_CALL")
    @Expose
    private AudioCall audioCall;

    @SerializedName("VIDEO_CALL")
    @Expose
    private VideoCall videoCall;

    public AudioCall getAudioCall() {
        return audioCall;
    }

    public void setAudioCall(AudioCall audioCall) {
        this.audioCall = audioCall;
    }

    public VideoCall getVideoCall() {
        return videoCall;
    }

    public void setVideoCall(VideoCall videoCall) {
        this.videoCall = videoCall;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSingleSignOn() {
        return singleSignOn;
    }

    public void setSingleSignOn(String singleSignOn) {
        this.singleSignOn = singleSignOn;
    }

    public String getSsoHeader() {
        return ssoHeader;
    }

    public void setSsoHeader(String ssoHeader) {
        this.ssoHeader = ssoHeader;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }


    /**
     * Field declarations resume here after the accessor block. Gson binds each field by its key
     * wherever it is declared, so this placement has no effect on parsing.
     */
    @SerializedName("DISCUSSIONFORUM")
    @Expose
    private DISCUSSIONFORUM dISCUSSIONFORUM;

    @SerializedName("EXPLORE")
    @Expose
    private EXPLORE eXPLORE;

    @SerializedName("LEADERBOARD")
    @Expose
    private LEADERBOARD lEADERBOARD;

    @SerializedName("USERPROFILE")
    @Expose
    private USERPROFILE uSERPROFILE;

    @SerializedName("ASSIGN_AND_ONGOING")
    @Expose
    private ASSIGNANDONGOING aSSIGNANDONGOING;
    @SerializedName("TRENDING")
    @Expose
    private TRENDING tRENDING;
    @SerializedName("PEER_UPDATES")
    @Expose
    private PEERUPDATES pEERUPDATES;
    @SerializedName("MYWORK")
    @Expose
    private MYWORK mYWORK;
    @SerializedName("NOTIFICATION")
    @Expose
    private NOTIFICATION nOTIFICATION;
    @SerializedName("EXPLORE_METHODOLOGY")
    @Expose
    private EXPLOREMETHODOLOGY eXPLOREMETHODOLOGY;

    @SerializedName("BOT")
    @Expose
    private BOT bOT;

    @SerializedName("CHAT")
    @Expose
    private CHAT cHAT;


    @SerializedName("BULLETIN")
    @Expose
    private BULLETIN bULLETIN;

    @SerializedName("VIDEO_STREAMING")
    @Expose
    private VIDEOSTREAMING vIDEOSTREAMING;


    /**
     * RECOMMENDED uses UrlStatus instead of a feature-specific type, giving callers a status
     * number and a url. Its accessors are spelled getrECOMMENDED and setrECOMMENDED.
     */
    @SerializedName("RECOMMENDED")
    @Expose
    private  UrlStatus rECOMMENDED;

    @SerializedName("POLL")
    @Expose
    private POLL pOLL;

    @SerializedName("SURVEY")
    @Expose
    private SURVEY sURVEY;

    public DISCUSSIONFORUM getDISCUSSIONFORUM() {
        return dISCUSSIONFORUM;
    }

    public void setDISCUSSIONFORUM(DISCUSSIONFORUM dISCUSSIONFORUM) {
        this.dISCUSSIONFORUM = dISCUSSIONFORUM;
    }

    public EXPLORE getEXPLORE() {
        return eXPLORE;
    }

    public void setEXPLORE(EXPLORE eXPLORE) {
        this.eXPLORE = eXPLORE;
    }

    public LEADERBOARD getLEADERBOARD() {
        return lEADERBOARD;
    }

    public void setLEADERBOARD(LEADERBOARD lEADERBOARD) {
        this.lEADERBOARD = lEADERBOARD;
    }

    public USERPROFILE getUSERPROFILE() {
        return uSERPROFILE;
    }

    public void setUSERPROFILE(USERPROFILE uSERPROFILE) {
        this.uSERPROFILE = uSERPROFILE;
    }

    public ASSIGNANDONGOING getASSIGNANDONGOING() {
        return aSSIGNANDONGOING;
    }

    public void setASSIGNANDONGOING(ASSIGNANDONGOING aSSIGNANDONGOING) {
        this.aSSIGNANDONGOING = aSSIGNANDONGOING;
    }

    public TRENDING getTRENDING() {
        return tRENDING;
    }

    public void setTRENDING(TRENDING tRENDING) {
        this.tRENDING = tRENDING;
    }

    public PEERUPDATES getPEERUPDATES() {
        return pEERUPDATES;
    }

    public void setPEERUPDATES(PEERUPDATES pEERUPDATES) {
        this.pEERUPDATES = pEERUPDATES;
    }

    public MYWORK getMYWORK() {
        return mYWORK;
    }

    public void setMYWORK(MYWORK mYWORK) {
        this.mYWORK = mYWORK;
    }

    public NOTIFICATION getNOTIFICATION() {
        return nOTIFICATION;
    }

    public void setNOTIFICATION(NOTIFICATION nOTIFICATION) {
        this.nOTIFICATION = nOTIFICATION;
    }

    public EXPLOREMETHODOLOGY getEXPLOREMETHODOLOGY() {
        return eXPLOREMETHODOLOGY;
    }

    public void setEXPLOREMETHODOLOGY(EXPLOREMETHODOLOGY eXPLOREMETHODOLOGY) {
        this.eXPLOREMETHODOLOGY = eXPLOREMETHODOLOGY;
    }

    public BOT getBOT() {
        return bOT;
    }

    public void setBOT(BOT bOT) {
        this.bOT = bOT;
    }

    public CHAT getCHAT() {
        return cHAT;
    }

    public void setCHAT(CHAT cHAT) {
        this.cHAT = cHAT;
    }

    public BULLETIN getBULLETIN() {
        return bULLETIN;
    }

    public void setBULLETIN(BULLETIN bULLETIN) {
        this.bULLETIN = bULLETIN;
    }

    public VIDEOSTREAMING getVIDEOSTREAMING() {
        return vIDEOSTREAMING;
    }

    public void setVIDEOSTREAMING(VIDEOSTREAMING vIDEOSTREAMING) {
        this.vIDEOSTREAMING = vIDEOSTREAMING;
    }

    public UrlStatus getrECOMMENDED() {
        return rECOMMENDED;
    }

    public void setrECOMMENDED(UrlStatus rECOMMENDED) {
        this.rECOMMENDED= rECOMMENDED;
    }

    public POLL getPOLL() {
        return pOLL;
    }

    public void setPOLL(POLL pOLL) {
        this.pOLL = pOLL;
    }

    public SURVEY getSURVEY() {
        return sURVEY;
    }

    public void setSURVEY(SURVEY sURVEY) {
        this.sURVEY = sURVEY;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLogoLink() {
        return logoLink;
    }

    public void setLogoLink(String logoLink) {
        this.logoLink = logoLink;
    }

    public String getIsLiteCompany() {
        return isLiteCompany;
    }

    public void setIsLiteCompany(String isLiteCompany) {
        this.isLiteCompany = isLiteCompany;
    }

    public TASK_MANAGER getTASK_MANAGER() {
        return TASK_MANAGER;
    }

    public void setTASK_MANAGER(TASK_MANAGER TASK_MANAGER) {
        this.TASK_MANAGER = TASK_MANAGER;
    }

    public String getMaskCode() {
        return maskCode;
    }

    public void setMaskCode(String maskCode) {
        this.maskCode = maskCode;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Returns null when the reply has no PALMLEAF_DRIVE key, as every feature getter here does, so
     * callers need a null check before use.
     */
    public PALMLEAF_DRIVE getPalmleafDrive() {
        return palmleafDrive;
    }

    public void setPalmleafDrive(PALMLEAF_DRIVE palmleafDrive) {
        this.palmleafDrive = palmleafDrive;
    }

    /**
     * Returns a TASK_MANAGER instance although the key is EVENT_MANAGER, because the field is
     * declared with that type.
     */
    public TASK_MANAGER getEVENT_MANAGER() {
        return EVENT_MANAGER;
    }

    public void setEVENT_MANAGER(TASK_MANAGER EVENT_MANAGER) {
        this.EVENT_MANAGER = EVENT_MANAGER;
    }

    public LMSManager getLmsManager() {
        return lmsManager;
    }

    public void setLmsManager(LMSManager lmsManager) {
        this.lmsManager = lmsManager;
    }

    /**
     * sendTimestamp and timeStampCode are kept as raw strings; no parsing or comparison against
     * the current time happens in this class.
     */
    @SerializedName("sendTimestamp")
    @Expose
    private String sendTimestamp;

    @SerializedName("timeStampCode")
    @Expose
    private String timeStampCode;

    /**
     * These accessor names keep a lower-case letter after get and set (getsendTimestamp,
     * settimeStampCode), so code looking for getSendTimestamp will not find them.
     */
    public String getsendTimestamp() {
        return sendTimestamp;
    }

    public void setsendTimestamp(String sendTimestamp) {
        this.sendTimestamp= sendTimestamp;
    }

    public String gettimeStampCode() {
        return timeStampCode;
    }

    public void settimeStampCode(String timeStampCode) {
        this.timeStampCode= timeStampCode;
    }


}
