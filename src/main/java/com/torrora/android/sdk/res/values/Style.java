/*
 * Names the dialog theme style for use in code.
 */
package com.torrora.android.sdk.res.values;

import com.torrora.android.sdk.res.R;

public class Style {
    public static final int dialogTheme = R.style.hw_dialog_theme;
}
