/*
 * Requests Android runtime permissions for a host activity and turns the result into either a
 * completion callback or a blocking dialog. onCreate reads the permission list from the
 * PermissionNames argument and requests it on API 23+, and onRequestPermissionsResult checks each
 * answer. A denied entry leads to a non-cancelable dialog offering retry, app settings or exit.
 * Outcomes go through three runnables set with SetCallback: the first runs when nothing blocks and
 * the fragment removes itself, the second on exit, the third for settings. The shared flags
 * Tools.IsPermissionSecond and IsPermissionSecondChange decide whether the positive button
 * re-requests or opens settings, and record that this choice was offered.
 */
package com.quavotor.croods;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.fkysr.gptw.R;

public class CroodsPermissionFragment extends Fragment {

    /**
     * Permissions from the most recent result callback; it stays null until a result arrives, so
     * Request depends on at least one result having been delivered.
     */
    private String[] mPermissions;
    /**
     * Code used by every request made here; results carrying any other code fall to the default
     * branch and are ignored.
     */
    public static final int UNITY_PERMISSION_REQUEST_CODE = 96489;
    private Runnable mCallback;
    private Runnable mCallbackExit;
    private Runnable mCallbackSetting;
    /**
     * The dialog most recently shown, kept so it can be dismissed when all checks pass or before
     * settings are opened.
     */
    private AlertDialog mAlertDialog;
    /**
     * Argument key under which the caller supplies an ArrayList of permission names; both onCreate
     * and the empty-result retry read it.
     */
    public final static String PERMISSION_NAMES = "PermissionNames";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Below API 23 no request is made here, so this fragment receives no result and its
        // completion callback does not run from this path.
        String[] permissionNames = getArguments().getStringArrayList(PERMISSION_NAMES).toArray(new String[0]);

        //android检查动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 申请权限
            requestPermissions(permissionNames, UNITY_PERMISSION_REQUEST_CODE);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case UNITY_PERMISSION_REQUEST_CODE:
                mPermissions = permissions;
                Tools.SDKLog("onRequestPermissionsResult:" + permissions.length + "   grantResults:" + grantResults.length +
                        "   Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
                // The system reports an interrupted request with empty arrays; the original list
                // is then taken from the arguments again, because the empty array has nothing to
                // re-request.
                if (permissions.length == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 申请权限
                        requestPermissions(getArguments().getStringArrayList(PERMISSION_NAMES).toArray(new String[0]), UNITY_PERMISSION_REQUEST_CODE);
                    }
                    return;
                }

