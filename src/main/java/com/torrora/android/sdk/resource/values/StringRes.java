/*
 * Holds a single name, for the resend label.
 */
package com.torrora.android.sdk.resource.values;

import com.torrora.android.sdk.res.R;

public class StringRes {
    public static final int resend = R.string.hw_resend;
}
