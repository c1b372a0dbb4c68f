// Stand-in for a OneStore purchase record (com.onestore.iap.api, not served by any registry): holds its ids and raw data.
package com.onestore.iap.api;

public class PurchaseData {
    private final String purchaseId;
    private final String packageName;
    private final String productId;
    private final String purchaseData;

    public PurchaseData(String purchaseId, String packageName, String productId, String purchaseData) {
        this.purchaseId = purchaseId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseData = purchaseData;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }
}
