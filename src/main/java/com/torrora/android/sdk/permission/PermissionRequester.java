/*
 * Asks only for the permissions not yet granted and turns the outcome into one granted or denied
 * call on the listener. Results arrive only if the Activity passes its onRequestPermissionsResult
 * to the second method with the same listener and request code.
 */
package com.torrora.android.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能模块名字:运行时权限请求, 结果转给 PermissionListener
 */
public class PermissionRequester {

    public static void requestPermissions(PermissionListener listener, int requestCode, String... permissions) {
        // getActivityObject must return an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) listener.getActivityObject();
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already held, onPermissionGranted is called at once with no dialog;
        // an empty permissions list takes this path too.
        if (missing.isEmpty()) {
            listener.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(PermissionListener listener, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied.
        if (grantResults == null || grantResults.length == 0) {
            listener.onPermissionDenied(requestCode);
            return;
        }
        // One refusal denies the whole request, e.g. results [PERMISSION_GRANTED,
        // PERMISSION_DENIED] give a single onPermissionDenied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied(requestCode);
                return;
            }
        }
        listener.onPermissionGranted(requestCode);
    }
}
