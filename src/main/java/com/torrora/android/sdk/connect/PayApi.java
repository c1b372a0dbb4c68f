/*
 * Maps each backend call to a relative path and posts its parameter map through the
 * QGConnectManager singleton, returning the answer JSON. The methods return the answer directly.
 * Callers in this code invoke them on background threads and move the result to the main thread.
 * As the callers read them, answers carry a boolean result, with data on success and an error
 * object or string otherwise.
 */
package com.torrora.android.sdk.connect;

import java.util.Map;

import org.json.JSONObject;

/**
 * 功能模块名字:后台接口, 每个方法对应一个路径
 */
public class PayApi {

    /**
     * The single point where every endpoint method sends its request.
     */
    private static JSONObject post(String path, Map<String, String> params) {
        return QGConnectManager.getInstance().postRequest(path, params);
    }

    public static JSONObject requestInit(Map<String, String> params) { return post("v1/system/init", params); }
    public static JSONObject requestExtraInfo(Map<String, String> params) { return post("v1/system/getExtraInfo", params); }
    public static JSONObject getAgreement(Map<String, String> params) { return post("v1/system/getAgreement", params); }
    public static JSONObject requestConnectEnd(Map<String, String> params) { return post("v1/system/connectEnd", params); }
    public static JSONObject requestSubmitRole(Map<String, String> params) { return post("v1/user/updateRoleInfo", params); }
    /**
     * AccountRecoverActivity posts tStatus 0 here to restore an account.
     */
    public static JSONObject requestUserTrash(Map<String, String> params) { return post("v1/user/cUserTrash", params); }
    public static JSONObject requestPayment(Map<String, String> params) { return post("v1/payment/getPayType", params); }
    public static JSONObject requestOrderPay(Map<String, String> params) { return post("v1/payment/orderPay", params); }
    public static JSONObject requestVerifyGooglePlay(Map<String, String> params) { return post("v1/payment/postGooglePlayVerify", params); }
    public static JSONObject requestVerifyOnestore(Map<String, String> params) { return post("v1/payment/postOnestoreVerify", params); }
    /**
     * Called with only serverId and roleId; the invite, like and claim requests also carry giftId.
     */
    public static JSONObject requestFacebookGifts(Map<String, String> params) { return post("v1/facebook/getGiftList", params); }
    public static JSONObject requestFacebookInvite(Map<String, String> params) { return post("v1/facebook/invite", params); }
    public static JSONObject requestFacebookLike(Map<String, String> params) { return post("v1/facebook/like", params); }
    public static JSONObject requestFacebookClaim(Map<String, String> params) { return post("v1/facebook/claimReward", params); }
    public static JSONObject requestOrderStatus(Map<String, String> params) { return post("v1/payment/getOrderStatus", params); }
    /**
     * These sign-in and reset methods are called from HWLoginActivity.request, one per request
     * kind.
     */
    public static JSONObject requestRegister(Map<String, String> params) { return post("v1/user/register", params); }
    public static JSONObject requestLogin(Map<String, String> params) { return post("v1/user/login", params); }
    public static JSONObject requestGuestLogin(Map<String, String> params) { return post("v1/user/guestLogin", params); }
    /**
     * Takes the token saved from an earlier sign-in.
     */
    public static JSONObject requestTokenLogin(Map<String, String> params) { return post("v1/user/autoLogin", params); }
    public static JSONObject requestThirdLogin(Map<String, String> params) { return post("v1/user/thirdLogin", params); }
    /**
     * Used for both the first send and every resend of a verification code.
     */
    public static JSONObject requestSendCode(Map<String, String> params) { return post("v1/user/sendCode", params); }
    public static JSONObject requestResetPassword(Map<String, String> params) { return post("v1/user/resetPassword", params); }
}
