package com.torrora.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.billing.PayResult;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.model.ProductConfig;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.payment.PaymentBinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网页支付方式 (3, 4, 8): 列出该订单的支付方式 (payFast 为 "1" 时直接进入), 下单后在 OfficialRechargeActivity
 * 打开订单的支付页面; 返回时向服务器查询订单结果并回调游戏
 */
public class HWPayWayActivity extends FragmentActivity {

    private static final int REQUEST_RECHARGE = 2001;

    private QGOrderInfo orderInfo;
    private QGRoleInfo roleInfo;
    private String payWay;
    private String payFast;
    private PaymentBinder binder;
    private boolean done;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (PaymentBinder) service;
            if ("1".equals(payFast)) {
                placeOrder();
            }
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
                return;
            }
            ProductConfig.url = Uri.parse(ProductConfig.url).buildUpon()
                    .appendQueryParameter("orderNo", orderInfo.getQkOrderNo()).build().toString();
            startActivityForResult(new Intent(HWPayWayActivity.this, OfficialRechargeActivity.class), REQUEST_RECHARGE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_payway_activity);
        orderInfo = (QGOrderInfo) getIntent().getSerializableExtra("orderInfo");
        roleInfo = (QGRoleInfo) getIntent().getSerializableExtra("roleInfo");
        payWay = getIntent().getStringExtra("payWay");
        payFast = getIntent().getStringExtra("payFast");
        ((TextView) findViewById(R.id.qg_payway_order)).setText(orderInfo.getOrderSubject() + "  " + orderInfo.getAmount());
        findViewById(R.id.qg_payway_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
        findViewById(R.id.qg_payway_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        registerReceiver(receiver, new IntentFilter("com.torrora.android.sdk.PAY_ORDER"));
        bindService(new Intent(this, QuickGameSdkService.class), connection, BIND_AUTO_CREATE);
    }

    private void placeOrder() {
        if (binder == null || orderInfo.getPayType() != null) {
            return;
        }
        orderInfo.setPayType(payWay);
        binder.payOrder(orderInfo, roleInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECHARGE) {
            return;
        }
        // 支付页面已关闭: 订单的结果以服务器为准
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("orderNo", orderInfo.getQkOrderNo());
                final JSONObject response = PayApi.requestOrderStatus(RequestBuilder.buildParams(HWPayWayActivity.this, params));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = response.optJSONObject("data");
                        JSONObject error = response.optJSONObject("error");
                        if (!response.optBoolean("result") || data == null) {
                            finishWith(PayResult.FAILED, error != null ? error.optString("message") : getString(R.string.hw_error_message));
                        } else if ("paid".equals(data.optString("status"))) {
                            finishWith(PayResult.SUCCESS, getString(R.string.qg_pay_success));
                        } else {
                            finishWith(PayResult.CANCEL, getString(R.string.qg_pay_cancelled));
                        }
                    }
                });
            }
        }).start();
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
