package com.torrora.android.sdk.bean;

import org.json.JSONObject;

/** the wallet app that takes the payment instead of Google Play */
public class WalletInfo {

    private String packageName;

    public WalletInfo(JSONObject json) {
        packageName = json.optString("packageName");
    }

    public String getPackageName() { return packageName; }
}
