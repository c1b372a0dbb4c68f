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
import android.widget.ProgressBar;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.billing.PayResult;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.payment.PaymentBinder;

/**
 * OneStore 支付: 下单, 购买, 服务器校验 (verifyOnestore), 消耗, 回调游戏
 */
public class OnestorePayActivity extends FragmentActivity {

    private static final int IAP_API_VERSION = 5;

    private QGOrderInfo orderInfo;
    private QGRoleInfo roleInfo;
    private PaymentBinder binder;
    private PurchaseClient purchaseClient;
    private PurchaseData purchaseData;
    private boolean done;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (PaymentBinder) service;
            orderInfo.setPayType("7");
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        orderInfo = (QGOrderInfo) getIntent().getSerializableExtra("orderInfo");
        roleInfo = (QGRoleInfo) getIntent().getSerializableExtra("roleInfo");
        purchaseClient = new PurchaseClient(this, QuickGameSDKImpl.OneStorePublicKey);
        IntentFilter filter = new IntentFilter("com.torrora.android.sdk.PAY_ORDER");
        filter.addAction("com.torrora.android.sdk.VERIFY_ONESTORE");
        registerReceiver(receiver, filter);
        bindService(new Intent(this, QuickGameSdkService.class), connection, BIND_AUTO_CREATE);
    }

    private void purchase() {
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
                        if (result == IapResult.RESULT_USER_CANCELED) {
                            finishWith(PayResult.CANCEL, getString(R.string.qg_pay_cancelled));
                        } else {
                            finishWith(PayResult.FAILED, result.getDescription());
                        }
                    }
                });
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
    public void onBackPressed() {
        finishWith(PayResult.CANCEL, getString(R.string.qg_pay_cancelled));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }
}
