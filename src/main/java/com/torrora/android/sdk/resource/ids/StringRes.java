/*
 * Names for the auto-login countdown and success texts, the guest name and the name shown for a
 * special-status user.
 */
package com.torrora.android.sdk.resource.ids;

import com.torrora.android.sdk.res.R;

public class StringRes {
    public static final int auto_login_countdown_text = R.string.hw_auto_login_countdown_text;
    public static final int auto_login_success = R.string.hw_auto_login_success;
    public static final int guest_name = R.string.hw_guest_name;
    public static final int special_status_user_name = R.string.hw_special_status_user_name;
}
