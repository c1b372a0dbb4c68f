/*
 * Keeps one device id per process in a static cache, and also holds nested classes of resource
 * names for the wait and auto-login dialogs.
 */
package com.torrora.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.torrora.android.sdk.res.R;

import java.util.UUID;

public class DeviceUtils {
    /**
     * Null until the first getDeviceId call; after that, every call returns it without reading
     * settings or preferences.
     */
    private static String deviceId;

    /**
     * Fills the cache early; contexts passed to later calls are then not consulted.
     */
    public static void init(Context context) {
        getDeviceId(context);
    }

    /** ANDROID_ID, or else an id generated once and kept in the SDK's preferences */
    public static synchronized String getDeviceId(Context context) {
        // The check runs under the class lock, so concurrent first calls cannot create two
        // different random ids.
        if (deviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty ANDROID_ID falls back to the saved id, so a generated id stays the
            // same across launches.
            if (TextUtils.isEmpty(id)) {
                SharedPreferences sp = context.getSharedPreferences("qg_device", Context.MODE_PRIVATE);
                id = sp.getString("deviceId", null);
                if (id == null) {
                    // A random UUID's 36 characters lose their four dashes, leaving 32 hex digits.
                    id = UUID.randomUUID().toString().replace("-", "");
                    // apply writes in the background; this process already holds the value in
                    // deviceId.
                    sp.edit().putString("deviceId", id).apply();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    public static class ColorIds {
        public static final int user_name_highlight = R.color.hw_user_name_highlight;
    }

    public static class DrawableIds {
        public static final int dialog_background = R.drawable.hw_dialog_background;
    }

    public static class LayoutIds {
        public static final int wait_dialog = R.layout.wait_dialog;
        public static final int auto_login_dialog = R.layout.auto_login_dialog;
    }

    public static class WidgetIds {
        public static final int wait_dialog_message = R.id.wait_dialog_message;
        public static final int auto_login_user_name = R.id.auto_login_user_name;
        public static final int auto_login_message = R.id.auto_login_message;
        public static final int auto_login_countdown = R.id.auto_login_countdown;
        public static final int auto_login_progress = R.id.auto_login_progress;
        public static final int auto_login_status_icon = R.id.auto_login_status_icon;
        public static final int trash_fragment_container = R.id.trash_fragment_container;
    }

    public static class StringIds {
        public static final int errorMessage = R.string.hw_error_message;
    }
}
