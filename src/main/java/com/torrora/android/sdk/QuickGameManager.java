/*
 * The SDK's public entry point is a process-wide singleton whose methods forward to
 * QuickGameSDKImpl. init keeps the product key locally and passes the activity, product code and
 * callback on. Until init runs, getProductKey returns an empty string. The on* methods mirror the
 * Activity lifecycle and result callbacks, and pass the Activity or result data on to the
 * implementation under its own method names.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

/**
 * 功能模块名字:SDK 对外接口, 由 QuickGameSDKImpl 完成
 */
public class QuickGameManager {

    private static final String SDK_VERSION = "1.0.0";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final QuickGameManager instance = new QuickGameManager();
    /**
     * Held only here; init does not pass it to QuickGameSDKImpl.
     */
    private String productKey = "";

    /**
     * A game-side listener given to init and passed on unchanged to QuickGameSDKImpl.
     */
    public interface SDKCallback {
        void onInitFinished(boolean success);

        void onLoginFinished(QGUserData userData, QGUserHolder resultHolder);

        void onLogout();
    }

    /**
     * A payment outcome listener that pay passes on to the implementation; each method receives
     * two order ids and a message.
     */
    public interface QGPaymentCallback {
        void onPaySuccess(String orderId, String productOrderId, String msg);

        void onPayCancel(String orderId, String productOrderId, String msg);

        void onPayFailed(String orderId, String productOrderId, String msg);
    }

    /** kept by QuickGameSDKImpl.setBindCallback; no code calls into it */
    public interface QGUserBindCallback {
    }

    public static QuickGameManager getInstance() {
        return instance;
    }

    /**
     * The key is stored before delegating, so getProductKey already returns it during the
     * implementation's init.
     */
    public void init(Activity activity, String productCode, String productKey, SDKCallback callback) {
        this.productKey = productKey;
        QuickGameSDKImpl.getInstance().init(activity, productCode, callback);
    }

    /** the key that signs every request */
    public String getProductKey() {
        return productKey;
    }

    /** "COUNTRY|region" */
    public String getCountryInfo() {
        // The value comes from the implementation's getLocaleKey.
        return QuickGameSDKImpl.getInstance().getLocaleKey();
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public QGUserData getUser() {
        return QuickGameSDKImpl.getInstance().getUserData();
    }

    public void login(Activity activity) {
        QuickGameSDKImpl.getInstance().login(activity);
    }

    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        QuickGameSDKImpl.getInstance().pay(activity, orderInfo, roleInfo, callback);
    }

    /**
     * Returns whatever the implementation reports.
     */
    public boolean logout(Activity activity) {
        return QuickGameSDKImpl.getInstance().logout(activity);
    }

    public void enterUserCenter(Activity activity) {
        QuickGameSDKImpl.getInstance().openUserCenter(activity);
    }

    /**
     * Maps to the implementation's startSdkService.
     */
    public void onStart(Activity activity) {
        QuickGameSDKImpl.getInstance().startSdkService(activity);
    }

    public void onResume(Activity activity) {
        QuickGameSDKImpl.getInstance().onResumeHook(activity);
    }

    public void onPause(Activity activity) {
        QuickGameSDKImpl.getInstance().onPauseHook(activity);
    }

    public void onStop(Activity activity) {
        QuickGameSDKImpl.getInstance().onStopHook(activity);
    }

    /**
     * Maps to the implementation's destroySdk.
     */
    public void onDestroy(Activity activity) {
        QuickGameSDKImpl.getInstance().destroySdk(activity);
    }

    /**
     * Unlike the other lifecycle forwards, this one takes no Activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QuickGameSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        QuickGameSDKImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
