/*
 * Pairs the plain and disabled button drawables under send-code names, one per button state.
 */
package com.torrora.android.sdk.res.values;

import com.torrora.android.sdk.res.R;

public class Drawable {
    public static final int sendCodeDisabled = R.drawable.hw_button_disabled;
    public static final int sendCodeEnabled = R.drawable.hw_button;
}
