/*
 * Wraps the Helpshift support SDK behind a lazily created singleton. init reads the API key,
 * domain and app id from manifest meta-data and installs the SDK, and the show methods open
 * conversation and FAQ screens. Metadata lives in a static field shared by all calls. setMetadata
 * and setMetadataWithDelegate replace it and register a callback that returns it. Each show method
 * attaches whatever object the field holds when it runs. init should run first, since the show
 * methods call straight into the SDK.
 */
package com.torrora.android.sdk.helpshift;

import android.app.Activity;
import android.util.Log;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.MetadataCallable;
import com.helpshift.support.Support;
import com.torrora.android.sdk.resource.values.Drawable;
import com.torrora.android.sdk.utils.ManifestReader;

import java.util.HashMap;

public class HelpshiftManager {

    private static String TAG = "helpshift";
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static HelpshiftManager instance;
    private static InstallConfig installConfig;
    /**
     * Null until one of the setMetadata variants runs. Until then the show methods pass null as
     * custom metadata.
     */
    private static Metadata metadata;

    public static HelpshiftManager getInstance() {
        if (instance == null) {
            instance = new HelpshiftManager();
        }
        return instance;
    }


    public void init(Activity activity) {
        Log.d(TAG, "init");
        String apiKey = ManifestReader.getMetaString(activity, "API_KEY");
        String domain = ManifestReader.getMetaString(activity, "DOMAIN");
        String appid = ManifestReader.getMetaString(activity, "APP_ID");

        // The key is masked in the log, while domain and app id are logged in full.
        Log.d(TAG, "apikey=***");
        Log.d(TAG, "domain=" + domain);
        Log.d(TAG, "appid=" + appid);

        // Only the API key is checked here. When ManifestReader returns "unknown", the SDK is
        // neither configured nor installed.
        if (apiKey.equals("unknown")) {
            Log.e(TAG, "APIKEY is null");
            return;
        }

        try {
            installConfig = new InstallConfig.Builder()
                    .setEnableInAppNotification(true)
                    .setNotificationIcon(Drawable.notificationIcon)
                    .build();
            // Core must be given the All provider before Core.install is called.
            Core.init(All.getInstance());

            Core.install(activity.getApplication(), apiKey, domain, appid, installConfig);

        } catch (InstallException e) {
            // The exception is logged and swallowed, so init returns normally and callers cannot
            // tell the install failed.
            Log.e(TAG, "invalid install credentials : ", e);
        }
    }


    public void showConversation(final Activity activity) {
        Log.d(TAG, "showConversation");

        ApiConfig.Builder api = new ApiConfig.Builder();
        // Only the conversation screen turns on the conversation info screen. The FAQ methods send
        // just the metadata.
        api.setShowConversationInfoScreen(true);
        api.setCustomMetadata(metadata);

        Support.showConversation(activity, api.build());
    }

    public void setDelegate(Support.Delegate delegate) {
        Support.setDelegate(delegate);
    }

    public void showFAQs(final Activity activity) {
        Log.d(TAG, "showFAQS");
        ApiConfig.Builder api = new ApiConfig.Builder();
        api.setCustomMetadata(metadata);
        Support.showFAQs(activity, api.build());
    }

    public void showFAQSection(final Activity activity, String sectionPublish) {
        Log.d(TAG, "showFAQSection");
        Support.showFAQSection(activity, sectionPublish, new ApiConfig.Builder()
                .setCustomMetadata(metadata)
                .build());
    }

    public void showSingleFAQ(final Activity activity, String questionPublish) {
        Log.d(TAG, "showSigleFAQ");
        Support.showSingleFAQ(activity, questionPublish, new ApiConfig.Builder()
                .setCustomMetadata(metadata)
                .build());
    }

    public void setMetadataWithDelegate(final String[] keys, final HashMap<String, Object> values, Support.Delegate delegate) {
        // The Metadata constructor takes values before keys. The callback reads the static field
        // when the SDK calls it, so it always returns the latest metadata, not the object built
        // here.
        metadata = new Metadata(values, keys);
        Support.setDelegate(delegate);
        Support.setMetadataCallback(new MetadataCallable() {
            @Override
            public Metadata call() {
                Log.e(TAG, "setMetadataCallback" + keys + "&&&" + values);
                return metadata;
            }
        });
    }

    /**
     * Same as setMetadataWithDelegate but leaves the current support delegate as it is.
     */
    public void setMetadata(final String[] keys, final HashMap<String, Object> values) {
        metadata = new Metadata(values, keys);
        Support.setMetadataCallback(new MetadataCallable() {
            @Override
            public Metadata call() {
                Log.e(TAG, "setMetadataCallback" + keys + "&&&" + values);
                return metadata;
            }
        });
    }

    public int getNotificationCount() {
        return Support.getNotificationCount();
    }

}