                // deniedContent collects the message for the single combined dialog used on API
                // 23–25; notShow records that at least one denial came with no rationale allowed.
                String deniedContent = "";
                boolean notShow = false;
                for (int i = 0; i < permissions.length; i++) {
                    // READ_EXTERNAL_STORAGE is skipped, so its denial never blocks and never
                    // appears in a message.
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                        continue;
                    }
                    // Keeps the index inside grantResults when it is shorter than permissions.
                    if (i >= grantResults.length) {
                        continue;
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Tools.SDKLog("onRequestPermissionsResult1: " + permissions[i] + " denied.\n");
                        // After a denial, a false rationale answer is treated as a permanent
                        // refusal, and that branch offers exit and possibly settings.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                            // On API 26+ the first blocking denial gets its own dialog and the
                            // method returns at once, so later entries are not examined until the
                            // next result arrives.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mAlertDialog = new AlertDialog.Builder(getContext())
                                        .setTitle(R.string.permission_denied_title)
                                        .setMessage(getResources().getString(R.string.permission_denied_msg_head) + "," + GetContentByPermission(permissions[i]))
                                        .setPositiveButton(Tools.IsPermissionSecond ? R.string.permission_denied_setting : R.string.permission_denied_sure, (dialog, which) -> {
                                            if (Tools.IsPermissionSecond) {
                                                GotoSetting();
                                            } else {
                                                requestPermissions(permissions, UNITY_PERMISSION_REQUEST_CODE);
                                            }
                                        })
                                        .setNeutralButton(R.string.permission_denied_close, (dialog, which) -> {
                                            ExitApplication();
                                        })
                                        .setCancelable(false)
                                        .show();
                                // Marks that the permanent-denial dialog was shown;
                                // ExpansionActivity persists this on destroy, so on the next
                                // launch the button leads to settings.
                                Tools.IsPermissionSecondChange = true;
                                return;
                            } else {
                                // Before API 26 denials are collected instead of shown one by one,
                                // and a single dialog follows the loop.
                                notShow = true;
                                String permissionContent = GetContentByPermission(permissions[i]);
                                // Only WRITE_EXTERNAL_STORAGE and RECORD_AUDIO have text. For
                                // example, with both denied the message becomes the header, then
                                // ",storage text,audio text", while other denied permissions add
                                // nothing.
                                if (!permissionContent.isEmpty()) {
                                    if ("".equals(deniedContent)) {
                                        deniedContent += getResources().getString(R.string.permission_denied_msg_head);
                                    }
                                    deniedContent += ",";
                                    deniedContent += permissionContent;
                                }
                            }
                        } else {
                            // The rationale may still be shown here, so the dialog only
                            // re-requests and has no exit button.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mAlertDialog = new AlertDialog.Builder(getContext())
                                        .setTitle(R.string.permission_denied_title)
                                        .setMessage(getResources().getString(R.string.permission_denied_msg_head) + "," + GetContentByPermission(permissions[i]))
                                        .setPositiveButton(R.string.permission_denied_setting, (dialog, which) -> {
                                            requestPermissions(permissions, UNITY_PERMISSION_REQUEST_CODE);
                                        })
                                        .setCancelable(false)
                                        .show();
                                return;
                            } else {
                                String permissionContent = GetContentByPermission(permissions[i]);
                                if (!permissionContent.isEmpty()) {
                                    if ("".equals(deniedContent)) {
                                        deniedContent += getResources().getString(R.string.permission_denied_msg_head);
                                    }
                                    deniedContent += ",";
                                    deniedContent += permissionContent;
                                }
                            }
                        }
                    } else {
                        Tools.SDKLog("onRequestPermissionsResult2: " + permissions[i] + " granted.\n");
                    }
                }
                Tools.SDKLog("deniedContent:" + deniedContent + "  notShow:" + notShow);
                // On API 26+ any blocking denial has already returned, so reaching the success
                // path there means every examined permission was granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // An empty message, for example when only permissions without text were
                    // denied, falls through to the success path.
                    if (!"".equals(deniedContent)) {
                        if (notShow) {
                            mAlertDialog = new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.permission_denied_title)
                                    .setMessage(deniedContent)
                                    .setPositiveButton(Tools.IsPermissionSecond ? R.string.permission_denied_setting : R.string.permission_denied_sure, (dialog, which) -> {
                                        if (Tools.IsPermissionSecond) {
                                            GotoSetting();
                                        } else {
                                            requestPermissions(permissions, UNITY_PERMISSION_REQUEST_CODE);
                                        }
                                    })
                                    .setNeutralButton(R.string.permission_denied_close, (dialog, which) -> {
                                        ExitApplication();
                                    })
                                    .setCancelable(false)
                                    .show();

                            Tools.IsPermissionSecondChange = true;
                        } else {
                            mAlertDialog = new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.permission_denied_title)
                                    .setMessage(deniedContent)
                                    .setPositiveButton(R.string.permission_denied_setting, (dialog, which) -> {
                                        requestPermissions(permissions, UNITY_PERMISSION_REQUEST_CODE);
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                        return;
                    }
                }
                // Clears a dialog left over from an earlier round; a failure to dismiss is only
                // logged.
                if (mAlertDialog != null) {
                    try {
                        mAlertDialog.dismiss();
                    } catch (Exception e) {
                        Tools.SDKLog(e.toString());
                    }
                }
                // 移除本Fragment
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
                // The callback is cleared after it runs, so a later result for the same code does
                // not run it twice.
                if (mCallback != null) {
                    mCallback.run();
                    mCallback = null;
                    Tools.SDKLog("finished ");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Must be called before results arrive; any of the three may be null, and the matching action
     * is then skipped.
     */
    final void SetCallback(Runnable callback, Runnable callbackExit, Runnable callbackSetting)
    {
        mCallback = callback;
        mCallbackExit = callbackExit;
        mCallbackSetting = callbackSetting;
    }

    /**
     * Maps a permission to its user-facing text, or returns "" when it has none; callers then add
     * nothing to the message.
     */
    private String GetContentByPermission(String strPermission)
    {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(strPermission)) {
            return getResources().getString(R.string.permission_denied_storage);
        }

        if (Manifest.permission.RECORD_AUDIO.equals(strPermission)) {
            return getResources().getString(R.string.permission_denied_audio);
        }

        return "";
    }

    /**
     * Runs the exit callback at most once, because it is cleared after the first run.
     */
    private void ExitApplication()
    {
        if (mCallbackExit != null)
        {
            mCallbackExit.run();
            mCallbackExit = null;
        }
    }

    /**
     * Closes the open dialog before handing over to settings; without a settings callback nothing
     * happens and the dialog stays.
     */
    private void GotoSetting()
    {
        if (mCallbackSetting != null)
        {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }

            mCallbackSetting.run();
        }
    }

    /**
     * Re-requests the permissions seen in the last result; ExpansionActivity calls this after
     * returning from the settings screen.
     */
    public void Request() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(mPermissions, UNITY_PERMISSION_REQUEST_CODE);
        }
    }
}
