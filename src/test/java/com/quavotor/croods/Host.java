package com.quavotor.croods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testsupport.SdkHarness;

/** What the host (Android, the user, the Unity scripts) does in the app's tests. */
final class Host {
    static final String GAME_OBJECT = "GameRoot";

    /** Starts the game as startGame does, without setting the game object name. */
    static MainActivity launchGame() {
        SdkHarness.startServer();
        // Clearing first keeps received() from matching answers left by an earlier test.
        UnityPlayer.messages.clear();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Permissions are granted only if the activity asked; an all-zero results array means
        // PERMISSION_GRANTED for each.
        if (request != null) {
            shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return game;
    }

    /** Starts MainActivity (never destroyed: its onDestroy ends the JVM), allows the SDK's permission request
     *  and, as the Unity scripts do on load, sets the game object name; waits for the init answer. */
    static MainActivity startGame() {
        MainActivity game = launchGame();
        game.setUnityGameObjectName(GAME_OBJECT);
        // Success, failure or a showing dialog each end the wait, so callers cannot assume init
        // succeeded.
        SdkHarness.await(() -> received("onInitSuccess({})") || received("onInitFailed") || (dialog() != null && dialog().isShowing()));
        while (shadowOf(game).getNextStartedActivity() != null || shadowOf(game).getNextStartedService() != null) ;
        return game;
    }

    static boolean received(String part) {
        // Holds the list's monitor while scanning, so writers that lock it cannot change it
        // mid-loop.
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) if (m.contains(part)) return true;
        }
        return false;
    }

    /** The device's own record of the dangerous permissions (Robolectric knows only the app's). */
    static void deviceKnowsDangerous(String... names) {
        for (String name : names) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
    }

    /** The user answers the permission dialog that CroodsPermissionFragment asked for; the host passes it on. */
    static void answerPermissions(boolean allow, String... names) {
        // A denial leaves the grant state as it was; only the results array says denied.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Activity activity = PermissionMgr.CFragment.getActivity();
        // The answer comes back as the result of the system's permission-request intent, which is
        // how the fragment receives it.
        shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(names), Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Gives the work posted by the answer a chance to run before the caller checks its
        // effects.
        SdkHarness.await(() -> true);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The user taps a dialog button (the dialog passes the tap on through the main looper). */
    static void click(Dialog d, int which) {
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
        SdkHarness.await(() -> true);
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
