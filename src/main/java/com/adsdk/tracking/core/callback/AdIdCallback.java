/*
 * A one-method callback interface that is handed an ad id String.
 */
package com.adsdk.tracking.core.callback;

public interface AdIdCallback {
    void onAdIdReceived(String adId);
}
