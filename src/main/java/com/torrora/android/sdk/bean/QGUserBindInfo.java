/*
 * Parses the bound-account part of a sign-in answer into a plain holder. fromJson keeps "uid" as a
 * string and counts a provider as bound only when its integer is exactly 1, so 0, 2 or a missing
 * key all read as not bound.
 */
package com.torrora.android.sdk.bean;

import org.json.JSONObject;

public class QGUserBindInfo {

    private String uid;
    private boolean bindFacebook;
    private boolean bindGoogle;

    /** the "bindInfo" object of a sign-in answer */
    public static QGUserBindInfo fromJson(JSONObject json) {
        QGUserBindInfo info = new QGUserBindInfo();
        info.uid = json.optString("uid");
        info.bindFacebook = json.optInt("facebook") == 1;
        info.bindGoogle = json.optInt("google") == 1;
        return info;
    }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public boolean isBindFacebook() { return bindFacebook; }
    public boolean isBindGoogle() { return bindGoogle; }
}
