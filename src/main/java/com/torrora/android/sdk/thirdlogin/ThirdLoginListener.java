/*
 * Callbacks that report each sign-in attempt's outcome: success, error or cancel.
 */
package com.torrora.android.sdk.thirdlogin;

public interface ThirdLoginListener {
    void onSuccess(String platform, String accessToken, String openId, String tokenType, String expireAt);

    void onError(String msg);

    void onCancel();
}
