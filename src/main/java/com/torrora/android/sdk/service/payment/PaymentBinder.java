/*
 * Sends the SDK's payment requests to the backend: creating an order and verifying Google Play and
 * ONE store purchases. Each outcome is reported as a broadcast through the owning
 * QuickGameSdkService. Every public method wraps its work in a Runnable handed to service.execute
 * and returns without waiting for the result. Each task first requires a login session with user
 * data from GameSessionManager. It then builds a parameter map, passes it with the service to
 * RequestBuilder.buildParams and sends it through PayApi. Only a response whose result field is
 * true counts as success, and every failure, thrown exceptions included, goes through
 * broadcastErrorMessage.
 */
package com.torrora.android.sdk.service.payment;

import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBinder extends Binder {

    /**
     * Set once at construction; it supplies the request context, the executor, the broadcast calls
     * and the localized error string.
     */
    private QuickGameSdkService service;

    public PaymentBinder(QuickGameSdkService service) {
        this.service = service;
    }

    public void payOrder(final QGOrderInfo orderInfo, final QGRoleInfo roleInfo) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Without a session or user data no request is sent, and a failure with the
                // generic message is broadcast under the PAY_ORDER action.
                if (GameSessionManager.getInstance().getLoginSession() == null
                        || GameSessionManager.getInstance().getLoginSession().getUserData() == null) {
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                    return;
                }
                try {
                    QGUserData userData = GameSessionManager.getInstance().getLoginSession().getUserData();
                    Log.d("QGPaymentBinder","userData.getUid() = " + userData.getUid() );
                    // Keys are the backend field names. Values are taken directly from the
                    // caller's order and role objects, and HashMap accepts any of them being null.
                    Map<String, Object> mapParam = new HashMap<String, Object>();
                    mapParam.put("uid", userData.getUid());
                    mapParam.put("payType", orderInfo.getPayType());
                    mapParam.put("orderSubject", orderInfo.getOrderSubject());
                    mapParam.put("productOrderNo", orderInfo.getProductOrderId());
                    mapParam.put("extrasParams", orderInfo.getExtrasParams());
                    mapParam.put("serverName", roleInfo.getServerName());
                    mapParam.put("roleName", roleInfo.getRoleName());
                    mapParam.put("roleLevel", roleInfo.getRoleLevel());
                    mapParam.put("goodsId", orderInfo.getGoodsId());
                    mapParam.put("callbackUrl", orderInfo.getCallbackURL());

                    // The call runs on the executor's thread. A null response would throw at
                    // toString and be reported through the catch block like any other exception.
                    JSONObject response = PayApi
                            .requestOrderPay(RequestBuilder.buildParams(service, mapParam));
                    Log.d("QGPaymentBinder","orderPay=" +response.toString() );
                    if (response.has("result")){
                        Log.d("QGPaymentBinder",""+response.getBoolean("result") );
                    }


                    // getBoolean throws when result is neither a boolean nor a boolean string,
                    // which also leads to the catch block. On success, the backend order number
                    // from data.orderNo, when present, is written into the caller's orderInfo
                    // before the success broadcast, on this worker thread.
                    if (response.has("result") && response.getBoolean("result")) {
                        Log.d("QGPaymentBinder","11111111111" );
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("orderNo")) {

                                Log.d("QGPaymentBinder", "orderNo=="+data.getString("orderNo"));
                                orderInfo.setQkOrderNo(data.getString("orderNo"));
                            }
                        }
                        // The success payload is the entire response JSON as a string.
                        service.broadcastSuccess("com.torrora.android.sdk.PAY_ORDER", response.toString());
                    } else {
                        Log.d("QGPaymentBinder","2222222222222" );
                        // Passing the response lets broadcastErrorMessage use its error.message
                        // text.
                        broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER",
                                response);
                    }
                } catch (Exception e) {
                    Log.d("QGPaymentBinder","3333333333" );
                    // Exceptions pass null, so the broadcast carries the generic localized
                    // message.
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };
        service.execute(task);

    }

    /**
     * Sends the purchase JSON and its signature for Google Play verification; results are
     * broadcast under VERIFY_GOOGLE_PLAY.
     */
    public void verifyGooglePlay(final String purchaseData,
                                 final String signature) {
        Log.d("QGPaymentBinder","verifyGooglePlay" );
        Runnable task = new Runnable() {
            @Override
            public void run() {

                // The missing-login failure is broadcast under PAY_ORDER, not VERIFY_GOOGLE_PLAY,
                // so a listener for the verify action sees no broadcast in that case. The same
                // holds in the three verify methods below.
                if (GameSessionManager.getInstance().getLoginSession() == null
                        || GameSessionManager.getInstance().getLoginSession().getUserData() == null) {
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                    return;
                }

                try {
                    Map<String, Object> mapParam = new HashMap<String, Object>();
                    mapParam.put("signature", signature);
                    mapParam.put("purchaseData", purchaseData);

                    JSONObject response = PayApi
                            .requestVerifyGooglePlay(RequestBuilder.buildParams(service, mapParam));
                    if (response.has("result") && response.getBoolean("result")) {
                        service.broadcastSuccess(
                                "com.torrora.android.sdk.VERIFY_GOOGLE_PLAY",
                                response.toString());
                    } else {
                        broadcastErrorMessage(
                                "com.torrora.android.sdk.VERIFY_GOOGLE_PLAY",
                                response);
                    }

                } catch (Exception e) {
                    broadcastErrorMessage(
                            "com.torrora.android.sdk.VERIFY_GOOGLE_PLAY", null);
                }

            }
        };
        service.execute(task);
    }

    /**
     * Sends the same request as verifyGooglePlay. Only the broadcast action differs, so listeners
     * can tell which of the two entry points produced a result.
     */
    public void verifyGooglePlayOnStart(final String purchaseData,
                                        final String signature) {

        Runnable task = new Runnable() {
            @Override
            public void run() {

                if (GameSessionManager.getInstance().getLoginSession() == null
                        || GameSessionManager.getInstance().getLoginSession().getUserData() == null) {
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                    return;
                }

                try {
                    Map<String, Object> mapParam = new HashMap<String, Object>();
                    mapParam.put("signature", signature);
                    mapParam.put("purchaseData", purchaseData);

                    JSONObject response = PayApi
                            .requestVerifyGooglePlay(RequestBuilder.buildParams(service, mapParam));
                    if (response.has("result") && response.getBoolean("result")) {
                        service.broadcastSuccess(
                                "com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START",
                                response.toString());
                    } else {
                        broadcastErrorMessage(
                                "com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START",
                                response);
                    }

                } catch (Exception e) {
                    broadcastErrorMessage(
                            "com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", null);
                }

            }
        };
        service.execute(task);
    }

    /**
     * Verifies a ONE store purchase by sending its purchase id, its package name, and its product
     * id as goodsId. The raw purchase data is only logged, never sent.
     */
    public void verifyOnestore(final PurchaseData purchaseData, final String extra) {
        Log.d("QGPaymentBinder","verifyOnestore");
        Runnable task = new Runnable() {
            @Override
            public void run() {

                if (GameSessionManager.getInstance().getLoginSession() == null
                        || GameSessionManager.getInstance().getLoginSession().getUserData() == null) {
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                    return;
                }

                try {

                    Map<String, Object> mapParam = new HashMap<String, Object>();
                    mapParam.put("purchaseId", purchaseData.getPurchaseId());
                    mapParam.put("packageName", purchaseData.getPackageName());
                    mapParam.put("goodsId", purchaseData.getProductId());

                    Log.d("QGPaymentBinder","mapParam===" +mapParam.toString() );
                    Log.d("QGPaymentBinder","purchaseData == " + purchaseData.getPurchaseData());

                    JSONObject response = PayApi.requestVerifyOnestore(RequestBuilder.buildParams(service, mapParam));
                    if (response.has("result") && response.getBoolean("result")) {
                        service.broadcastSuccess(
                                "com.torrora.android.sdk.VERIFY_ONESTORE",
                                response.toString());
                    } else {
                        broadcastErrorMessage(
                                "com.torrora.android.sdk.VERIFY_ONESTORE",
                                response);
                    }

                } catch (Exception e) {
                    broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE", null);
                }

            }
        };
        service.execute(task);
    }

    /**
     * Sends the same request through the same PayApi call as verifyOnestore, but broadcasts under
     * VERIFY_ONESTORE_ON_START instead of VERIFY_ONESTORE.
     */
    public void verifyOnestoreHistoryOrder(final PurchaseData purchaseData, final String extra) {
        Log.d("QGPaymentBinder","verifyOnestoreHistoryOrder");
        Runnable task = new Runnable() {
            @Override
            public void run() {

                if (GameSessionManager.getInstance().getLoginSession() == null
                        || GameSessionManager.getInstance().getLoginSession().getUserData() == null) {
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                    return;
                }

                try {

                    Map<String, Object> mapParam = new HashMap<String, Object>();
                    mapParam.put("purchaseId", purchaseData.getPurchaseId());
                    mapParam.put("packageName", purchaseData.getPackageName());
                    mapParam.put("goodsId", purchaseData.getProductId());

                    Log.d("QGPaymentBinder","mapParam===" +mapParam.toString() );
                    Log.d("QGPaymentBinder","purchaseData == " + purchaseData.getPurchaseData());

                    JSONObject response = PayApi.requestVerifyOnestore(RequestBuilder.buildParams(service, mapParam));
                    if (response.has("result") && response.getBoolean("result")) {
                        service.broadcastSuccess(
                                "com.torrora.android.sdk.VERIFY_ONESTORE_ON_START",
                                response.toString());
                    } else {
                        broadcastErrorMessage(
                                "com.torrora.android.sdk.VERIFY_ONESTORE_ON_START",
                                response);
                    }

                } catch (Exception e) {
                    broadcastErrorMessage(
                            "com.torrora.android.sdk.VERIFY_ONESTORE_ON_START", null);
                }

            }
        };
        service.execute(task);
    }

    /**
     * Takes the failure text from a response shaped like {"error": {"message": ..., "id": ...}};
     * the id is only logged. Example: {"result": false, "error": {"message": "Expired", "id":
     * "7"}} broadcasts "Expired". A null response, a response without error, an empty message or a
     * JSONException all fall back to the service's localized errorMessage string.
     */
    private void broadcastErrorMessage(String action, JSONObject errorData) {
        Log.d("QGPaymentBinder","broadcastErrorMessage" );
        String message = null;
        String id = null;
        if (errorData != null && errorData.has("error")) {
            try {
                JSONObject errors = errorData.getJSONObject("error");
                message = errors.getString("message");
                // If message was read but id is missing, this getString throws, and the catch
                // replaces the message already read with the generic one.
                id = errors.getString("id");
                Log.d("QGPaymentBinder", "errorData message" + message);
                Log.d("QGPaymentBinder", "errorData id" + id);
            } catch (JSONException e) {
                message = this.service.getString(DeviceUtils.StringIds.errorMessage);
            }
        }
        if (TextUtils.isEmpty(message)) {
            message = this.service.getString(DeviceUtils.StringIds.errorMessage);
        }
        service.broadcastFailure(action, message);

    }

}
