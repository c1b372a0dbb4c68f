/*
 * Naver sign-in on the shared flow; init must run before login, since it sets the listener and
 * creates the client.
 */
package com.torrora.android.sdk.thirdlogin;

import android.app.Activity;

public class NaverLoginManager extends ThirdLoginManager {
    public NaverLoginManager() {
        super("naver");
    }

    public void init(Activity activity, ThirdLoginListener listener) {
        this.listener = listener;
        open();
    }
}
