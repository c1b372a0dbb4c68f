// Stand-in for TalkingData payment analytics (com.tendcloud.tenddata, not served by any registry): records into TalkingDataGA.records.
package com.tendcloud.tenddata;

/**
 * Each call only adds a line to TalkingDataGA.records, while TalkingData itself reports it.
 */
public class TDGAVirtualCurrency {
    public static void onChargeRequest(String cpOrderId, String orderId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        TalkingDataGA.record("TDGAVirtualCurrency.onChargeRequest", cpOrderId, orderId, currencyAmount, currencyType,
                virtualCurrencyAmount, paymentType);
    }

    public static void onChargeSuccess(String cpOrderId) {
        TalkingDataGA.record("TDGAVirtualCurrency.onChargeSuccess", cpOrderId);
    }

    public static void onReward(double currencyAmount, String reason) {
        TalkingDataGA.record("TDGAVirtualCurrency.onReward", currencyAmount, reason);
    }
}
