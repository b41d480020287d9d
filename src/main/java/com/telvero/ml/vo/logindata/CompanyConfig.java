/*
 * Holds per-feature settings that Gson reads from a JSON object. Each field is bound by
 * @SerializedName to one key, such as "MYWORK" or "mask_code", and is typed either as a String or
 * as a nested object that Gson parses in turn. No field has an initializer, so any key missing
 * from the JSON leaves its field null, and callers must check before use. Every field except the
 * two LMS summaries has a getter and setter pair that only reads or replaces the stored value; the
 * summaries have getters only, so only deserialization sets them.
 */
package com.telvero.ml.vo.logindata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.vo.dashboard.UrlStatus;

public class CompanyConfig {


    /**
     * The JSON key "MYWORK" lands in myWork, which is read and written through getMYWORK and
     * setMYWORK; Gson matches keys by exact case.
     */
    @SerializedName("MYWORK")
    @Expose
    private MYWORK myWork;
    @SerializedName("PEER_UPDATES")
    @Expose
    private PEERUPDATES pEERUPDATES;
    @SerializedName("TRENDING")
    @Expose
    private TRENDING tRENDING;
    @SerializedName("ASSIGN_AND_ONGOING")
    @Expose
    private ASSIGNANDONGOING aSSIGNANDONGOING;
    @SerializedName("USERPROFILE")
    @Expose
    private USERPROFILE uSERPROFILE;
    @SerializedName("LEADERBOARD")
    @Expose
    private LEADERBOARD lEADERBOARD;
    @SerializedName("EXPLORE")
    @Expose
    private EXPLORE eXPLORE;
    /**
     * RECOMMENDED is typed as UrlStatus from the dashboard package rather than as a type in this
     * package, so the JSON under that key is parsed into UrlStatus.
     */
    @SerializedName("RECOMMENDED")
    @Expose
    private UrlStatus rECOMMENDED;
    @SerializedName("DISCUSSIONFORUM")
    @Expose
    private DISCUSSIONFORUM dISCUSSIONFORUM;
    /**
     * These two URLs stay plain strings, with the JSON snake_case names used as field names;
     * nothing here checks their form, and an absent key gives null.
     */
    @SerializedName("faq_url")
    @Expose
    private String faq_url;
    @SerializedName("consent_form_url")
    @Expose
    private String consent_form_url;
    /**
     * AUDIO_CALL and VIDEO_CALL map to separate fields of distinct types, each with its own getter
     * and setter pair.
     */
    @SerializedName("AUDIO_CALL")
    @Expose
    private AudioCall audioCall;
    @SerializedName("VIDEO_CALL")
    @Expose
    private VideoCall videoCall;
    @SerializedName("ACHIEVEMENT_RATING")
    @Expose
    private ACHIEVEMENTRATING achievementrating ;
    @SerializedName("INFOTAINMENT")
    @Expose
    private INFOTAINMENT infotainment ;
    @SerializedName("LIST_VIEW_MAP")
    @Expose
    private ListViewMap listViewMap ;
    /**
     * Read from "mask_code" and kept as the raw JSON string, with no parsing here.
     */
    @SerializedName("mask_code")
    @Expose
    private String maskCode;

    /**
     * These mood accessors sit above the fields they use, which are declared further down under
     * "MOOD_POPUP" and "mood_data"; Java lets methods refer to fields declared later in the class.
     */
    public MOOD_DATA getMood_data() {
        return mood_data;
    }

    public void setMood_data(MOOD_DATA mood_data) {
        this.mood_data = mood_data;
    }

    public MOOD_POPUP getMood_popup() {
        return mood_popup;
    }

    public void setMood_popup(MOOD_POPUP mood_popup) {
        this.mood_popup = mood_popup;
    }

    /**
     * Read from "theme_color" as an unparsed string; any color conversion is left to the code that
     * reads it.
     */
    @SerializedName("theme_color")
    @Expose
    private String themeColor;
    /**
     * These two summaries have getters but no setters, so outside code can't replace them; only
     * Gson, which writes fields by reflection, fills them.
     */
    @SerializedName("LMS_SELF_SUMMARY")
    @Expose
    private LMS_SELF_SUMMARY lmsselfSummary;
    @SerializedName("LMS_TEAM_SUMMARY")
    @Expose
    private LMS_TEAM_SUMMARY lmsteamSummary;

    @SerializedName("NOTIFICATION")
    @Expose
    private NOTIFICATION nOTIFICATION;


    /**
     * EXPLORE_METHODOLOGY is a separate key from EXPLORE, and each is parsed into its own type and
     * field.
     */
    @SerializedName("EXPLORE_METHODOLOGY")
    @Expose
    private EXPLOREMETHODOLOGY eXPLOREMETHODOLOGY;

