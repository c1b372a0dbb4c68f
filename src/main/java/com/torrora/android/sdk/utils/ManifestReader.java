/*
 * Reads values from the app's manifest meta-data, plus the version code, the device country and
 * whether a network is connected. Every meta-data read passes through metaData and getMetaString,
 * so a missing bundle or key becomes the text "unknown", which the int and boolean readers turn
 * into 0 or false. Lookup failures are caught and replaced by defaults instead of reaching
 * callers.
 */
package com.torrora.android.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 功能模块名字:读取 AndroidManifest 的 meta-data 与设备信息
 */
public class ManifestReader {

    /**
     * A failed package lookup, or an app without meta-data, yields null.
     */
    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /** the meta-data value as text, "unknown" when missing */
    public static String getMetaString(Context context, String key) {
        Bundle bundle = metaData(context);
        // bundle.get returns the value whatever its stored type, so an Integer 12 becomes the text
        // "12".
        Object value = bundle == null ? null : bundle.get(key);
        return value == null ? "unknown" : String.valueOf(value);
    }

    /** the meta-data value as a number, 0 when missing or not a number */
    public static int getMetaInt(Context context, String key) {
        try {
            // A value of 12 or " 12 " parses to 12; a missing key ("unknown") or a value such as
            // "1.5" fails to parse and gives 0.
            return Integer.parseInt(getMetaString(context, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getMetaBoolean(Context context, String key) {
        // parseBoolean ignores case, so "TRUE" gives true, while "unknown", "yes" or "1" give
        // false.
        return Boolean.parseBoolean(getMetaString(context, key).trim());
    }

    public static int getVersionCode(Context context) {
        try {
            // A failed package lookup gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** the device's country code: the SIM's, else the locale's */
    public static String getCountryInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as having no SIM country.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            // With no SIM country, the default locale's country is used, and it may itself be
            // empty.
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language; "us" becomes "US".
        return country.toUpperCase(Locale.US);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service or an active network the answer is false; otherwise it is
        // the active network's connected state.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
