/*
 * Static helpers for MD5 hex digests and for looking up string resources by name.
 */
package com.pelnovel.winecard.common.utils;

import android.content.Context;
import android.content.res.Resources;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

    public static String md5Hex(final String value) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(value.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (int i=0;i<bytes.length;i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                // giving two lowercase digits per byte. For example, byte 0x0a gives 266, then
                // "10a", then "0a".
                hexString.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException noSESEx) {
            noSESEx.printStackTrace();
        }
        return result;
    }

    /**
     * 
     * get some strings by name.
     *
     */
	
    public static String getStringByName(String aString, Context context) {
        Resources resources = context.getResources();
        try {
            // getIdentifier returns 0 for an unknown name, so getString throws NotFoundException
            // and the name itself is returned.
            int resourceId = resources.getIdentifier(aString, "string", context.getPackageName());
            String theValue = resources.getString(resourceId);
            return theValue;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return aString;
    }
}