    @SerializedName("BOT")
    @Expose
    private BOT bot;
    @SerializedName("CHAT")
    @Expose
    private CHAT chat;
    @SerializedName("BULLETIN")
    @Expose
    private BULLETIN bULLETIN;
    @SerializedName("VIDEO_STREAMING")
    @Expose
    private VIDEOSTREAMING vIDEOSTREAMING;
    @SerializedName("POLL")
    @Expose
    private POLL poll;
    @SerializedName("SURVEY")
    @Expose
    private SURVEY sURVEY;
    @SerializedName("TASK_MANAGER")
    @Expose
    private TASKMANAGER tASKMANAGER;
    @SerializedName("PALMLEAF_DRIVE")
    @Expose
    private PALMLEAFDRIVE pALMLEAFDRIVE;
    @SerializedName("EVENT_MANAGER")
    @Expose
    private EVENTMANAGER eVENTMANAGER;

    /**
     * The JSON key is "LMS", while the field and its accessors use the name lmsManager.
     */
    @SerializedName("LMS")
    @Expose
    private LMSManager lmsManager;

    /**
     * The key case differs between these two: "MOOD_POPUP" is in upper case and "mood_data" is in
     * lower case. Because Gson matches names exactly, the JSON must use these spellings or the
     * fields stay null.
     */
    @SerializedName("MOOD_POPUP")
    @Expose
    private MOOD_POPUP mood_popup;

    @SerializedName("mood_data")
    @Expose
    private MOOD_DATA mood_data;

    /**
     * Returns whatever Gson stored for "LMS_SELF_SUMMARY", or null if the key was absent.
     */
    public LMS_SELF_SUMMARY getLmsselfSummary() {
        return lmsselfSummary;
    }

    public LMS_TEAM_SUMMARY getLmsteamSummary() {
        return lmsteamSummary;
    }

    public INFOTAINMENT getInfotainment() {
        return infotainment;
    }

    public void setInfotainment(INFOTAINMENT infotainment) {
        this.infotainment = infotainment;
    }

    public ListViewMap getListViewMap() {
        return listViewMap;
    }

    public void setListViewMap(ListViewMap listViewMap) {
        this.listViewMap = listViewMap;
    }

    /**
     * ACHIEVEMENT_RATING, INFOTAINMENT and LIST_VIEW_MAP are each read into a nested object; their
     * accessor names follow the field names, not the JSON keys.
     */
    public ACHIEVEMENTRATING getAchievementrating() {
        return achievementrating;
    }

    public void setAchievementrating(ACHIEVEMENTRATING achievementrating) {
        this.achievementrating = achievementrating;
    }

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

    public String getFaq_url() {
        return faq_url;
    }

    public void setFaq_url(String faq_url) {
        this.faq_url = faq_url;
    }

    public String getConsent_form_url() {
        return consent_form_url;
    }

    public void setConsent_form_url(String consent_form_url) {
        this.consent_form_url = consent_form_url;
    }

    public DISCUSSIONFORUM getDISCUSSIONFORUM() {
        return dISCUSSIONFORUM;
    }

    public void setDISCUSSIONFORUM(DISCUSSIONFORUM dISCUSSIONFORUM) {
        this.dISCUSSIONFORUM = dISCUSSIONFORUM;
    }

    /**
     * Accessor names keep the field's mixed case, as getrECOMMENDED and setrECOMMENDED, so callers
     * must use these exact spellings.
     */
    public UrlStatus getrECOMMENDED() {
        return rECOMMENDED;
    }

    public void setrECOMMENDED(UrlStatus rECOMMENDED) {
        this.rECOMMENDED = rECOMMENDED;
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
        return myWork;
    }

    /**
     * Replaces the stored reference as given; the setters here do no copying and no null checks.
     */
    public void setMYWORK(MYWORK myWork) {
        this.myWork = myWork;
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
        return bot;
    }

    public void setBOT(BOT bot) {
        this.bot = bot;
    }

    public CHAT getCHAT() {
        return chat;
    }

    public void setCHAT(CHAT chat) {
        this.chat = chat;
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

    public POLL getPOLL() {
        return poll;
    }

    public void setPOLL(POLL poll) {
        this.poll = poll;
    }

    public SURVEY getSURVEY() {
        return sURVEY;
    }

    public void setSURVEY(SURVEY sURVEY) {
        this.sURVEY = sURVEY;
    }

    public TASKMANAGER getTASKMANAGER() {
        return tASKMANAGER;
    }

    public void setTASKMANAGER(TASKMANAGER tASKMANAGER) {
        this.tASKMANAGER = tASKMANAGER;
    }

    public PALMLEAFDRIVE getPALMLEAFDRIVE() {
        return pALMLEAFDRIVE;
    }

    public void setPALMLEAFDRIVE(PALMLEAFDRIVE pALMLEAFDRIVE) {
        this.pALMLEAFDRIVE = pALMLEAFDRIVE;
    }

    public EVENTMANAGER getEVENTMANAGER() {
        return eVENTMANAGER;
    }

    public void setEVENTMANAGER(EVENTMANAGER eVENTMANAGER) {
        this.eVENTMANAGER = eVENTMANAGER;
    }

    public LMSManager getLmsManager() {
        return lmsManager;
    }

    public void setLmsManager(LMSManager lmsManager) {
        this.lmsManager = lmsManager;
    }
}
