// Stand-in for the OneStore IAP result codes (com.onestore.iap.api, not served by any registry).
package com.onestore.iap.api;

public enum IapResult {
    RESULT_OK("Success"),
    RESULT_USER_CANCELED("User canceled"),
    RESULT_ITEM_ALREADY_OWNED("Item already owned"),
    RESULT_ITEM_NOT_OWNED("Item not owned");

    private final String description;

    IapResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
