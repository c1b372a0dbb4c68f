/*
 * Holds the signed-in account. It is built only through fromJson from a sign-in answer's "data"
 * object and is read through getters, with no setters.
 */
package com.torrora.android.sdk.model;

import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;

import org.json.JSONObject;

/** the signed-in account: token, server tips, user data and bound accounts */
public class LoginSession {

    private String token;
    private String tips;
    private QGUserData userData;
    private QGUserBindInfo bindInfo;

    /** the "data" object of a sign-in answer: {token, tips?, userData{...}, bindInfo{...}?} */
    public static LoginSession fromJson(JSONObject data) {
        LoginSession session = new LoginSession();
        JSONObject user = data.optJSONObject("userData");
        if (user != null) {
            session.userData = QGUserData.fromJson(user);
        }
        // When "token" is absent, the session falls back to the user data's own token, or to null
        // when there is no user data.
        session.token = data.optString("token", session.userData == null ? null : session.userData.getToken());
        // Copies the session token into user data that had none, so a token given only at the top
        // level also reaches QGUserData.
        if (session.userData != null && session.userData.getToken() == null) {
            session.userData.setToken(session.token);
        }
        // Stays null when the key is absent, so callers can tell an absent tip from an empty one.
        session.tips = data.has("tips") ? data.optString("tips") : null;
        JSONObject bind = data.optJSONObject("bindInfo");
        // bindInfo, like userData, stays null when its object is missing.
        if (bind != null) {
            session.bindInfo = QGUserBindInfo.fromJson(bind);
        }
        return session;
    }

    public String getToken() { return token; }
    public String getTips() { return tips; }
    public QGUserData getUserData() { return userData; }
    public QGUserBindInfo getBindInfo() { return bindInfo; }
}
