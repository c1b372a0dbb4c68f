/*
 * Names for the floating-window permission prompt's title, message and buttons, plus a generic
 * dialog title, an OK label and an initialization-failure message.
 */
package com.torrora.android.sdk.resource.string;

import com.torrora.android.sdk.res.R;

public class StringRes {
    public static final int floatPermissionTitle = R.string.hw_float_permission_title;
    public static final int floatPermissionMessage = R.string.hw_float_permission_message;
    /**
     * The cancel button uses the shared hw_cancel text, just as dialogOk uses hw_ok, rather than a
     * permission-specific string.
     */
    public static final int floatPermissionCancel = R.string.hw_cancel;
    public static final int floatPermissionNeverShow = R.string.hw_float_permission_never_show;
    public static final int floatPermissionSettings = R.string.hw_float_permission_settings;
    public static final int openFloatingWindowPermission = R.string.hw_open_floating_window_permission;
    public static final int dialogTitle = R.string.hw_dialog_title;
    public static final int initFailedMessage = R.string.hw_init_failed_message;
    public static final int dialogOk = R.string.hw_ok;
}
