/*
 * Finds purchases the store still shows as owned, has the server verify each one, and consumes
 * each one the server confirms. The constructor registers this receiver for the two result
 * actions; start() picks OneStore or Google Play from the product configuration, records every
 * owned purchase in the unfinished map under the key onReceive will read from the reply, and asks
 * the binder to verify it. The map is a ConcurrentHashMap, so it takes no null keys or values;
 * entries are added in store callbacks and removed in onReceive. The type of each stored object
 * decides which store client consumes it.
 */
package com.torrora.android.sdk.service.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.billing.util.BillingHelper;
import com.torrora.android.sdk.billing.util.BillingResult;
import com.torrora.android.sdk.billing.util.Inventory;
import com.torrora.android.sdk.billing.util.Purchase;
import com.torrora.android.sdk.model.ProductConfig;
import com.torrora.android.sdk.service.GameSessionManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 登录成功后 (服务的 ACTION_VERIFY_PURCHASES), 校验已付款但服务器未确认的购买 (OneStore 支付方式时为 OneStore, 否则 Google Play);
 * 服务器确认的购买随即消耗
 */
public class UnfinishedPurchases extends BroadcastReceiver {

    private static final String TAG = "QGUnfinishedPurchases";
    /**
     * Action for Google Play results; it also makes onReceive look up the reply's orderNo.
     */
    private static final String GOOGLE_PLAY = "com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START";
    /**
     * Action for OneStore results, for which onReceive looks up purchaseId.
     */
    private static final String ONESTORE = "com.torrora.android.sdk.VERIFY_ONESTORE_ON_START";

    private final Context context;
    private final PaymentBinder binder;
    // Google Play: SDK 订单号 (developerPayload); OneStore: purchaseId
    private final Map<String, Object> unfinished = new ConcurrentHashMap<String, Object>();
    /**
     * Set only on the Google Play branch of start(), the only source of Purchase entries, so it is
     * present whenever onReceive consumes a Purchase.
     */
    private BillingHelper billingHelper;
    /**
     * Set only on the OneStore branch, which alone adds PurchaseData entries.
     */
    private PurchaseClient purchaseClient;

    public UnfinishedPurchases(Context context, PaymentBinder binder) {
        this.context = context;
        this.binder = binder;
        IntentFilter filter = new IntentFilter(GOOGLE_PLAY);
        filter.addAction(ONESTORE);
        // Registration happens before start(); a reply for a purchase not yet recorded finds no
        // entry, and nothing is consumed.
        context.registerReceiver(this, filter);
    }

    public void start() {
        ProductConfig config = GameSessionManager.getInstance().getProductConfig();
        // Pay way "7" takes the OneStore path; a missing configuration or any other value uses
        // Google Play.
        if (config != null && "7".equals(config.getPayWay())) {
            purchaseClient = new PurchaseClient(context, QuickGameSDKImpl.OneStorePublicKey);
            purchaseClient.queryPurchasesAsync(5, "inapp", new PurchaseClient.QueryPurchaseListener() {
                @Override
                public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                    for (PurchaseData p : purchaseDataList) {
                        // Recorded before verification is requested, so the entry already exists
                        // when the reply comes back.
                        unfinished.put(p.getPurchaseId(), p);
                        binder.verifyOnestoreHistoryOrder(p, null);
                    }
                }

                @Override
                public void onError(IapResult result) {
                    // A failed query is only logged; nothing is recorded, so nothing is consumed
                    // in this run.
                    Log.d(TAG, "OneStore query failed: " + result.getDescription());
                }
            });
            // Keeps the Google Play setup from also running.
            return;
        }
        billingHelper = new BillingHelper(context, "");
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // A setup failure ends the check before any inventory query.
                if (result.isFailure()) {
                    Log.d(TAG, "Google Play setup failed: " + result);
                    return;
                }
                billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                        if (result.isFailure()) {
                            Log.d(TAG, "Google Play query failed: " + result);
                            return;
                        }
                        for (Purchase p : inventory.getAllPurchases()) {
                            // Keyed by the developer payload, which onReceive compares with the
                            // reply's orderNo.
                            unfinished.put(p.getDeveloperPayload(), p);
                            binder.verifyGooglePlayOnStart(p.getOriginalJson(), p.getSignature());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // A failed verification is only logged, and its entry stays in the map.
        if (!intent.getBooleanExtra("result", false)) {
            Log.d(TAG, intent.getAction() + " failed: " + intent.getStringExtra("message"));
            return;
        }
        JSONObject data;
        try {
            // The key sits one level down: {"data":{"orderNo":"X1"}} yields {"orderNo":"X1"}; a
            // missing or malformed data extra ends processing silently.
            data = new JSONObject(intent.getStringExtra("data")).getJSONObject("data");
        } catch (Exception e) {
            return;
        }
        // remove means each entry is consumed at most once even if a reply repeats; a key with no
        // entry gives null, and neither branch runs.
        Object p = unfinished.remove(data.optString(GOOGLE_PLAY.equals(intent.getAction()) ? "orderNo" : "purchaseId"));
        if (p instanceof Purchase) {
            // Consumption follows only a successful verification; its result is logged, not
            // retried.
            billingHelper.consumeAsync((Purchase) p, new BillingHelper.ConsumeListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, BillingResult result) {
                    Log.d(TAG, "consumed " + purchase.getSku() + ": " + result);
                }
            });
        } else if (p instanceof PurchaseData) {
            // OneStore purchases are consumed through the same client that listed them.
            purchaseClient.consumeAsync(5, (PurchaseData) p, new PurchaseClient.ConsumeListener() {
                @Override
                public void onSuccess(PurchaseData purchaseData) {
                    Log.d(TAG, "consumed " + purchaseData.getProductId());
                }

                @Override
                public void onError(IapResult result) {
                    Log.d(TAG, "consume failed: " + result.getDescription());
                }
            });
        }
    }
}
