/*
 * Reads and writes user and app settings in the app's private shared preferences, nearly all in
 * one named file, and returns a default such as "", false, 0, -1 or null when a key is unset.
 * Alongside these accessors sit UI helpers: one process-wide progress dialog, custom toasts, Glide
 * image loading, keyboard hiding and language switching. Other helpers check free storage,
 * download and extract course archives, and build and send course redo records, saving a redo
 * locally when sending fails. The progress dialog lives in static fields, so showProgressDialog
 * and hideProgressDialog act on the same instance whatever context calls them.
 */
package com.telvero.ml.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.comviva.palmleaf.R;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.GamesDetailsActivity;
import com.telvero.ml.activities.SplashActvity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.InfoBundle;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.json.ZipExtractor;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.support.SupportActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared-preferences helpers, UI utilities, API payload builders and profile
 * helpers.
 */
public class AppPreferences {
      // ============ Sign-in / user profile constants ============
    static final String PREFERENCES_KEY_USER_EMAIL = "PREFERENCES_KEY_USER_EMAIL";
    /**
     * Several stored key strings differ from their constant names (mobile, first and last name),
     * so data lives under the string value; changing a value here leaves data saved under the old
     * key unreadable.
     */
    static final String PREFERENCES_KEY_USER_MOBILE_NO = "PREFERENCES_KEY_MOBILE_NO";
	 static final String PREFERENCES_KEY_USER_FIRST_NAME = "PREFERENCES_KEY_FIRST_NAME";
    static final String PREFERENCES_KEY_USER_LAST_NAME = "PREFERENCES_KEY_LAST_NAME";
    static final String PREFERENCES_KEY_USER_ID = "PREFERENCES_KEY_USER_ID";
 	static final String PREFERENCES_KEY_USER_COMPANY_ID = "PREFERENCES_KEY_USER_COMPANY_ID";
    static final String PREFERENCES_KEY_USER_COMPANY_URL = "PREFERENCES_KEY_USER_COMPANY_URL";
    static final String PREFERENCES_KEY_USER_COMPANY_LOGO = "PREFERENCES_KEY_USER_COMPANY_LOGO";
    /**
     * Holds the user profile as JSON text; isOjeStaff parses it and reads its is_oje_staff
     * integer.
     */
    static final String USER_PROFILE_DATA = "USER_PROFILE_DATA";
    /**
     * Read and written by two accessor pairs, getLearningFirstTab/setLearningFirstTab and
     * getLearningTabKey/setLearningTabKey, so both pairs share one stored string.
     */
    static final String LEARNING_FIRST_TAB = "LEARNING_FIRST_TAB";
    static final String IS_USER_MANAGER = "IS_USER_MANAGER";
    static final String IS_MAJOR_UPDATE = "IS_MAJOR_UPDATE";
	static final String PREFERENCES_MAIN_URL = "PREFERENCES_MAIN_URL";
	static final String PREFERENCES_KEY_IDENTIFIER = "PREFERENCES_KEY_IDENTIFIER";

	static final String PREFERENCES_KEY_PROFILE_UPDATE = "PREFERENCES_KEY_PROFILE_UPDATE";
	static final String PREFERENCES_DEMO_USER="PREFERENCES_DEMO_USER";

	/**
	 * Name of the private preferences file that almost every accessor opens; the email-id pair
	 * uses its own file and the status flag uses a file named after the package.
	 */
	static final String PALMLEAF_PREF="PalmLeaf_Pref";
	static final String PREFERENCES_KEY_USER_LOGIN = "preferences_key_user_login";
	static final String MY_PAGE_SYNC = "MY_PAGE_SYNC";
    static final String MY_FIRST_TAB_PAGE="MY_FIRST_TAB_PAGE";

	// ============ App settings keys (language, mood, settings) ============
	static final String Today_Date = "Today_Date";
	static final String LAST_CONFIG_DATE_KEY="LAST_CONFIG_DATE_KEY";
	static final String AUTO_LOGIN_KEY="AUTO_LOGIN_KEY";
	static final String LANGUAGE_KEY="language_key";
	static final String COMP_IDENTIFIER_KEY="comp_identifier_key";
	static final String LOGGED_OUT_EMAIL="logged_out_email";
	static final String LOGGED_OUT_COMPANY="logged_out_company";
	static final String KEY_LEARNING_HOUR="key_learning_hour";
	static final String KEY_STATUS_VAL="Statusval";
	static final String KEY_MOOD_POPUP_DATE="KEY_MOOD_POPUP_DATE";
	static final String KEY_BULLETIN_SAVE_DATE="KEY_BULLETIN_SAVE_DATE";
	
	/**
	 * Tag used when logging exceptions caught inside this class.
	 */
	public static final String TAG="f";
	/**
	 * Single dialog shared by every caller; showProgressDialog builds a new one only when this is
	 * null or not showing, and hideProgressDialog resets it to null after dismissing.
	 */
	private static Dialog progressDialog = null;
	/**
	 * The animated image inside progressDialog, replaced each time a new dialog is built.
	 */
	private static ImageView progressImage;

