/*
 * Pays for one order through an external wallet app: startPayment sends the order to the wallet's
 * pay action and remembers it, and onActivityResult maps the wallet's reply to success, cancel or
 * failure for the payment callback. Only one order is pending at a time, held in static fields.
 */
package com.torrora.android.sdk.wallet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.bean.WalletInfo;
import com.torrora.android.sdk.billing.PayResult;
import com.torrora.android.sdk.res.R;

/**
 * 小钱包支付: 打开钱包应用为订单付款, 其结果经 QuickGameManager.onActivityResult 回到这里
 */
public class WalletPayment {

    public static final int REQUEST_CODE = 9001;

    /**
     * A new startPayment replaces any order still pending; onActivityResult clears it, so each
     * reply is reported once.
     */
    private static QGOrderInfo pendingOrder;
    private static QGRoleInfo pendingRole;

    public static void startPayment(Activity activity, WalletInfo walletInfo, QGOrderInfo orderInfo, QGRoleInfo roleInfo) {
        QGUserData user = QuickGameSDKImpl.getInstance().getUserData();
        // A wallet package com.example.wallet gives the action com.example.wallet.action.PAY;
        // setPackage limits resolution to that package.
        Intent intent = new Intent(walletInfo.getPackageName() + ".action.PAY");
        intent.setPackage(walletInfo.getPackageName());
        // When no user is signed in, an empty uid is sent.
        intent.putExtra("uid", user == null ? "" : user.getUid());
        intent.putExtra("goodsId", orderInfo.getGoodsId());
        intent.putExtra("amount", orderInfo.getAmount());
        intent.putExtra("orderSubject", orderInfo.getOrderSubject());
        intent.putExtra("productOrderNo", orderInfo.getProductOrderId());
        // Stored before launch so that the reply can be matched to it.
        pendingOrder = orderInfo;
        pendingRole = roleInfo;
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the intent, the order is dropped and failure is reported at
            // once with the missing-wallet text.
            pendingOrder = null;
            PayResult.notify(QuickGameSDKImpl.getInstance().getPaymentCallback(), PayResult.FAILED, orderInfo, roleInfo,
                    activity.getString(R.string.qg_pay_wallet_missing));
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, QuickGameManager.QGPaymentCallback callback) {
        // Other request codes, or a reply with no pending order, are ignored.
        if (requestCode != REQUEST_CODE || pendingOrder == null) {
            return;
        }
        QGOrderInfo order = pendingOrder;
        // Cleared before notifying, so a second reply for the same request does nothing.
        pendingOrder = null;
        Activity activity = QuickGameSDKImpl.getInstance().getCurrentActivity();
        // RESULT_OK without data falls through to the failure branch below, with the generic error
        // text.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The wallet's order number is copied onto the order before success is reported.
            order.setQkOrderNo(data.getStringExtra("orderNo"));
            PayResult.notify(callback, PayResult.SUCCESS, order, pendingRole, activity.getString(R.string.qg_pay_success));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            PayResult.notify(callback, PayResult.CANCEL, order, pendingRole, activity.getString(R.string.qg_pay_cancelled));
        } else {
            // The failure text comes from the reply's message extra, or from the generic error
            // string when there is no data.
            PayResult.notify(callback, PayResult.FAILED, order, pendingRole,
                    data == null ? activity.getString(R.string.hw_error_message) : data.getStringExtra("message"));
        }
    }
}
