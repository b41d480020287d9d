/*
 * Small helpers that take a context: reading strings from the app's private "PrefsFile"
 * preferences, checking that text parses as a JSON object, and rating the current connection as a
 * single digit. getTimeStamp is getPreference with a fixed key, and both fall back to an empty
 * string.
 */
package com.telvero.ml.eventstream;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {


    public static String getTimeStamp(Context context) {

        return getPreference(context,"pref_time_stamp");
    }


    /**
     * True only when the text parses as a JSON object; a valid array such as "[1]" gives false.
     */
    public static boolean isValidJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException json_exc) {
            return false;
        }
        return true;
    }




    /*
    * Get Network quality
    * */
    public static char getNetworkQuality(Context ctx){


        String netwrk = "";
        // Result codes: '1' for Wi-Fi, '3' when connected with a 3G or LTE radio, '2' when
        // connected with a 2G radio, and '0' for anything else or on any exception.
        char quality = '0';
        try {

            ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // With no active network, type 0 is not Wi-Fi and isConnected is false, so the result
            // ends as '0'.
            int netType = (networkInfo != null) ? networkInfo.getType() : 0;
            boolean isConnected = ((networkInfo != null) && networkInfo.isConnected());
            boolean isRoaming = ((networkInfo != null) && networkInfo.isRoaming());

            String WiFi = "OFF";
            if (netType==ConnectivityManager.TYPE_WIFI)
            {
                WiFi = "ON";
            }

            TelephonyManager teleMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // The radio generation comes from the telephony network type, whichever network is
            // active. Types not listed leave netwrk empty.
            if(teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
                    || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
                    || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0 || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_EHRPD || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP)
            {
                netwrk = "3G";

            }
            else if(teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE
                    || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT
                    || teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_IDEN )
            {
                netwrk = "2G";

            }
            else if(teleMan.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
            {
                netwrk = "4G";

            }

            String mobileData = "OFF";
            if (isConnected)
            {
                mobileData = "ON";
            }

            String roaming = "OFF";
            if (isRoaming)
                roaming = "ON";

            // Roaming is only logged; it never affects the result.
            Log.d("Utilities","\n\nWIFI : " + WiFi + " \n Network Type : " + netwrk + "\n mobile data connected : " + isConnected + " \n ROAMING : " + roaming + "\n\n");


            // Wi-Fi is judged by the active network's type alone, without isConnected; the radio
            // counts only when connected. Example: connected but not on Wi-Fi with an LTE radio
            // gives "4G" and so '3'; the same with EDGE gives '2'.
            if (WiFi.equals("ON")){

                quality = '1';
            }else if(mobileData.equals("ON") && netwrk!=""){

                if (netwrk.equals("3G") || netwrk.equals("4G"))
                {
                    quality = '3';
                }else if(netwrk.equals("2G")){

                    quality = '2';
                }else{

                    return quality;
                }

            }else{

                return quality;
            }


        } catch (Exception e) {
            Log.d("Utilities",""+e);
            return '0';
        }

        return quality;

    }

    /**
     * Returns the stored string for key, or "" when the key is absent or reading throws.
     */
    public static  String getPreference(Context context,String key) {

        String timestamp = "";

        try{

            SharedPreferences prefs = context.getSharedPreferences(
                    "PrefsFile",Context.MODE_PRIVATE);
            timestamp = prefs.getString(key, "");
        }catch(Exception re){
            return timestamp;
        }
        return timestamp;
    }


}
