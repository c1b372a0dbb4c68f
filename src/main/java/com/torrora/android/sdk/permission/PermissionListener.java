package com.torrora.android.sdk.permission;

public interface PermissionListener {

    /** the Activity that asks for the permissions */
    Object getActivityObject();

    void onPermissionGranted(int requestCode);

    void onPermissionDenied(int requestCode);
}
