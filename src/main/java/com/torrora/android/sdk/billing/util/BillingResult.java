/*
 * Immutable result of one billing step. The message always ends with the code's label from
 * BillingHelper.getResponseDesc.
 */
package com.torrora.android.sdk.billing.util;

/**
 * 一次结算操作的结果: 应答码 (0 为成功, 负数为本地错误) 和描述
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // A blank message gives just the label, e.g. -1005 gives "-1005:User cancelled"; otherwise
        // you get e.g. "Setup successful. (response: 0:OK)".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
