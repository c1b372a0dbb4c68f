/*
 * Facebook sign-in on the shared flow; setListener and init are separate steps, and both must run
 * before login. A successful sign-in is also stored as Facebook's current access token.
 */
package com.torrora.android.sdk.thirdlogin;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

public class FacebookLoginManager extends ThirdLoginManager {
    public FacebookLoginManager() {
        super("facebook");
    }

    public void setListener(ThirdLoginListener listener) {
        this.listener = listener;
    }

    public void init() {
        open();
    }

    // 与 Facebook 登录一样保存当前令牌, 之后的资料请求 (requestFacebookUserInfo) 使用它
    @Override
    protected void onSignedIn(String openId, String token) {
        // Skipped when the Facebook SDK is not initialized, since the token is built with its
        // application id.
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), openId,
                    null, null, null, null, null, null, null));
        }
    }
}