	// ============ MY_PAGE_SYNC: flag telling whether My Page has been synced ============
	public static Boolean isMyPageSync(Context mContext){
		// Returns false when the flag was never written.
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Boolean isMyPageSync = pref.getBoolean(MY_PAGE_SYNC, false);

		return isMyPageSync;
	}

	public static void setMyPageSync(Context mContext,boolean isMyPageSync){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(MY_PAGE_SYNC, isMyPageSync);
		// apply writes to disk in the background, unlike most setters here, which commit
		// synchronously; readers see the new in-memory value at once either way.
		edit.apply();
	}

// ============ Current user identity ============
	public static String getUserEmail(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		// An empty string, not null, means no email is stored.
		String userEmail = pref.getString(PREFERENCES_KEY_USER_EMAIL, "");
		return userEmail;
	}

    public static String getMyFirstTabPage(Context mContext){
        SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        // When nothing is stored the key name itself is returned, so callers can compare against
        // MY_FIRST_TAB_PAGE to detect an unset value.
        String firstTabPage = pref.getString(MY_FIRST_TAB_PAGE,MY_FIRST_TAB_PAGE);
        return firstTabPage;
    }

    public static void setMyFirstTabPage(Context mContext,String tabPage) {
        SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString(MY_FIRST_TAB_PAGE, tabPage);
        // commit blocks until the write reaches disk.
        edit.commit();
    }

    public static String getLearningFirstTab(Context mContext){
        SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        String firstTabPage = pref.getString(LEARNING_FIRST_TAB,"");
        return firstTabPage;
    }

    public static void setLearningFirstTab(Context mContext,String tabPage) {
        SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString(LEARNING_FIRST_TAB, tabPage);
        edit.commit();
    }
    public static String getLearningTabKey(Context mContext){
        SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        // Reads the same LEARNING_FIRST_TAB entry as getLearningFirstTab, so the two getters
        // return the same value.
        String userEmail = pref.getString(LEARNING_FIRST_TAB, "");
        return userEmail;
    }

    public static void setLearningTabKey(Context mContext,String userEmail) {
        SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        // Overwrites whatever setLearningFirstTab stored, since both write LEARNING_FIRST_TAB.
        edit.putString(LEARNING_FIRST_TAB, userEmail);
        edit.commit();
    }

    
	public static String getMobileNo(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		String mobileNo = pref.getString(PREFERENCES_KEY_USER_MOBILE_NO, "");
		return mobileNo;		
	}

	public static String getUserEmailId(Context mContext){
		// Kept in a separate preferences file, so changes to PALMLEAF_PREF leave this email
		// untouched.
		SharedPreferences pref = mContext.getSharedPreferences("email_shared_preferences", Context.MODE_PRIVATE);
		return  pref.getString("PREFERENCES_KEY_USER_EMAIL_ID", "");
	}
	public static String getFirstName(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		String firstName = pref.getString(PREFERENCES_KEY_USER_FIRST_NAME, "");
		return firstName;		
	}
	public static String getLastName(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		String lastName = pref.getString(PREFERENCES_KEY_USER_LAST_NAME, "");
		return lastName;		
	}
	
