/*
 * Re-exports the validation message strings for the account, verification-code and password inputs
 * as int constants.
 */
package com.torrora.android.sdk.ui.res;

import com.torrora.android.sdk.res.R;

public class StringRes {
    public static final int confirmAccountEmpty = R.string.hw_account_empty;
    public static final int confirmAccountInvalid = R.string.hw_account_invalid;
    /**
     * The uppercase rule exists only for the account. The code and password inputs have only empty
     * and invalid messages.
     */
    public static final int accountHasUppercase = R.string.hw_account_uppercase;
    public static final int verifyCodeEmpty = R.string.hw_verify_code_empty;
    public static final int verifyCodeInvalid = R.string.hw_verify_code_invalid;
    public static final int passwordEmpty = R.string.hw_password_empty;
    public static final int passwordInvalid = R.string.hw_password_invalid;
}
