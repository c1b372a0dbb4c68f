/*
 * Runs sign-in for one platform name through SignInClient: open creates the client, login starts
 * it with this object as the result handler, and onActivityResult turns the returned intent into
 * at most one listener call. Subclasses supply the platform name and may hook onSignedIn.
 */
package com.torrora.android.sdk.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.torrora.stub.signin.SignInClient;

/**
 * 功能模块名字:第三方登录的共同部分, 把平台登录的结果交给 ThirdLoginListener
 */
abstract class ThirdLoginManager implements SignInClient.ResultHandler {
    private static final int REQUEST_SIGN_IN = 9001;
    private final String platform;
    private SignInClient client;
    protected ThirdLoginListener listener;

    ThirdLoginManager(String platform) {
        this.platform = platform;
    }

    /** connects to the platform's sign-in */
    protected void open() {
        // login uses this client, so open must be called first.
        client = new SignInClient(platform);
    }

    public void login(Activity activity) {
        Log.d("ThirdLogin", platform + " login");
        client.signIn(activity, REQUEST_SIGN_IN, this);
    }

    /** the platform's own bookkeeping of a signed-in account */
    protected void onSignedIn(String openId, String token) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are left for other handlers.
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        // A non-OK result, or no data, counts as a cancel rather than an error.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return;
        }
        String openId = data.getStringExtra(SignInClient.EXTRA_ID);
        String token = data.getStringExtra(SignInClient.EXTRA_TOKEN);
        // A missing id or token is reported as an error naming the platform, e.g. "vk login
        // failed".
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
            listener.onError(platform + " login failed");
            return;
        }
        // Platform bookkeeping runs before the listener hears of success; an absent expiry extra
        // is passed on as null.
        onSignedIn(openId, token);
        listener.onSuccess(platform, token, openId, "bearer", data.getStringExtra(SignInClient.EXTRA_EXPIRES));
    }
}
