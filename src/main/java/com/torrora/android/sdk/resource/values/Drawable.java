/*
 * Button backgrounds, enabled and disabled, and the notification icon; the button pair are the
 * drawables res.values.Drawable also names.
 */
package com.torrora.android.sdk.resource.values;

import com.torrora.android.sdk.res.R;

public class Drawable {
    public static final int buttonBackground = R.drawable.hw_button;
    public static final int buttonBackgroundDisabled = R.drawable.hw_button_disabled;
    public static final int notificationIcon = R.drawable.hw_notification_icon;
}
