/*
 * Walks the app's start from the launcher intent to MainActivity as a user would, printing each
 * distinct screen on the way. The outer loop starts each activity through its full lifecycle and
 * presses the permission screen's button. It then polls the main looper until that activity starts
 * another; a started intent with no component is a permission request and is granted before
 * polling again. Once MainActivity is reached, its own permission request is granted, the game
 * object name is set, and the test waits for the SDK's init answer.
 */
package com.quavotor.croods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fkysr.gptw.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.SdkHarness;

/** The app's start (README): under Robolectric, the activity the manifest names MAIN/LAUNCHER, with the server
 *  stand-in running. The host only answers the permission requests as a user would, taps the notice's button and
 *  lets time pass; each screen it reaches is printed, then what the Unity stand-in received on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    /**
     * The last printed screen line, kept so that show prints a screen only when its text changes;
     * it is static because start and show are static.
     */
    private static String lastShown;

    @Test
    public void startsFromTheLauncherToTheGameScreen() throws Exception {
        SdkHarness.startServer();
        // Registered as dangerous so that the device treats these as runtime permissions the app
        // must ask for.
        Host.deviceKnowsDangerous("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO");
        Intent intent = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity screen = start(intent);
        while (!(screen instanceof MainActivity)) {
            if (screen instanceof PermissionActivity) screen.findViewById(R.id.btn_permission_sure).performClick();
            Activity from = screen;
            Intent next = null;
            // A started intent with no component is a permission request, not a new screen. It is
            // answered by granting every name it carries, and the loop then waits again for the
            // real next activity.
            while (next == null || next.getComponent() == null) {
                if (next != null) {
                    Host.answerPermissions(true, next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
                    show(from);
                }
                SdkHarness.await(() -> {
                    // Each poll moves the main looper clock forward by 100 ms, so delayed steps
                    // such as timed screens can run.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    return shadowOf(from).peekNextStartedActivity() != null;
                });
                next = shadowOf(from).getNextStartedActivity();
            }
            show(from);
            screen = start(next);
        }
        MainActivity game = (MainActivity) screen;
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so this reports every
        // requested permission as granted.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        game.setUnityGameObjectName(Host.GAME_OBJECT);
        assertTrue(SdkHarness.await(() -> Host.received("onInitSuccess({})"))); // the init's own answer
        System.out.println("Unity received: " + UnityPlayer.messages);
    }

    private static Activity start(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name, so the test follows
        // whatever screen the app asks for next.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(activity);
        return activity;
    }

    /** Prints the screen: the activity and the texts visible in it and in its dialog. */
    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        String screen = "Screen: " + activity.getClass().getSimpleName() + texts;
        // An identical screen is not printed twice in a row.
        if (!screen.equals(lastShown)) System.out.println(screen);
        lastShown = screen;
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts add nothing to the printed line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
