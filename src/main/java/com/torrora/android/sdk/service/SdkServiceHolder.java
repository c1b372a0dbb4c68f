package com.torrora.android.sdk.service;

import android.app.Activity;
import android.content.Intent;

/** keeps the SDK service running while the game is in the foreground */
public class SdkServiceHolder {

    private static final SdkServiceHolder instance = new SdkServiceHolder();

    public static SdkServiceHolder getInstance() {
        return instance;
    }

    public void start(Activity activity) {
        activity.startService(new Intent(activity, QuickGameSdkService.class));
    }
}
