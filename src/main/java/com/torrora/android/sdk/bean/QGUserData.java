/*
 * Holds a signed-in user's fields parsed from a JSON object; the token and the deletion flag can
 * be changed later.
 */
package com.torrora.android.sdk.bean;

import org.json.JSONObject;

public class QGUserData {

    private String uid;
    private String userName;
    private String displayUid;
    private String token;
    private boolean guest;
    private int isTrash;

    /** the "userData" object of a sign-in answer */
    public static QGUserData fromJson(JSONObject json) {
        QGUserData data = new QGUserData();
        data.uid = json.optString("uid");
        data.userName = json.optString("username");
        // displayUid falls back to uid when absent; optString gives an empty string for a missing
        // uid or username.
        data.displayUid = json.optString("displayUid", data.uid);
        // token stays null when absent, and guest is true only for isGuest 1; a missing isTrash
        // reads as 0.
        data.token = json.optString("token", null);
        data.guest = json.optInt("isGuest") == 1;
        data.isTrash = json.optInt("isTrash");
        return data;
    }

    public String getUid() { return uid; }
    public String getUserName() { return userName; }
    public String getDisplayUid() { return displayUid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public boolean isGuest() { return guest; }
    public int getIsTrash() { return isTrash; }
    public void setIsTrash(int isTrash) { this.isTrash = isTrash; }
}
