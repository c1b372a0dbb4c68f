/*
 * A OneStore payment screen on PayActivity. It places an order with pay type "7" and launches the
 * OneStore purchase flow for the goods id, passing the SDK order number and the user's uid. It
 * sends the returned PurchaseData to the server through the binder. A verification success
 * broadcast consumes that same purchase; a successful consume reports success and a consume error
 * reports failure.
 */
package com.torrora.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.billing.PayResult;
import com.torrora.android.sdk.res.R;

/**
 * OneStore 支付: 下单, 购买, 服务器校验 (verifyOnestore), 消耗, 回调游戏
 */
public class OnestorePayActivity extends PayActivity {

    /**
     * The API version passed to both the purchase and consume calls.
     */
    private static final int IAP_API_VERSION = 5;

    private PurchaseClient purchaseClient;
    /**
     * Set by the purchase listener and read when the verification broadcast arrives, so consume
     * uses the same purchase.
     */
    private PurchaseData purchaseData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        purchaseClient = new PurchaseClient(this, QuickGameSDKImpl.OneStorePublicKey);
        connect("com.torrora.android.sdk.PAY_ORDER", "com.torrora.android.sdk.VERIFY_ONESTORE");
    }

    @Override
    protected void onBound() {
        payOrder("7");
    }

    @Override
    protected void onSucceeded(Intent intent) {
        // The only other registered action is the OneStore verification result.
        if ("com.torrora.android.sdk.PAY_ORDER".equals(intent.getAction())) {
            purchase();
        } else {
            purchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, new PurchaseClient.ConsumeListener() {
                @Override
                public void onSuccess(PurchaseData purchaseData) {
                    finishWith(PayResult.SUCCESS, getString(R.string.qg_pay_success));
                }

                @Override
                public void onError(IapResult result) {
                    finishWith(PayResult.FAILED, result.getDescription());
                }
            });
        }
    }

    private void purchase() {
        // An empty uid is sent when no user is logged in.
        String uid = QuickGameSDKImpl.getInstance().getUserData() == null ? "" : QuickGameSDKImpl.getInstance().getUserData().getUid();
        purchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, this, 1001, orderInfo.getGoodsId(), orderInfo.getOrderSubject(),
                "inapp", orderInfo.getQkOrderNo(), uid, false, new PurchaseClient.PurchaseFlowListener() {
                    @Override
                    public void onSuccess(PurchaseData data) {
                        purchaseData = data;
                        binder.verifyOnestore(data, orderInfo.getQkOrderNo());
                    }

                    @Override
                    public void onError(IapResult result) {
                        // Only a user cancel counts as a cancel; every other error is a failure
                        // carrying its description.
                        if (result == IapResult.RESULT_USER_CANCELED) {
                            finishWith(PayResult.CANCEL, getString(R.string.qg_pay_cancelled));
                        } else {
                            finishWith(PayResult.FAILED, result.getDescription());
                        }
                    }
                });
    }
}
