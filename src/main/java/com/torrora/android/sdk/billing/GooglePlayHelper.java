/*
 * Wraps a BillingHelper as one shared instance and turns its asynchronous setup, inventory,
 * purchase and consume results into calls on a single PaymentCallback. The expected order is
 * setListener, init, then queryInventory or launchPurchase, then consumeCurrent or consumeHistory
 * on a returned Purchase, and finally dispose; the host activity also passes its onActivityResult
 * here. The inventory, purchase and consume handlers return early once dispose has cleared the
 * helper, and any result is only logged when no listener is set.
 */
package com.torrora.android.sdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torrora.android.sdk.billing.util.BillingHelper;
import com.torrora.android.sdk.billing.util.BillingResult;
import com.torrora.android.sdk.billing.util.Inventory;
import com.torrora.android.sdk.billing.util.Purchase;

public class GooglePlayHelper {

    /**
     * Holder is loaded on the first getInstance call, so the instance is created lazily and once
     * by the class loader without explicit locking.
     */
    private static class Holder {
        private static final GooglePlayHelper instance = new GooglePlayHelper();
    }

    public static GooglePlayHelper getInstance() {
        return Holder.instance;
    }

    /**
     * Set by setListener; while it is null, results are only logged and never reported.
     */
    private PaymentCallback listener = null;

    private BillingHelper billingHelper = null;
    /**
     * Written by queryInventory and read later by the inventory listener, so a lookup uses
     * whatever id the most recent query stored.
     */
    private String goodsId = "";

    public void setListener(PaymentCallback l) {
        this.listener = l;
    }

