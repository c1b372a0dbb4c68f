/*
 * A web payment screen on PayActivity that registers only for the order broadcast. An order is
 * placed once, from the pay button or right after binding when payFast is "1". Its success adds
 * the order number to ProductConfig.url and opens OfficialRechargeActivity for a result. When that
 * activity returns, a background thread asks the server for the order status, and the UI thread
 * turns the reply into the payment outcome.
 */
package com.torrora.android.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrora.android.sdk.billing.PayResult;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.model.ProductConfig;
import com.torrora.android.sdk.res.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网页支付方式 (3, 4, 8): 列出该订单的支付方式 (payFast 为 "1" 时直接进入), 下单后在 OfficialRechargeActivity
 * 打开订单的支付页面; 返回时向服务器查询订单结果并回调游戏
 */
public class HWPayWayActivity extends PayActivity {

    /**
     * Request code used to recognise the return from OfficialRechargeActivity.
     */
    private static final int REQUEST_RECHARGE = 2001;

    /**
     * The pay type sent with the order, read from the intent extras.
     */
    private String payWay;
    private String payFast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_payway_activity);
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
                // Close acts as back, which PayActivity reports as a cancel.
                onBackPressed();
            }
        });
        connect("com.torrora.android.sdk.PAY_ORDER");
    }

    @Override
    protected void onBound() {
        // The automatic order waits until binding, because placeOrder needs the binder.
        if ("1".equals(payFast)) {
            placeOrder();
        }
    }

    @Override
    protected void onSucceeded(Intent intent) {
        // Rewrites the static field in place, appending orderNo; e.g. ".../pay" becomes
        // ".../pay?orderNo=Q1". Each call appends to whatever the field already holds.
        ProductConfig.url = Uri.parse(ProductConfig.url).buildUpon()
                .appendQueryParameter("orderNo", orderInfo.getQkOrderNo()).build().toString();
        startActivityForResult(new Intent(this, OfficialRechargeActivity.class), REQUEST_RECHARGE);
    }

    private void placeOrder() {
        // Returns early when unbound or when a pay type is already set; payOrder sets that type,
        // so a second click or the automatic order cannot place a second order.
        if (binder == null || orderInfo.getPayType() != null) {
            return;
        }
        payOrder(payWay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are not used; the server is asked whatever the page returned.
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
                        // A false result or missing data fails with the server's message, or a
                        // generic one; status "paid" succeeds; any other status, e.g. "pending",
                        // is reported as a cancel.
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
}
