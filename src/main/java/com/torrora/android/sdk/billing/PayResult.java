/*
 * Routes one order's outcome. On SUCCESS it first reports amount, order ids, subject, the
 * signed-in user and the role to ReportClient. Whatever the outcome, it then hands the game's
 * callback exactly one of success, cancel or failure, each with the SDK order number, the game
 * order id and msg.
 */
package com.torrora.android.sdk.billing;

import android.util.Log;

import com.adsdk.tracking.core.util.ReportClient;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.service.GameSessionManager;

/**
 * 把一笔订单的支付结果交给游戏的支付回调 (SDK 订单号, 游戏订单号, 信息); 成功时也交给广告追踪上报
 */
public final class PayResult {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILED = 2;

    /**
     * order must be non-null for every outcome and role must be non-null on SUCCESS. Any outcome
     * other than SUCCESS or CANCEL, FAILED or e.g. 7, ends in onPayFailed.
     */
    public static void notify(QuickGameManager.QGPaymentCallback callback, int outcome, QGOrderInfo order, QGRoleInfo role, String msg) {
        Log.d("QGPayResult", "outcome = " + outcome + ", " + order + ", msg = " + msg);
        if (outcome == SUCCESS) {
            // With no login session the user id and name are reported as empty strings instead of
            // skipping the report.
            QGUserData user = GameSessionManager.getInstance().getLoginSession() == null ? null
                    : GameSessionManager.getInstance().getLoginSession().getUserData();
            ReportClient.reportPayment(String.valueOf(order.getAmount()), order.getProductOrderId(), order.getGoodsId(),
                    order.getOrderSubject(), user == null ? "" : user.getUid(), user == null ? "" : user.getUserName(), "",
                    role.getRoleId(), role.getRoleName(), role.getRoleLevel(), role.getServerId(), role.getServerName());
        }
        // The success report above has already run, so it is sent even when the game gave no
        // callback.
        if (callback == null) {
            return;
        }
        if (outcome == SUCCESS) {
            callback.onPaySuccess(order.getQkOrderNo(), order.getProductOrderId(), msg);
        } else if (outcome == CANCEL) {
            callback.onPayCancel(order.getQkOrderNo(), order.getProductOrderId(), msg);
        } else {
            callback.onPayFailed(order.getQkOrderNo(), order.getProductOrderId(), msg);
        }
    }
}