    public void init(final Activity activity) {
        // Each init call creates a new helper and replaces the field.
        billingHelper = new BillingHelper(activity, "");

        // prepare runs on the new helper before startSetup is started.
        billingHelper.prepare();

        // Setup result arrives through the listener.
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    billingHelper.log("Overseas.GPHelper", "Setup successful.");
                    if (null == listener) {
                        return;
                    }

                    listener.onSetupSuccess();
                } else {
                    billingHelper.log("Overseas.GPHelper", "Setup failed.");
                    if (null == listener) {
                        return;
                    }

                    // Failure passes the result's message text to the listener rather than the
                    // response code.
                    listener.onSetupFailed(result.getMessage());
                }
            }
        });
    }

    public void queryInventory(String gId) {
        billingHelper.log("Overseas.GPHelper", "Querying inventory.");
        billingHelper.log("Overseas.GPHelper", "goodsId is : " + gId);
        this.goodsId = gId;
        // The result arrives later in queryInventoryListener, which looks up the stored goodsId in
        // the returned Inventory.
        billingHelper.queryInventoryAsync(queryInventoryListener);
    }

    public void launchPurchase(final Activity activity, String goodsId, String developerPayload) {
        // Completion is reported through purchaseListener.
        if (null == billingHelper) {
            return;
        }

        billingHelper.log("Overseas.GPHelper", "launch purchase.");

        // 10001 is passed as the request code for the purchase flow; the outcome then reaches
        // purchaseListener.
        billingHelper.launchPurchaseFlow(activity, goodsId, 10001, purchaseListener, developerPayload);
    }

    BillingHelper.QueryInventoryListener queryInventoryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            billingHelper.log("Overseas.GPHelper", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (null == billingHelper) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                billingHelper.log("Overseas.GPHelper", "Query inventory was failed:" + result.getMessage());
                if (null == listener) {
                    return;
                }

                listener.onQueryFailed(result.getMessage());
                return;
            }

            billingHelper.log("Overseas.GPHelper", "Query inventory was successful.");
            billingHelper.log("Overseas.GPHelper", "queryGoodsId is : " + goodsId);

            // Only the purchase for the stored goodsId is checked; other items in the inventory
            // are ignored. Example: after queryInventory("a"), an owned "b" still leads to
            // onPurchaseNotFound.
            Purchase gasPurchase = inventory.getPurchase(goodsId);

            if (gasPurchase != null) {
                billingHelper.log("Overseas.GPHelper", "We have inventory.");
                if (null == listener) {
                    return;
                }

                listener.onPurchaseFound(gasPurchase);
            } else {
                billingHelper.log("Overseas.GPHelper", "We don't have inventory.");
                if (null == listener) {
                    return;
                }

                listener.onPurchaseNotFound();
            }
        }
    };

    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            billingHelper.log("Overseas.GPHelper", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (null == billingHelper) {
                return;
            }

            if (result.isFailure()) {
                if (null == listener) {
                    return;
                }
                // A user cancellation is kept apart from other failures so it reaches
                // onPurchaseCancelled without a message; every other failure code goes to
                // onPurchaseFailed with the message.
                if (result.getResponse() == BillingHelper.IABHELPER_USER_CANCELLED) {
                    listener.onPurchaseCancelled();
                } else {
                    billingHelper.log("Overseas.GPHelper", "Error purchasing: " + result.getMessage());
                    listener.onPurchaseFailed(result.getMessage());
                }

                return;
            }

            billingHelper.log("Overseas.GPHelper", "Purchase successful.");

            if (null == listener) {
                return;
            }

            // This class does not consume the purchase itself; the caller passes it on to
            // consumeCurrent or consumeHistory.
            listener.onPurchaseSuccess(purchase);
        }
    };

    /**
     * Consumes a purchase and reports through onConsumeCurrentSuccess or onConsumeCurrentFailed,
     * keeping the outcome apart from consumeHistory's callbacks.
     */
    public void consumeCurrent(Purchase p) {
        billingHelper.log("Overseas.GPHelper", "consumeCurrentAsync");
        billingHelper.consumeAsync(p, consumeCurrentListener);
    }

    BillingHelper.ConsumeListener consumeCurrentListener = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            billingHelper.log("Overseas.GPHelper", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (null == billingHelper) {
                return;
            }

            if (result.isSuccess()) {
                billingHelper.log("Overseas.GPHelper", "Consumption successful. Provisioning.");
                if (null == listener) {
                    return;
                }

                listener.onConsumeCurrentSuccess();
            } else {
                Log.d("Overseas.GPHelper", "Error while consuming: " + result.getMessage());
                if (null == listener) {
                    return;
                }

                listener.onConsumeCurrentFailed(result.getMessage());
            }

            // Reached only when a listener is set, because both branches return early otherwise.
            billingHelper.log("Overseas.GPHelper", "End consumption flow.");
        }
    };

    /**
     * Same consume call as consumeCurrent, but with a listener that reports through
     * onConsumeSuccess and onConsumeFailed, so the caller can tell which of the two requests
     * finished.
     */
    public void consumeHistory(Purchase p) {
        billingHelper.log("Overseas.GPHelper", "consumeHistoryAsync");
        billingHelper.consumeAsync(p, consumeHistoryListener);
    }

    BillingHelper.ConsumeListener consumeHistoryListener = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            billingHelper.log("Overseas.GPHelper", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (null == billingHelper) {
                return;
            }

            if (result.isSuccess()) {
                billingHelper.log("Overseas.GPHelper", "Consumption successful. Provisioning.");
                if (null == listener) {
                    return;
                }

                listener.onConsumeSuccess();
            } else {
                billingHelper.log("Overseas.GPHelper", "Error while consuming: " + result.getMessage());
                if (null == listener) {
                    return;
                }

                listener.onConsumeFailed(result.getMessage());
            }

            billingHelper.log("Overseas.GPHelper", "End consumption flow.");
        }
    };

    /**
     * Releases the helper and clears the field; the null field is what the pending handlers and
     * onActivityResult check to stop after disposal, and a second call does nothing.
     */
    public void dispose() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * The host activity forwards its result here so the helper can finish a purchase flow; after
     * dispose the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (null == billingHelper) {
            return;
        }

        billingHelper.handleActivityResult(requestCode, resultCode, intent);
    }
}
