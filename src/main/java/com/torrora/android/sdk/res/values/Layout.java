/*
 * Names for four layouts: the account-input and verify-code dialogs, the register fragment and an
 * auto-dismiss dialog; resource.values.Layout reuses the first two.
 */
package com.torrora.android.sdk.res.values;

import com.torrora.android.sdk.res.R;

public class Layout {
    public static final int inputFragment = R.layout.input_account_dialog;
    public static final int verifyCodeFragment = R.layout.verify_code_dialog;
    public static final int registerFragment = R.layout.register_fragment;
    public static final int autoDismissDialog = R.layout.auto_dismiss_dialog;
}
