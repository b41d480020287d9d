package com.telvero.ml.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Utility class for getting the device name.
 */

public  final class DeviceInfo
{
    public static String getSimCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Uppercased ISO country code of the SIM, for example "in" becomes "IN".
        String CountryID = manager.getSimCountryIso().toUpperCase();
        return CountryID;
    }

    /**
     * Returns the device name followed by the country of the SIM card.
     */
    public static String getDeviceLocationInfo(Context context) {

        return getDeviceName()+" from "+getCountryName(context);
    }

    /**
     * Returns the consumer friendly device name built from the manufacturer and model.
     */
    public static String getDeviceName() {

        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // The check is case-sensitive. A model that already carries the manufacturer name is used
        // alone, otherwise the manufacturer is prefixed.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter of every whitespace-separated word.
     */
    private static String capitalizeWords(String phrase) {

        if (TextUtils.isEmpty(phrase))
            return phrase;

        char[] array = phrase.toCharArray();
        // Uppercase all letters that follow a whitespace character.
        StringBuilder sb = new StringBuilder();
        // Starts true so the first letter is capitalised. It stays true across digits, so " 5g
        // phone" gives " 5G Phone".
        boolean lastCharIsWhiteSpace = true;
        for (int i = 0; i < array.length; i++) {
            if (lastCharIsWhiteSpace && Character.isLetter(array[i])) {
                sb.append(Character.toUpperCase(array[i]));
                lastCharIsWhiteSpace = false;
            } else {
                if (Character.isWhitespace(array[i])) {
                    lastCharIsWhiteSpace = true;
                }
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    private static String getCountryName(Context context) {
        String countryCode = getSimCountryCode(context);
        // The country name is given in the device's default language.
        Locale locale = new Locale("", countryCode);
        locale.getDisplayCountry();
        return locale.getDisplayCountry();

    }



}
