/*
 * A Google Play payment screen built on PayActivity. After the service binds it places an order
 * with pay type "2". The order broadcast makes it GooglePlayHelper's listener and starts billing
 * setup, and a successful setup queries the inventory for the goods id. Each purchase, whether
 * found in the inventory or newly bought, goes to the server for verification. Which purchase that
 * was is kept in two fields, so the verification broadcast can choose how to consume it.
 */
package com.torrora.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.torrora.android.sdk.billing.GooglePlayHelper;
import com.torrora.android.sdk.billing.PayResult;
import com.torrora.android.sdk.billing.PaymentCallback;
import com.torrora.android.sdk.billing.util.Purchase;
import com.torrora.android.sdk.res.R;

/**
 * Google Play 支付: 下单, 初始化结算, 先校验并消耗该商品未消耗的购买, 购买, 服务器校验, 消耗, 回调游戏
 */
public class GooglePlayActivity extends PayActivity implements PaymentCallback {

    private static final String TAG = "GooglePlayActivity";

    /**
     * The purchase sent for server verification, read back when the verification broadcast
     * arrives.
     */
    private Purchase verifying;
    /**
     * True when that purchase came from the inventory query, which selects consumeHistory over
     * consumeCurrent.
     */
    private boolean verifyingHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // Listens for both the order result and the verification result.
        connect("com.torrora.android.sdk.PAY_ORDER", "com.torrora.android.sdk.VERIFY_GOOGLE_PLAY");
    }

    @Override
    protected void onBound() {
        payOrder("2");
    }

    @Override
    protected void onSucceeded(Intent intent) {
        // Any other success broadcast is the verification result, since only these two actions are
        // registered.
        if ("com.torrora.android.sdk.PAY_ORDER".equals(intent.getAction())) {
            Log.d(TAG, "order " + orderInfo.getQkOrderNo() + ", setting up billing");
            GooglePlayHelper.getInstance().setListener(this);
            GooglePlayHelper.getInstance().init(this);
        } else if (verifyingHistory) {
            GooglePlayHelper.getInstance().consumeHistory(verifying);
        } else {
            GooglePlayHelper.getInstance().consumeCurrent(verifying);
        }
    }

    /**
     * Both fields are set before sending, so they are ready when the result broadcast arrives.
     */
    private void verify(Purchase purchase, boolean history) {
        verifying = purchase;
        verifyingHistory = history;
        binder.verifyGooglePlay(purchase.getOriginalJson(), purchase.getSignature());
    }

    private void launchPurchase() {
        GooglePlayHelper.getInstance().launchPurchase(this, orderInfo.getGoodsId(), orderInfo.getQkOrderNo());
    }

    @Override
    public void onSetupSuccess() {
        GooglePlayHelper.getInstance().queryInventory(orderInfo.getGoodsId());
    }

    @Override
    public void onSetupFailed(String message) {
        finishWith(PayResult.FAILED, message);
    }

    @Override
    public void onQueryFailed(String message) {
        finishWith(PayResult.FAILED, message);
    }

    @Override
    public void onPurchaseFound(Purchase purchase) {
        verify(purchase, true);
    }

    @Override
    public void onPurchaseNotFound() {
        launchPurchase();
    }

    @Override
    public void onPurchaseCancelled() {
        finishWith(PayResult.CANCEL, getString(R.string.qg_pay_cancelled));
    }

    @Override
    public void onPurchaseFailed(String message) {
        finishWith(PayResult.FAILED, message);
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        verify(purchase, false);
    }

    /**
     * Only here does the flow end in success: the new purchase was verified and consumed.
     */
    @Override
    public void onConsumeCurrentSuccess() {
        finishWith(PayResult.SUCCESS, getString(R.string.qg_pay_success));
    }

    @Override
    public void onConsumeCurrentFailed(String message) {
        finishWith(PayResult.FAILED, message);
    }

    /**
     * The old purchase is consumed, so the product is free again, and a new purchase for this
     * order is launched.
     */
    @Override
    public void onConsumeSuccess() {
        launchPurchase();
    }

    @Override
    public void onConsumeFailed(String message) {
        finishWith(PayResult.FAILED, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to GooglePlayHelper.
        GooglePlayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener before dispose, so helper callbacks no longer reach this activity.
        GooglePlayHelper.getInstance().setListener(null);
        GooglePlayHelper.getInstance().dispose();
    }
}
