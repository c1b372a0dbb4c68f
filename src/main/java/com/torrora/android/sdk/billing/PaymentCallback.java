/*
 * Step-by-step answers from the Play billing flow. Setup, query, purchase and consume each have a
 * success and a failure path, and consumption is split between the purchase just made and an
 * earlier unconsumed one found by the query.
 */
package com.torrora.android.sdk.billing;

import com.torrora.android.sdk.billing.util.Purchase;

/**
 * GooglePlayHelper 的各步结果: 初始化, 查询未消耗的订单, 购买, 消耗
 */
public interface PaymentCallback {

    void onSetupSuccess();

    void onSetupFailed(String message);

    void onQueryFailed(String message);

    /** 查到该商品未消耗的购买 (历史订单) */
    void onPurchaseFound(Purchase purchase);

    void onPurchaseNotFound();

    void onPurchaseCancelled();

    void onPurchaseFailed(String message);

    void onPurchaseSuccess(Purchase purchase);

    /** 本次购买已消耗 */
    void onConsumeCurrentSuccess();

    void onConsumeCurrentFailed(String message);

    /** 历史订单已消耗 */
    void onConsumeSuccess();

    void onConsumeFailed(String message);
}
