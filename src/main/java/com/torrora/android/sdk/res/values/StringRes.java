/*
 * Names for the send-code label and the agreement-required message.
 */
package com.torrora.android.sdk.res.values;

import com.torrora.android.sdk.res.R;

public class StringRes {
    public static final int sendCode = R.string.hw_send_code;
    public static final int agreementRequired = R.string.hw_agreement_required;
}
