/*
 * Shows msg as a short toast; the caller must be on a thread with a Looper, normally the main
 * thread.
 */
package com.torrora.android.sdk.login.form;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
