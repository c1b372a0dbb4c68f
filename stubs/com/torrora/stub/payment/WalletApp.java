// Stand-in for the wallet app that takes a payment instead of Google Play (WalletPayment starts it for a result).
// Given the request intent, it answers what the app's activity would hand back: its own order number when the
// user paid, RESULT_CANCELED when not. The user does not pay unless a test's own call payNext() says so.
package com.torrora.stub.payment;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

public class WalletApp {
    private static int paidPurchases = 0;
    private static int orders = 0;

    /** A test's call: the user pays the next request. */
    public static synchronized void payNext() {
        paidPurchases++;
    }

    public static synchronized Instrumentation.ActivityResult answer(Intent request) {
        if (request.getStringExtra("goodsId") == null || !(request.getFloatExtra("amount", 0) > 0)) {
            return new Instrumentation.ActivityResult(Activity.RESULT_FIRST_USER, new Intent().putExtra("message", "Invalid order."));
        }
        if (paidPurchases == 0) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        }
        paidPurchases--;
        Intent data = new Intent().putExtra("orderNo", "WALLET" + (++orders))
                .putExtra("productOrderNo", request.getStringExtra("productOrderNo"));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }
}