	public static String getFullName(Context mContext){
		// Always joins with one space: with neither name stored the result is " ", and a first
		// name with no last name ends in a trailing space.
		String fullName = getFirstName(mContext)+" "+getLastName(mContext);
		return fullName;		
	}
	/*
	 * Functions to set user details
	 */
	public static void setMobileNo(Context mContext,String mobileNo){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_KEY_USER_MOBILE_NO, mobileNo);
		edit.commit();
	}

	public static void setUserEmailId(Context mContext,String emailId){
		SharedPreferences pref = mContext.getSharedPreferences("email_shared_preferences", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString("PREFERENCES_KEY_USER_EMAIL_ID", emailId);
		edit.commit();
	}
	public static void setFirstName(Context mContext,String firstName){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_KEY_USER_FIRST_NAME, firstName);
		edit.commit();
	}
	public static void setLastName(Context mContext,String lastName){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_KEY_USER_LAST_NAME, lastName);
		edit.commit();
	}
	
   /*
    * Function to get and set user Id
    */
	public static String getUserId(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		String userId = pref.getString(PREFERENCES_KEY_USER_ID, "");
		return userId;		
	}

	/*
	 * Functions to get and set coporate details
	 */
	public static void setUserCompanyLogo(Context mContext,String userCompanyLogo){
		
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_KEY_USER_COMPANY_LOGO, userCompanyLogo);
		edit.commit();
	}
	
	public static String getUserCompanyLogo(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		String userCompanyLogo = pref.getString(PREFERENCES_KEY_USER_COMPANY_LOGO, "");
		return userCompanyLogo;		
	}

    // ============ Company id / logo ============
    public static void setUserCompanyId(Context mContext, String userCompanyId) {
		
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_KEY_USER_COMPANY_ID, userCompanyId);
		edit.commit();
	}
	
	public static String getUserCompanyId(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		// When no company id is stored, a fixed fallback id is returned instead of an empty
		// string.
		String userCompanyId = pref.getString(PREFERENCES_KEY_USER_COMPANY_ID, "EXAMPLECO");
		return userCompanyId;		

	}

	public static void setProfileUpdate(Context mContext,boolean value){
		
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(PREFERENCES_KEY_PROFILE_UPDATE, value);
		edit.commit();
	}
	
	public static boolean isProfileUpdate(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		boolean isProfileUpdate = pref.getBoolean(PREFERENCES_KEY_PROFILE_UPDATE, false);
		return isProfileUpdate;		
	}

    //----------------------------------------------------------------------------------
	 // SETTING THE USER DEFAULT USERNAME::& USER ID
  //----------------------------------------------------------------------------------
    public static void setUserEmail(Context mContext,String userEmail){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_KEY_USER_EMAIL, userEmail);
		edit.commit();
	}

	public static void setUserId(Context mContext,String userEmail){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_KEY_USER_ID, userEmail);
		edit.commit();
	}

	public static void setIdentifier(Context mContext, String identifier){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_KEY_IDENTIFIER, identifier);
		edit.commit();
	}

	public static String getIdentifier(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		return pref.getString(PREFERENCES_KEY_IDENTIFIER, "");
	}

	public static String getUserCompanyUrl(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		// Falls back to the primary server address held by the splash activity when no company URL
		// is stored.
		String userCompanyId = pref.getString(PREFERENCES_KEY_USER_COMPANY_URL, SplashActvity.primaryServerUrl);
		return userCompanyId;		
	}
	
	public static void setUserCompanyUrl(Context mContext,String userCompanyUrl){
		
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_KEY_USER_COMPANY_URL, userCompanyUrl);
		edit.commit();
	}

	
	/*===============================================================================
     * Set and get self decided (or dynamic) value in tabs of shared preferences.
    ===============================================================================*/

	public static void setMainUrl(String mainUrl){
		// Uses the application context, so it needs no context argument and can be called from
		// anywhere.
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(PREFERENCES_MAIN_URL, mainUrl);
		edit.commit();
	}
	public static String getMainUrl(){
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		// A stored URL always wins; otherwise the default follows SplashActvity.serverConfig: 3
		// picks the primary URL, 2 the secondary URL, and any other value the test URL plus ":",
		// the port and "/", so test URL T with port 8080 gives "T:8080/".
		String serverUrl = pref.getString(PREFERENCES_MAIN_URL,SplashActvity.serverConfig==3?SplashActvity.primaryServerUrl :
				(SplashActvity.serverConfig==2?SplashActvity.secondaryServerUrl:
						SplashActvity.testServerUrl+":"+SplashActvity.serverPort+"/"));
		return serverUrl;
	}

	
	/**
	 * Writes any string under the caller's key; a null value removes the key, because
	 * SharedPreferences treats putString with null as a removal.
	 */
	public static void savePref(String key,String value){
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PALMLEAF_PREF,
				Context.MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		editor.putString(key, value);
		editor.commit();

	}	
	public static String getPref(String key){
		String value = "";
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PALMLEAF_PREF,
				Context.MODE_PRIVATE);
		// Same empty-string default as getPrefOrEmpty.
		value = sharedPrefs.getString(key, "");	
		
		return value;
	}
	
	
	public static void setPrefValue(String key,String value){
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PALMLEAF_PREF,
				Context.MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
			// A null value is replaced by the key itself, so reading it back returns the key name
			// rather than an empty string.
			if(value!= null)
				editor.putString(key, value);
			else 
				editor.putString(key, key);
				editor.commit();
	}	
	/*===================================================================
     * Get the value as string from shared preferences of the given key.
    ====================================================================*/
	public static String getPrefOrEmpty(String key){		
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PALMLEAF_PREF,
				Context.MODE_PRIVATE);
		return  sharedPrefs.getString(key, "");	
	}
	
	
	public static void setPrefInt(String key,Integer value) {
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PALMLEAF_PREF,
				Context.MODE_PRIVATE);				
			Editor editor = sharedPrefs.edit();
			// A null value stores 0, the same value getPrefInt returns for a missing key.
			if(value!= null)
				editor.putInt(key, value);
			else 
				editor.putInt(key, 0);
				editor.commit();
	}	
	
	public static int getPrefInt(String key){
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PALMLEAF_PREF,
				Context.MODE_PRIVATE);		
		return sharedPrefs.getInt(key, 0);		
	}
	
	public static void setPrefBoolean(String key,Boolean value) {
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PALMLEAF_PREF,
				Context.MODE_PRIVATE);				
			Editor editor = sharedPrefs.edit();
			// A null value stores false, the same value getPrefBoolean returns for a missing key.
			if(value!= null)
				editor.putBoolean(key, value);
			else 
				editor.putBoolean(key, false);
				editor.commit();
	}	
	
	public static Boolean getPrefBoolean(String key){
		Context mContext = MlearningApplication.getAppContext();
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PALMLEAF_PREF,
				Context.MODE_PRIVATE);		
		return sharedPrefs.getBoolean(key, false);		
	}

   //----------------------------------------------------------------------------------
	 // Function is write to set and get the value from preference from demo user
  //----------------------------------------------------------------------------------
	public static void setDemoUser(Context mContext,boolean demoUserBoolean){
		
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(PREFERENCES_DEMO_USER, demoUserBoolean);
		edit.commit();
	}
	
	public static boolean isDemoUser(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		boolean isDemoUser = pref.getBoolean(PREFERENCES_DEMO_USER, false);
		return isDemoUser;		
	}

    //----------------------------------------------------------------------------------
	 // Function is write to set and get the value from shared preferences
  //----------------------------------------------------------------------------------

	public static boolean isUserManager(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		boolean isUserManager = pref.getBoolean(IS_USER_MANAGER, false);
		return isUserManager;
	}

	public static void setUserManager(Context mContext,boolean isUserManager){
		
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(IS_USER_MANAGER, isUserManager);
		edit.commit();
	}

	public static boolean isMajorUpdate(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        boolean isMajorUpdate = pref.getBoolean(IS_MAJOR_UPDATE, false);
		return isMajorUpdate;
	}

	public static void setMajorUpdate(Context mContext,boolean isMajorUpdate){
		
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(IS_MAJOR_UPDATE, isMajorUpdate);
		edit.commit();
	}


	
	/**
	 * Logs only when the message is non-null and the application's debug flag is on; otherwise
	 * nothing is written.
	 */
	public static void logInfo(String tag,String message ){
		try {
			if(message!=null){
				if(MlearningApplication.debugEnabled){
					Log.i(tag, message);
				}
			}
		} catch (Exception e) {
			// Routes through logSafely, which calls back into logInfo under the same guards.
			logSafely(TAG,"Message is======:"+e.getMessage()+"Cause is ===========:"+e.getCause()+"StackTrace is :"+e.getStackTrace());
		}
		
	}
	
	 /**
	  * Wraps logInfo and catches only NullPointerException; logInfo already catches other
	  * exceptions itself.
	  */
	 public static void logSafely(String tag, String message) {
		 try{
			 logInfo(tag, message);
		 }catch (NullPointerException e) {
			 logInfo(TAG,"Message is======:"+e.getMessage()+"Cause is ===========:"+e.getCause()+"StackTrace is :"+e.getStackTrace());
		}
     }
	 
	public static void showProgressDialog(Context cxt, String msg) {
		try{
			 if(cxt !=null){
				// A dialog already on screen is left alone, so repeated calls do not stack
				// dialogs; a dialog that was built but never shown is discarded and rebuilt.
				if (progressDialog == null || !progressDialog.isShowing()) {
					Log.i("Common Dialog Shown ",cxt.getClass().getSimpleName()+System.currentTimeMillis());
					progressDialog = new Dialog(cxt, R.style.ProgressDialogCustomTheme);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_progress);
					progressImage = (ImageView)progressDialog.findViewById(R.id.iv_custom_prog);
					// Not cancelable, so the user cannot dismiss it; hideProgressDialog is the way
					// to close it.
					progressDialog.setCancelable(false);
					progressImage.setBackgroundResource(R.drawable.loading_anim);
					
					// The frame animation is started from a runnable posted to the image's message
					// queue, so it runs after this method has finished setting up the dialog.
					progressImage.post(new Runnable() {

					    @Override
					    public void run() {
					        AnimationDrawable frameAnimation = (AnimationDrawable) progressImage.getBackground();
					        frameAnimation.start();
					    }
					});

					// The dialog is shown only when the network is available; offline it is built
					// but stays hidden, and the next call replaces it.
					if(AppHelper.isNetworkAvailable(cxt)){
						if(progressDialog!= null && !progressDialog.isShowing() ){
							progressDialog.show();	
						}
					}
				}
			 }
		}catch(Exception e){

			logInfo("ProgressDialog diplay status", "IS already showing");
			// Any exception while building or showing drops the reference, so the next call starts
			// fresh.
			progressDialog = null;
		}
	}
	
	public static void hideProgressDialog(Context cxt) {
		try{
			// Does nothing when no dialog is showing; the dialog is found through the static
			// field, whichever context is passed.
			if (progressDialog != null && progressDialog.isShowing()) {
				Log.i("Common Dialog Hidden ",System.currentTimeMillis()+"");
				progressDialog.dismiss();
				progressDialog = null;
			}
		}catch (Exception e) {
			logSafely(TAG,"Message is======:"+e.getMessage()+"Cause is ===========:"+e.getCause()+"StackTrace is :"+e.getStackTrace());
		}
	}
		
	@SuppressLint("NewApi")
	public static boolean hasEnoughSpace(double calculatedSize, Context con){
		File path = null; 
		StatFs stat = null; 
		long bytesAvailable = 0;
		double megAvailable = 0;

		path = Environment.getExternalStorageDirectory();
	    stat = new StatFs(path.getPath());
	    if(Build.VERSION.SDK_INT > 17){
	    	// From API 18 the long-returning block methods are used; older releases use the int
	    	// versions, cast to long before multiplying so the product does not overflow int.
	    	bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	    }
	    else{
	    	bytesAvailable = (long)stat.getAvailableBlocks() *(long)stat.getBlockSize();
	    }
	    
	    // Example: 50,000 free blocks of 4096 bytes give 204,800,000 bytes, about 195.3 MB, which
	    // passes the check below.
	    megAvailable = bytesAvailable / (double)(1024 * 1024);
		
	    // Free space must be strictly above a fixed 100 MB.
	    if(megAvailable > 100){
	    	return true;
	    }
	    
		// Shows the no-space message itself, so callers need not show one when this returns false.
		Toast.makeText(con, con.getString(R.string.no_space_message), Toast.LENGTH_LONG).show();
	    
		return false;
	}


	public static void setUserLoggedIn(Context mContext,boolean isLoginBoolean){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(PREFERENCES_KEY_USER_LOGIN, isLoginBoolean);
		// apply writes asynchronously, but later reads see the new flag at once.
		edit.apply();

	}
	
	public static boolean isUserLoggedIn(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		boolean isLoggedInUser = pref.getBoolean(PREFERENCES_KEY_USER_LOGIN, false);
		return isLoggedInUser;		
	}
	
	public static String getDocumentPath(Activity activity, String contentId) {
		File baseDir = AppHelper.getLearningContentDir(activity);
		// java.io.File drops the trailing separator, so content id 42 under base B yields
		// B/42/document.
		File file = new File(baseDir.getAbsolutePath()+"/"+contentId+"/document/");
		return file.getAbsolutePath();
	}


    //----------------------------------------------------------------------------------
	 // Function is write to DownLoad the course(Zip)Function
  //----------------------------------------------------------------------------------
	public static boolean downloadCourseZip(String downloadUrl, String courseId, Activity activity){
		boolean courseUnzip = false;
		
		// The archive URL is the base URL, a slash and the course id with ".zip", so base U and
		// course 17 give U/17.zip.
		String webUrl=downloadUrl+"/"+ courseId+".zip";

		// Extraction goes into the course's own directory, as given by AppHelper.
		String path = AppHelper.getCourseDir(courseId, activity).getAbsolutePath();

		ZipExtractor zipExtractor = new ZipExtractor(); 

		try{
			// Games are extracted keeping their folder structure; other courses use the plain
			// unzip.
			if(activity instanceof GamesDetailsActivity){
				zipExtractor.unzipWithFolders(webUrl, path);	
			}
			else{
				zipExtractor.unzip(webUrl, path);
			}
			// The success toast appears as soon as extraction returns, before the leftover archive
			// is cleaned up.
			Toast.makeText(activity,activity.getString(R.string.File_Download_Sucess) , Toast.LENGTH_SHORT).show();
			
			File baseDir = AppHelper.getLearningContentDir(activity);

			// After extraction any file named courseId.zip in the learning content directory is
			// deleted; the method reports true only when that directory exists and its listing
			// completes without an exception.
			if (baseDir.exists()) {
				try{
					// listFiles can return null, for example on an I/O error; the resulting
					// exception is caught below and the result stays false.
					File f[] = baseDir.listFiles();			

					if(f.length!=0){

						for(int i=0; i<f.length;i++){
							if(f[i].getName().equals(courseId+".zip")){
								f[i].delete();
							}

						}
					}

					courseUnzip = true;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// Extraction failures are reported to Crashlytics and the method returns false.
			Crashlytics.logException(ex);
		}
		return courseUnzip;
	}

    public static void showToast(Context mContext, String Message) {

		LayoutInflater inflater = LayoutInflater.from(mContext);

		// Inflated without a parent, since the Toast owns the view.
		View layout = inflater.inflate(R.layout.toast_layout, null);


		// set a message
		TextView text = (TextView) layout.findViewById(com.comviva.palmleaf.R.id.text);
        text.setText(Message);
        // Built on the application context so the toast holds no reference to the calling
        // activity.
        Toast toast = new Toast(mContext.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
    }


	public static void notifyIfSectionCompleted(Activity activity){
		CourseDatabase courseDb = CourseDatabase.getInstance(activity);
		String msg = activity.getString(R.string.notify_user_msg_completed_section);
		try {
			// Any pending review counted by the course database triggers the completed-section
			// message; a failure while counting is only printed.
			int reviewCount = courseDb.countReviewPending();
			if(reviewCount>0){
				AppHelper.showErrorDialog(activity, msg);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void hideKeyboard(EditText et,Activity activity){
		// Does nothing when the activity has no focused view; otherwise the keyboard is hidden
		// using the given field's window token, whichever view holds focus.
		if(activity.getCurrentFocus()!=null){
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

    public static void loadImage(String path,final ImageView imageView,Activity activity){
	    if(path != null && !path.trim().isEmpty()){
            Glide.with(activity)
                    .load(path).asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
						@Override
						public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
							// Scales the view's height to the bitmap's aspect ratio at the view's
							// current width: a 600 px wide view and a 300x200 bitmap give ratio
							// 2.0 and height 400. Before layout the view's width is 0, and so is
							// the new height.
							double ratio = (double)imageView.getWidth() / resource.getWidth();
							ViewGroup.LayoutParams params = imageView.getLayoutParams();
							params.height = (int) (ratio * resource.getHeight());
							imageView.setImageBitmap(resource);
							// Returning false lets Glide go on to deliver the bitmap to the view
							// target as usual.
							return false;
						}

						@Override
						public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
							// Returning false leaves error handling to Glide's default behaviour.
							return false;
						}
					}).into(imageView);
        }else{
            // A null or blank path still goes through Glide, with disk and memory caches skipped,
            // so any earlier request on this view is replaced.
            Glide.with(activity).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
        }
    }

	public static void loadCircularImage(String path, final ImageView imageView, final Activity activity, int defaultImgId){
		if(path != null && !path.trim().isEmpty()){
			Glide.with(activity)
					.load(path).asBitmap()
					.placeholder(defaultImgId)
					.error(defaultImgId).centerCrop()
					.into(new BitmapImageViewTarget(imageView) {
						@Override
						protected void setResource(Bitmap resource){
							// Each loaded bitmap is wrapped in a circular RoundedBitmapDrawable
							// before it is set; placeholder and error drawables bypass this method
							// and are shown uncropped.
							RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							imageView.setImageDrawable(circularBitmapDrawable);
						}
					});
		}else{
			// With no usable path the default image serves as placeholder and error image, neither
			// center-cropped nor circular.
			Glide.with(activity).load(path).placeholder(defaultImgId).error(defaultImgId).into(imageView);
		}
	}

	public static void loadImageWithPlaceholder(String path, final ImageView imageView, Activity activity, int defaultImgId){
		try {
			if(path != null && !path.trim().isEmpty()){
				Glide.with(activity)
						.load(path).asBitmap()
						.placeholder(defaultImgId)
						.error(defaultImgId).centerCrop()
						.into(imageView);
			}else{
				// Same fallback as loadCircularImage for a null or blank path.
				Glide.with(activity).load(path).placeholder(defaultImgId).error(defaultImgId).into(imageView);
			}
		} catch (Exception e) {
			// Exceptions from Glide setup are printed, not passed to the caller.
			e.printStackTrace();
		}
	}

	public static boolean collectMissingPermission(List<String> missingPermeession, String currentPermission, Activity activity){
		// Runtime permission checks exist only from Android M; on older versions nothing is added
		// to the list, because permissions are granted at install time.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
			if(activity.checkSelfPermission(currentPermission)!= PackageManager.PERMISSION_GRANTED){
				// Each denied permission is appended to the caller's list, so all of them can be
				// requested together afterwards.
				missingPermeession.add(currentPermission);
				return false;
			}
		}
		return false;
	}

	public static String formatFileSize(long size) {
		// Zero and negative sizes give "0" with no unit.
		if(size <= 0) return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// The unit index is the floor of log base 1024 of the size: 1536 bytes gives 1.06, so
		// index 1 and 1536/1024 = 1.5, formatted as "1.5 KB"; 1,048,576 bytes gives index 2 and "1
		// MB".
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		// Pattern "#,##0.#" keeps at most one decimal and groups thousands, using the default
		// locale's symbols.
		return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	public static void setLastConfigDate(Context mContext, long timeMillis){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putLong(LAST_CONFIG_DATE_KEY, timeMillis);
		edit.commit();
	}

	public static long getLastConfigDate(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		// -1 means no config date has been saved.
		long timeMillis = pref.getLong(LAST_CONFIG_DATE_KEY, -1);
		return timeMillis;
	}

	public static void populateLanguages(LinkedHashMap<String, String> languageMap) {
		// A LinkedHashMap keeps insertion order, so English is listed before Hindi; keys are
		// display names and values are locale codes.
		languageMap.put("English","en_US");
		languageMap.put("Hindi","hi_IN");
	}

	public static boolean isAutoLogin(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		boolean autoLogin = pref.getBoolean(AUTO_LOGIN_KEY, false);
		return autoLogin;
	}

	public static void setAutoLogin(Context mContext, boolean autoLogin){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(AUTO_LOGIN_KEY, autoLogin);
		edit.commit();
	}

	public static void setLanguageKey(Activity activity, String languageKey){
		SharedPreferences pref = activity.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		// A null key is stored as "en", matching getLanguageKey's default.
		edit.putString(LANGUAGE_KEY, languageKey == null ? "en" : languageKey);
		edit.commit();
	}

	public static String getLanguageKey(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		String languageKey = pref.getString(LANGUAGE_KEY, "en");
		return languageKey;
	}

	public static void changeLanguage(Activity activity, String languageKey) {
		Locale locale = new Locale(languageKey);
		// Changes the JVM default locale as well as the activity's resources, so
		// getDefaultLanguage and getLanguage2 both reflect the new language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// updateConfiguration affects resources loaded from now on; views already inflated keep
		// their old text, so the activity is relaunched next.
		activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
		// Relaunches the same activity with its own intent plus a flag extra; the new instance
		// starts before the current one finishes.
		Intent i = activity.getIntent();
		i.putExtra("lang_check_required", true);
		activity.startActivity(i);
		activity.finish();
	}

	public static String getLanguage2(Activity activity){
		// Reads the language from the activity's resource configuration, which can differ from the
		// JVM default that getDefaultLanguage reads.
		Locale locale = activity.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	public static String getDefaultLanguage(Activity activity){
		return Locale.getDefault().getLanguage();
	}

	public static void setCompIdentifier(Activity activity, String identifier){
		SharedPreferences pref = activity.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(COMP_IDENTIFIER_KEY, identifier);
		edit.commit();
	}

	public static String getCompIdentifier(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		String compIdentifier = pref.getString(COMP_IDENTIFIER_KEY, "");
		return compIdentifier;
	}

	public static void setLoggedOutEmail(Context mContext,String userEmail){

		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(LOGGED_OUT_EMAIL, userEmail);
		edit.commit();
	}
	
	public static String getLoggedOutEmail(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		String mobileNo = pref.getString(LOGGED_OUT_EMAIL, "");
		return mobileNo;
		
	}

    //----------------------------------------------------------------------------------
	 // Function is write to Set & Get company name.
    //----------------------------------------------------------------------------------

	public static void setLoggedOutCompany(Context mContext,String mCompanyName){
		
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(LOGGED_OUT_COMPANY, mCompanyName);
		edit.commit();
	}
	
	public static String getLoggedOutCompany(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		String company = pref.getString(LOGGED_OUT_COMPANY, "");
		return company;
	}
	
	public static void setStatusVal(Context mContext,boolean status){
		
		// Stored in a preferences file named after the package, not PALMLEAF_PREF, so it is kept
		// apart from the other settings here.
		SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(KEY_STATUS_VAL, status);
		edit.commit();
	}
	
	public static boolean isStatusVal(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_STATUS_VAL, false);
	}
	
	public static void showFeedback(final Context context){

        // Feedback configuration that tags each request with the stored company id;
        // getUserCompanyId supplies its fallback id when none is stored.
        ZendeskFeedbackConfiguration conversationsConfig = new ZendeskFeedbackConfiguration() {

            @Override
            public List<String> getTags() {
                if(getUserCompanyId(context) !=  null)
                    return Arrays.asList(getUserCompanyId(context));
                else
                    return Arrays.asList("Login");

            }

            @Override
            public String getAdditionalInfo() {

                return "";
            }

            @Override
            public String getRequestSubject() {
                return "PalmLeaf Android Request";
            }
        };

        SupportActivity.Builder supportActivityBuilder = new SupportActivity.Builder();
        supportActivityBuilder.withContactConfiguration(conversationsConfig);
        // Opens the support screen with this contact configuration.
        supportActivityBuilder.show(context);
    }

	public static void setLearningHour(Context mContext, long time){
		SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putLong(KEY_LEARNING_HOUR, time);
		edit.commit();
	}

	public static long getLearningHour(Context context){
		SharedPreferences pref = context.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
		// -1 when no learning hour has been stored.
		return pref.getLong(KEY_LEARNING_HOUR, -1);
	}


    public static void setTodayDate(Context mContext, String datetime){
        SharedPreferences pref = mContext.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString(Today_Date,datetime);
        edit.commit();
    }

    public static String getMoodPopupDate(Context context){
        SharedPreferences pref = context.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        // Returns null, not an empty string, when no mood popup date is saved, so callers must
        // check for null.
        return pref.getString(KEY_MOOD_POPUP_DATE, null);
    }

    public static void setMoodPopupDate(Context context, String timestamp){
        SharedPreferences pref = context.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString(KEY_MOOD_POPUP_DATE,timestamp);
        edit.commit();
    }

    public static String getBulletinSaveDate(Context context){
        SharedPreferences pref = context.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        // Also null when unset.
        return pref.getString(KEY_BULLETIN_SAVE_DATE, null);
    }

    public static void setBulletinSaveDate(Context context, String date){
        SharedPreferences pref = context.getSharedPreferences(PALMLEAF_PREF, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString(KEY_BULLETIN_SAVE_DATE,date);
        edit.commit();
    }

	/**
	 * Builds the redo request body: an array holding one object with course id, module number,
	 * redo type, current integer progress and a redoTime array with one current timestamp, for
	 * example
	 * [{"courseId":"17","moduleNumber":"2","redoType":"module","progress":50,"redoTime":["<now>"]}].
	 */
	public static JsonArray buildRedoPayload(String redoType, String moduleNumber, String courseId, MlearningApplication mlearningApplication) {
		JsonArray jsonArray = new JsonArray();
		JsonObject jsonObject = new JsonObject();
		String current = AppHelper.getCurrentTimestamp();
		jsonObject.addProperty("courseId", courseId);
		jsonObject.addProperty("moduleNumber", moduleNumber);
		jsonObject.addProperty("redoType", redoType);
		jsonObject.addProperty("progress", getProgress(mlearningApplication, courseId));
		jsonObject.add("redoTime", new Gson().toJsonTree(new String[] { current }));
		jsonArray.add(jsonObject);
		return jsonArray;
	}


	public static void syncRedo(final Activity activity, final String courseId, final MlearningApplication mlearningApplication,
				String redoType, String moduleNumber) {
		getProgress(mlearningApplication, courseId);
		String requestUrl = ApiConstants.courseRedoUrl;
				try {
					// Offline, nothing is sent and nothing is saved; the local fallback runs only
					// after a request has been attempted.
					if (AppHelper.isNetworkAvailable(activity)) {
					final JsonArray payload = buildRedoPayload(redoType, moduleNumber, courseId, mlearningApplication);
						ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
						// The JSON array is posted through the common endpoint at
						// ApiConstants.courseRedoUrl.
						Call<JsonObject> call = apiService.getDataCommon(requestUrl, payload);

						// The call is cloned before enqueueing, so the original Call object is
						// never executed.
						call.clone().enqueue(new Callback<JsonObject>() {
							@Override
							public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
								// A reply with a non-success HTTP status is saved locally just
								// like a network failure; a successful reply needs nothing more.
								if (response != null && !response.isSuccessful()) {
									storeLocally();
								}
							}

							@Override
							public void onFailure(Call<JsonObject> call, Throwable t) {
								storeLocally();
								// The failure is classified, mapped to a message, and shown only
								// when that message is not empty.
								String errorMsg = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t,activity),MlearningApplication.getInstance());
								if (!"".equals(errorMsg)) {
									AppHelper.showErrorDialog(activity, errorMsg);
								}
							}

							private void storeLocally() {
								// On a failure or an error reply the redo is read back from the payload and stored
								// locally. A "module" redo keeps its module number; anything else
								// is saved as a "course" redo with the completed chapter ids.
								JsonObject object = payload.get(0).getAsJsonObject();
								String mRedoType = object.get("redoType").getAsString();
								String mmoduleNumber = object.get("moduleNumber").getAsString();

								// Store the redo locally so it can be sent later
								if (mRedoType.equals("module")) {
									saveRedoRecord(courseId, "module", mmoduleNumber, activity, mlearningApplication);
								} else {
									String chapterids = mlearningApplication.getSessionManager().getCompletedChapterIds(courseId);
									saveRedoRecord(courseId, "course", chapterids, activity, mlearningApplication);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			
	/*moduleNumber is for course redo i.e to pass the all module ID*/
		public static void saveRedoRecord(String courseId,String mode,String moduleNumber, Activity activity, MlearningApplication mlearningApplication){
		// Raw list holding the single redo timestamp taken now.
		ArrayList redoTimeAray = new ArrayList();
		String time = AppHelper.getCurrentTimestamp();
		redoTimeAray.add(time);
		int progressCal = getProgress(mlearningApplication, courseId);
		// Progress is recomputed at save time and stored as a string.
		LocalContentStore.saveCourseProgress(activity, new InfoBundle(courseId, mode, moduleNumber, redoTimeAray, progressCal + ""));
	}

	public static int getProgress(MlearningApplication mlearningApplication, String courseId) {
		// courseId must be numeric; a non-numeric id makes parseInt throw NumberFormatException.
		int totalItems = mlearningApplication.getSessionManager().countLpItems(Integer.parseInt(courseId));
		int completedItems = mlearningApplication.getSessionManager().countCompletedItems(Integer.parseInt(courseId));
		// Progress is completed items times the rounded per-item percentage, truncated: 2 of 3
		// gives 2 × 33.33 = 66.66, returned as 66; a course with no items gives 0.
		double progress = completedItems * computeRatio(totalItems + "");
		return (int) progress;

	}

	public static double computeRatio(String total) {
		double retProgress = 0.0;
		float totalFrom10 = 0;
		// The total must parse as a number; a zero total returns 0.0, so there is no division by
		// zero.
		totalFrom10 = Float.parseFloat(total);
		if (totalFrom10 == 0) {
			return retProgress;
		}
		double ratio = 100.0 / totalFrom10;
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		// Rounds to at most two decimals with US symbols, so the separator is always "." and
		// parseDouble can read it back: 100/8 stays "12.5", 100/3 becomes "33.33", 100/6 becomes
		// "16.67".
		DecimalFormat twoDigit = new DecimalFormat("##.##", otherSymbols);
		String toDisplay = twoDigit.format(ratio);
		logInfo("return progress", ratio + "");
		return Double.parseDouble(toDisplay);
	}
	
	public static Boolean isOjeStaff() {
		// getPrefOrEmpty never returns null; an unset profile gives "", which fails to parse and
		// ends in the JSONException branch.
		String userProfileData = getPrefOrEmpty(AppPreferences.USER_PROFILE_DATA);
		JSONObject userDataObj;
		try {
			if(userProfileData != null){
				userDataObj = new JSONObject(userProfileData);
				// Only the value 1 counts; a missing or non-integer is_oje_staff throws
				// JSONException, which returns false.
				if (userDataObj.getInt("is_oje_staff") == 1) {
					return true;
				} else {
					return false;
				}
			}
			
		} catch (JSONException e) {
			return false;
		}
		
		
		return false;

	}

}
