/*
 * Keyed by Purchase.getSku. addPurchase is package-private, so the map is filled from inside this
 * package by BillingHelper's query.
 */
package com.torrora.android.sdk.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询到的未消耗的购买, 按商品 id
 */
public class Inventory {

    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // A new list each call, so changing it leaves the map untouched.
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    void addPurchase(Purchase p) {
        // A later purchase with the same sku replaces the earlier one.
        purchaseMap.put(p.getSku(), p);
    }
}
