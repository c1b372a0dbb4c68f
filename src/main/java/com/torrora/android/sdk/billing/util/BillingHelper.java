/*
 * Drives PlayBillingService with API version 3 and item type "inapp". startSetup must succeed
 * first, because it is the only place the service is stored. The query and consume methods capture
 * that service, call it on a new thread and post their listener call to a main-looper handler,
 * which drops the call once dispose has run. A purchase is answered synchronously by buy; its
 * Bundle is then replayed through handleActivityResult on the main thread, which matches the
 * request code and clears the single stored listener so it fires once.
 */
package com.torrora.android.sdk.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.torrora.stub.payment.PlayBillingService;

import java.util.ArrayList;

/**
 * 与 Google Play 结算服务 (In-app Billing v3) 通信: 初始化, 查询未消耗的购买, 购买, 消耗.
 * 异步操作的结果在主线程回调.
 */
public class BillingHelper {

    /**
     * 0 is the service's success code; the negative codes are made here for local failures and are
     * labelled in getResponseDesc.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * Taken from the Context at construction and sent with every service call.
     */
    private final String packageName;
    /**
     * Every asynchronous listener call is delivered through this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog = false;
    /**
     * Set by dispose; posted query and consume results and handleActivityResult check it and do
     * nothing afterwards.
     */
    private boolean disposed = false;
    /**
     * Stays null until startSetup gets a 0 answer; query, purchase and consume all call through
     * it.
     */
    private PlayBillingService service;
    /**
     * requestCode and purchaseListener describe the one pending purchase; a second launch
     * overwrites both.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;

    /** base64PublicKey 为空: 客户端不校验签名, 购买由服务器校验 */
    public BillingHelper(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
    }

    /** 打开调试日志 */
    public void prepare() {
        debugLog = true;
    }

    public void log(String tag, String msg) {
        if (debugLog) {
            Log.d(tag, msg);
        }
    }

    /**
     * Runs on the caller's thread and calls the listener before returning. On a non-zero support
     * answer service stays unset.
     */
    public void startSetup(SetupListener listener) {
        PlayBillingService s = PlayBillingService.getInstance();
        int response = s.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
            return;
        }
        service = s;
        listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        // Copied before the thread starts, so a later dispose that nulls the field does not affect
        // the running worker.
        final PlayBillingService s = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                BillingResult result;
                // The continuation argument is null and there is no loop, so a single getPurchases
                // answer is all that is read.
                Bundle owned = s.getPurchases(3, packageName, ITEM_TYPE_INAPP, null);
                int response = owned.getInt("RESPONSE_CODE");
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The response code is checked before the lists, so an error code wins even when
                // the lists are present.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
                } else if (dataList == null || signatureList == null) {
                    result = new BillingResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                } else {
                    result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                    // Entries are paired by index. If e.g. the third of five fails to parse, the
                    // result becomes -1002 but the two already added stay in the inventory, which
                    // is still delivered. A signature list shorter than the data list throws
                    // inside the same try and ends the same way.
                    try {
                        for (int i = 0; i < dataList.size(); i++) {
                            inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                        }
                    } catch (Exception e) {
                        result = new BillingResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                    }
                }
                post(listener, result, inventory);
            }
        }).start();
    }

    /**
     * Skipped entirely after dispose, so the listener then never learns the result.
     */
    private void post(final QueryInventoryListener listener, final BillingResult result, final Inventory inventory) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread; the activity argument is not used, and
     * developerPayload goes to the service unchanged.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, PurchaseListener listener, String developerPayload) {
        log("BillingHelper", "Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_INAPP);
        Bundle answer = service.buy(3, packageName, sku, ITEM_TYPE_INAPP, developerPayload);
        int response = answer.getInt("RESPONSE_CODE");
        // A user-cancel answer is not treated as an error here; it carries on and becomes
        // RESULT_CANCELED below, later -1005.
        if (response != BILLING_RESPONSE_RESULT_OK && response != PlayBillingService.RESULT_USER_CANCELED) {
            // Reported at once and nothing is stored, so handleActivityResult ignores any later
            // call for this request.
            listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
            return;
        }
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        // 购买界面的结果, 如同 onActivityResult 带回
        final int resultCode = response == BILLING_RESPONSE_RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // The whole answer becomes the Intent extras, so the answer must hold the
        // INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE keys read in handleActivityResult.
        final Intent data = new Intent().putExtras(answer);
        // Posted rather than called directly, so the listener fires on a later main-loop turn,
        // after launchPurchaseFlow has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Returns false and leaves the listener untouched when the code does not match, no purchase is
     * pending or the helper is disposed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null || disposed) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // Cleared before the callback, so a second delivery with the same code returns false.
        purchaseListener = null;
        BillingResult result;
        Purchase purchase = null;
        // launchPurchaseFlow answers RESULT_OK only with a paid purchase's data
        if (resultCode != Activity.RESULT_OK) {
            // Any result code other than RESULT_OK counts as a cancel, e.g. RESULT_CANCELED gives
            // -1005.
            result = new BillingResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Malformed purchase data makes the constructor throw; this is reported as -1002 with
            // a null purchase.
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (Exception e) {
                result = new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        final PlayBillingService s = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingResult result;
                // The token is checked on the worker. An empty one skips the service call and
                // reports -1007 with the sku.
                if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new BillingResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    int response = s.consumePurchase(3, packageName, purchase.getToken());
                    result = response == BILLING_RESPONSE_RESULT_OK
                            ? new BillingResult(response, "Successful consume of sku " + purchase.getSku())
                            : new BillingResult(response, "Error consuming sku " + purchase.getSku());
                }
                // As with the query, the result is dropped if dispose ran before this reaches the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runnables already queued stay queued but see disposed and return. Threads already started
     * keep their own copy of the service.
     */
    public void dispose() {
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    /**
     * Gives the label that BillingResult appends to every message; codes not listed, such as 2 or
     * 4, give e.g. "2:Unknown".
     */
    static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 3: return "3:Billing Unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_MISSING_TOKEN: return "-1007:Missing token";
            default: return code + ":Unknown";
        }
    }
}
