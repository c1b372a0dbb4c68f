/*
 * Keeps the raw purchase JSON and signature exactly as given, and pulls productId,
 * developerPayload and purchaseToken out of the JSON once, at construction.
 */
package com.torrora.android.sdk.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 的一笔购买: 原始 JSON 数据及其签名
 */
public class Purchase {

    private final String itemType;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    /**
     * Throws JSONException when the text is not a JSON object. Missing fields become empty strings
     * through optString, which is why BillingHelper tests the token with isEmpty rather than for
     * null.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
        this.signature = signature;
    }

    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
