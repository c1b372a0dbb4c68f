/*
 * A lazily created singleton that reads device and locale facts from Android and returns each one
 * as a String. It holds the application context rather than the caller's, so the first Context
 * passed to from serves the whole process. Several getters read Build, Locale or display metrics
 * afresh on each call. getDeviceId instead keeps a random UUID through Prefs.
 */
package com.adsdk.tracking.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

// The device facts a report carries, read from Android.
public class DeviceInfo {
    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads cannot each create an instance; later calls ignore their
     * Context argument.
     */
    public static synchronized DeviceInfo from(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Returns "1" or "0" rather than a boolean, depending on whether the telephony feature is
     * present.
     */
    public String isMobileDevice() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ? "1" : "0";
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getOsName() {
        return "android";
    }

    /**
     * Any failure, such as a missing Wi-Fi service, gives an empty string instead of an exception.
     */
    public String getWifiMac() {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public String getOsLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Read again on each call, so the dpi and size getters reflect the current configuration.
     */
    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public String getDpi() {
        return String.valueOf(metrics().densityDpi);
    }

    public String getScreenHeight() {
        return String.valueOf(metrics().heightPixels);
    }

    public String getScreenWidth() {
        return String.valueOf(metrics().widthPixels);
    }

    // An id made once per install and kept, as no hardware id is readable without extra permissions.
    public synchronized String getDeviceId() {
        // The stored value is cast to String, and the method is synchronized so that two first
        // calls cannot store different UUIDs.
        String id = (String) Prefs.read(context, "qk_ad_sdk_device", "deviceId", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            Prefs.write(context, "qk_ad_sdk_device", "deviceId", id);
        }
        return id;
    }

    /**
     * Uses the Context passed in, not the one held; a null from the system becomes an empty
     * string.
     */
    public String getAndroidId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
