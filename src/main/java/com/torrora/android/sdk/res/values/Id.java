/*
 * Short names for view ids: the mask layer, the confirm, send-code and register buttons, the
 * message text, and the agreement checkbox and link.
 */
package com.torrora.android.sdk.res.values;

import com.torrora.android.sdk.res.R;

public class Id {
    public static final int maskLayer = R.id.mask_layer;
    public static final int confirmButton = R.id.confirm_button;
    public static final int sendCodeButton = R.id.send_code_button;
    public static final int messageText = R.id.message_text;
    public static final int agreeCheckBox = R.id.agree_checkbox;
    public static final int agreementLink = R.id.agreement_link;
    public static final int registerButton = R.id.register_button;
}
