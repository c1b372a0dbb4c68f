/*
 * Re-exports the SDK's view ids for the account, verification-code and password inputs under short
 * names. Each constant is the same int as its R.id entry.
 */
package com.torrora.android.sdk.ui.res;

import com.torrora.android.sdk.res.R;

public class Id {
    public static final int confirmAccountBox = R.id.confirm_account_box;
    public static final int confirmAccountInput = R.id.confirm_account_input;
    public static final int confirmAccountClear = R.id.confirm_account_clear;
    public static final int verifyCodeBox = R.id.verify_code_box;
    public static final int verifyCodeInput = R.id.verify_code_input;
    public static final int verifyCodeClear = R.id.verify_code_clear;
    /**
     * passwordBox maps to password_layout, not to an id ending in _box like the other two groups.
     */
    public static final int passwordBox = R.id.password_layout;
    public static final int passwordInput = R.id.password_input;
    public static final int passwordToggle = R.id.password_toggle;
    public static final int focusTarget = R.id.focus_target;
}
