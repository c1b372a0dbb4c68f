/*
 * Three dialog layouts; confirmDialog and resendDialog are the layouts res.values.Layout calls
 * inputFragment and verifyCodeFragment.
 */
package com.torrora.android.sdk.resource.values;

import com.torrora.android.sdk.res.R;

public class Layout {
    public static final int confirmDialog = R.layout.input_account_dialog;
    public static final int resendDialog = R.layout.verify_code_dialog;
    public static final int guestTipsDialog = R.layout.guest_tips_dialog;
}
