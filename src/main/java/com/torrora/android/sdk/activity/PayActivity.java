/*
 * The shared base for payment screens. onCreate reads the order and role from the intent, and
 * subclasses then call connect, which registers the receiver for their actions and binds
 * QuickGameSdkService. On binding, binder is set and onBound runs. Each broadcast then fails the
 * payment when its result is false, or goes to onSucceeded. finishWith reports the outcome once
 * through the game's payment callback and closes the screen.
 */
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

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.billing.PayResult;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.payment.PaymentBinder;

/**
 * 支付界面的共同部分: 读取订单/角色, 绑定 QuickGameSdkService, 接收 PaymentBinder 的广播, 结束时回调游戏
 */
abstract class PayActivity extends FragmentActivity {

    protected QGOrderInfo orderInfo;
    protected QGRoleInfo roleInfo;
    protected PaymentBinder binder;
    /**
     * Set by the first finishWith; after that, broadcasts and further finishWith calls are
     * ignored.
     */
    private boolean done;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The direct cast relies on the service returning a PaymentBinder within this process.
            binder = (PaymentBinder) service;
            onBound();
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
            // A missing result extra counts as failure, and the message extra is reported.
            if (!intent.getBooleanExtra("result", false)) {
                finishWith(PayResult.FAILED, intent.getStringExtra("message"));
            } else {
                onSucceeded(intent);
            }
        }
    };

    /** the service is bound: binder is set */
    protected abstract void onBound();

    /** a PaymentBinder broadcast with result true */
    protected abstract void onSucceeded(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderInfo = (QGOrderInfo) getIntent().getSerializableExtra("orderInfo");
        roleInfo = (QGRoleInfo) getIntent().getSerializableExtra("roleInfo");
    }

    /** Listens for the given PaymentBinder broadcasts and binds the service. */
    protected void connect(String... actions) {
        // Each subclass must call this once, because onDestroy always unregisters the receiver and
        // unbinds the service.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        registerReceiver(receiver, filter);
        bindService(new Intent(this, QuickGameSdkService.class), connection, BIND_AUTO_CREATE);
    }

    protected void payOrder(String payType) {
        // The pay type is set on the order before the call; HWPayWayActivity checks it to tell
        // that an order was placed.
        orderInfo.setPayType(payType);
        binder.payOrder(orderInfo, roleInfo);
    }

    protected void finishWith(int outcome, String message) {
        if (done) {
            return;
        }
        done = true;
        PayResult.notify(QuickGameSDKImpl.getInstance().getPaymentCallback(), outcome, orderInfo, roleInfo, message);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel, unless an outcome was already reported.
        finishWith(PayResult.CANCEL, getString(R.string.qg_pay_cancelled));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }
}
