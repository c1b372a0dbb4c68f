/*
 * Names for views on the trash screens: confirm, cancel and back buttons, the uid text, and the
 * success screen's close and done buttons.
 */
package com.torrora.android.sdk.resource.ids;

import com.torrora.android.sdk.res.R;

public class Id {
    public static final int trash_confirm_button = R.id.trash_confirm_button;
    public static final int trash_cancel_button = R.id.trash_cancel_button;
    public static final int trash_back_button = R.id.trash_back_button;
    public static final int trash_uid_text = R.id.trash_uid_text;
    public static final int trash_success_close_button = R.id.trash_success_close_button;
    public static final int trash_success_done_button = R.id.trash_success_done_button;
}
