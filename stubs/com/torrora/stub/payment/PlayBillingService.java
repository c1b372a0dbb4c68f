// Stand-in for the Google Play Store's in-app billing service (IInAppBillingService, API 3) and its purchase
// screen, which BillingHelper talks to. It keeps the owned (unconsumed) purchases of each package, signs each
// purchase's data and consumes them by token. The "user" on the purchase screen does not pay (USER_CANCELED)
// unless a test's own call payNext() says the next purchase is paid.
package com.torrora.stub.payment;

import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PlayBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final String KEYS = "playbilling.keys";
    private static final PlayBillingService INSTANCE = new PlayBillingService();

    public static PlayBillingService getInstance() {
        return INSTANCE;
    }

    /** purchaseToken -> {data, signature} of the owned, unconsumed purchases */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private boolean available = true;
    private int paidPurchases = 0;

    /** A test's call: the user pays the next purchase. */
    public synchronized void payNext() {
        paidPurchases++;
    }

    /** A test's call: whether Play billing is on this device. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    /** A test's call: forget purchases and pending payments. */
    public synchronized void reset() {
        owned.clear();
        paidPurchases = 0;
        available = true;
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        if (!available) return RESULT_BILLING_UNAVAILABLE;
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        int code = isBillingSupported(apiVersion, packageName, type);
        b.putInt("RESPONSE_CODE", code);
        if (code != RESULT_OK) return b;
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
        for (String[] p : owned.values()) {
            if (packageName.equals(field(p[0], "packageName"))) {
                skus.add(field(p[0], "productId"));
                data.add(p[0]);
                sigs.add(p[1]);
            }
        }
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
        return b;
    }

    /** The purchase screen: answers what it would hand back as the activity result's extras. */
    public synchronized Bundle buy(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        int code = isBillingSupported(apiVersion, packageName, type);
        for (String[] p : owned.values()) {
            if (code == RESULT_OK && packageName.equals(field(p[0], "packageName")) && sku.equals(field(p[0], "productId"))) {
                code = RESULT_ITEM_ALREADY_OWNED;
            }
        }
        if (code == RESULT_OK && paidPurchases == 0) code = RESULT_USER_CANCELED;
        b.putInt("RESPONSE_CODE", code);
        if (code != RESULT_OK) return b;
        paidPurchases--;
        try {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject().put("orderId", "GPA." + Math.abs(token.hashCode()))
                    .put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", token).toString();
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys().getPrivate());
            s.update(data.getBytes("UTF-8"));
            String signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
            owned.put(token, new String[]{data, signature});
            b.putString("INAPP_PURCHASE_DATA", data);
            b.putString("INAPP_DATA_SIGNATURE", signature);
        } catch (Exception e) {
            b.putInt("RESPONSE_CODE", 6);
        }
        return b;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (!available) return RESULT_BILLING_UNAVAILABLE;
        String[] p = owned.get(purchaseToken);
        if (p == null || !packageName.equals(field(p[0], "packageName"))) return RESULT_ITEM_NOT_OWNED;
        owned.remove(purchaseToken);
        return RESULT_OK;
    }

    /** The app's licence key pair; kept in the system properties so the server stand-in can check signatures. */
    private static KeyPair keys() throws Exception {
        if (System.getProperties().get(KEYS) == null) {
            System.getProperties().putIfAbsent(KEYS, KeyPairGenerator.getInstance("RSA").generateKeyPair());
        }
        return (KeyPair) System.getProperties().get(KEYS);
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (Exception e) {
            return "";
        }
    }
}
