package com.torrora.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ProgressBar;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.billing.GooglePlayHelper;
import com.torrora.android.sdk.billing.PayResult;
import com.torrora.android.sdk.billing.PaymentCallback;
import com.torrora.android.sdk.billing.util.Purchase;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.payment.PaymentBinder;

/**
 * Google Play 支付: 下单, 初始化结算, 先校验并消耗该商品未消耗的购买, 购买, 服务器校验, 消耗, 回调游戏
 */
public class GooglePlayActivity extends FragmentActivity implements PaymentCallback {

    private static final String TAG = "GooglePlayActivity";

    private QGOrderInfo orderInfo;
    private QGRoleInfo roleInfo;
    private PaymentBinder binder;
    private Purchase verifying;
    private boolean verifyingHistory;
    private boolean done;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (PaymentBinder) service;
            orderInfo.setPayType("2");
            binder.payOrder(orderInfo, roleInfo);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (done) {
                return;
            }
            if (!intent.getBooleanExtra("result", false)) {
                finishWith(PayResult.FAILED, intent.getStringExtra("message"));
            } else if ("com.torrora.android.sdk.PAY_ORDER".equals(intent.getAction())) {
                Log.d(TAG, "order " + orderInfo.getQkOrderNo() + ", setting up billing");
                GooglePlayHelper.getInstance().setListener(GooglePlayActivity.this);
                GooglePlayHelper.getInstance().init(GooglePlayActivity.this);
            } else if (verifyingHistory) {
                GooglePlayHelper.getInstance().consumeHistory(verifying);
            } else {
                GooglePlayHelper.getInstance().consumeCurrent(verifying);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        orderInfo = (QGOrderInfo) getIntent().getSerializableExtra("orderInfo");
        roleInfo = (QGRoleInfo) getIntent().getSerializableExtra("roleInfo");
        IntentFilter filter = new IntentFilter("com.torrora.android.sdk.PAY_ORDER");
        filter.addAction("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY");
        registerReceiver(receiver, filter);
        bindService(new Intent(this, QuickGameSdkService.class), connection, BIND_AUTO_CREATE);
    }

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

    @Override
    public void onConsumeCurrentSuccess() {
        finishWith(PayResult.SUCCESS, getString(R.string.qg_pay_success));
    }

    @Override
    public void onConsumeCurrentFailed(String message) {
        finishWith(PayResult.FAILED, message);
    }

    @Override
    public void onConsumeSuccess() {
        launchPurchase();
    }

    @Override
    public void onConsumeFailed(String message) {
        finishWith(PayResult.FAILED, message);
    }

    private void finishWith(int outcome, String message) {
        if (done) {
            return;
        }
        done = true;
        PayResult.notify(QuickGameSDKImpl.getInstance().getPaymentCallback(), outcome, orderInfo, roleInfo, message);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GooglePlayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finishWith(PayResult.CANCEL, getString(R.string.qg_pay_cancelled));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        unbindService(connection);
        GooglePlayHelper.getInstance().setListener(null);
        GooglePlayHelper.getInstance().dispose();
        super.onDestroy();
    }
}
