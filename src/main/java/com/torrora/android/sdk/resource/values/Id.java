/*
 * Names for the overlay, the submit, resend, cancel and confirm buttons and the remind checkbox.
 */
package com.torrora.android.sdk.resource.values;

import com.torrora.android.sdk.res.R;

public class Id {
    public static final int overlay = R.id.mask_layer;
    public static final int submitButton = R.id.confirm_button;
    public static final int resendButton = R.id.send_code_button;
    public static final int cancelButton = R.id.cancel_button;
    /**
     * The same view id as submitButton, so either name finds one view.
     */
    public static final int confirmButton = R.id.confirm_button;
    public static final int remindCheckBox = R.id.remind_checkbox;
}
