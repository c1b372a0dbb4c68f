/*
 * Reads the server's version announcement. versionCode and downloadUrl are kept as given, or 0 and
 * empty when absent, and forceUpdate is true only for the integer 1.
 */
package com.torrora.android.sdk.model;

import org.json.JSONObject;

/** the newest game version the server announces */
public class ServerConfig {

    private int versionCode;
    private boolean forceUpdate;
    private String downloadUrl;

    public ServerConfig(JSONObject json) {
        versionCode = json.optInt("versionCode");
        forceUpdate = json.optInt("forceUpdate") == 1;
        downloadUrl = json.optString("downloadUrl");
    }

    public int getVersionCode() { return versionCode; }
    public boolean isForceUpdate() { return forceUpdate; }
    public String getDownloadUrl() { return downloadUrl; }
}
