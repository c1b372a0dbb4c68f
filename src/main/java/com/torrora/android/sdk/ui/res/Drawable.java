/*
 * Names for the input box's normal, focused and error backgrounds and the password shown and
 * hidden icons, the same five drawables Res.Drawable names.
 */
package com.torrora.android.sdk.ui.res;

import com.torrora.android.sdk.res.R;

public class Drawable {
    public static final int inputBoxNormal = R.drawable.hw_input_normal;
    public static final int inputBoxFocused = R.drawable.hw_input_focused;
    public static final int inputBoxError = R.drawable.hw_input_error;
    public static final int passwordShownIcon = R.drawable.hw_password_shown;
    public static final int passwordHiddenIcon = R.drawable.hw_password_hidden;
}
