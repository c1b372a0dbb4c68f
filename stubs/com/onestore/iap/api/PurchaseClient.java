// Stand-in for the OneStore in-app purchase client (com.onestore.iap.api, not served by any registry):
// records each request to update/install the OneStore service. It never pays on its own.
// The purchase part (launchPurchaseFlowAsync, queryPurchasesAsync, consumeAsync) keeps the store's purchase
// records in the server stand-in's "onestore" table (purchaseId -> fields), where the SDK backend looks a purchase
// up as OneStore's server API would; a purchase is cancelled by the user unless a test called payNext().
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer;

public class PurchaseClient {
    /** Activities that asked for the OneStore update/install flow. */
    public static final List<Activity> updateOrInstallRequests = Collections.synchronizedList(new ArrayList<Activity>());

    public static void launchUpdateOrInstallFlow(Activity activity) {
        updateOrInstallRequests.add(activity);
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    private static int paidPurchases = 0;
    private final String packageName;

    public PurchaseClient(Context context, String base64PublicKey) {
        packageName = context.getPackageName();
    }

    /** A test's call: the user pays the next purchase. */
    public static synchronized void payNext() {
        paidPurchases++;
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String devPayload, String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        synchronized (PurchaseClient.class) {
            for (PurchaseData p : owned()) {
                if (productId.equals(p.getProductId())) {
                    listener.onError(IapResult.RESULT_ITEM_ALREADY_OWNED);
                    return;
                }
            }
            if (paidPurchases == 0) {
                listener.onError(IapResult.RESULT_USER_CANCELED);
                return;
            }
            paidPurchases--;
        }
        Map<String, String> row = new ConcurrentHashMap<String, String>();
        row.put("purchaseId", "SANDBOX" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        row.put("orderId", "ONESTORE-" + row.get("purchaseId"));
        row.put("packageName", packageName);
        row.put("productId", productId);
        row.put("purchaseTime", String.valueOf(System.currentTimeMillis()));
        row.put("developerPayload", devPayload == null ? "" : devPayload);
        row.put("consumed", "false");
        StubServer.table("onestore").put(row.get("purchaseId"), row);
        listener.onSuccess(data(row));
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        listener.onSuccess(owned(), productType);
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        Map<String, String> row = StubServer.table("onestore").get(purchaseData.getPurchaseId());
        if (row == null || !packageName.equals(row.get("packageName")) || !"false".equals(row.get("consumed"))) {
            listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
            return;
        }
        row.put("consumed", "true");
        listener.onSuccess(purchaseData);
    }

    /** this package's purchases not yet consumed */
    private List<PurchaseData> owned() {
        List<PurchaseData> out = new ArrayList<PurchaseData>();
        for (Map<String, String> row : StubServer.table("onestore").values()) {
            if (packageName.equals(row.get("packageName")) && "false".equals(row.get("consumed"))) out.add(data(row));
        }
        return out;
    }

    private static PurchaseData data(Map<String, String> row) {
        String json = new JSONObject(row).toString();
        return new PurchaseData(row.get("purchaseId"), row.get("packageName"), row.get("productId"), json);
    }
}
