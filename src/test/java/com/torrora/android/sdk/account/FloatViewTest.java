/*
 * Tests the SDK's floating button. With overlay permission, openFloatView starts the SDK service
 * with the enable action. The test delivers that command itself and finds the button added to the
 * window manager. Without permission the SDK shows a dialog or a toast instead. The flags
 * toastShown, needPermissionDialog and noFloatViewBinding live on the shared QuickGameSDKImpl
 * singleton and persist between tests, so newRun resets them before and after each one.
 */
package com.torrora.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.HWAccountCenterActivity;
import com.torrora.android.sdk.resource.string.StringRes;
import com.torrora.android.sdk.service.QuickGameSdkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    /**
     * One singleton serves every test in the JVM, which is why its flags are reset around each
     * test.
     */
    private final QuickGameSDKImpl sdk = QuickGameSDKImpl.getInstance();

    @Before
    @After
    public void newRun() {
        // Clearing toastShown stands for a new run of the game; the tests treat it as the
        // once-per-run guard for both the dialog and the toast.
        sdk.toastShown = false; // a new run of the game
        sdk.setNeedPermissionDialog(false);
        sdk.noFloatViewBinding = false;
    }

    /**
     * Clicks a dialog button and runs the main looper until idle, so work the handler posted
     * (dismissing, starting settings) is done before the caller asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withThePermissionTheButtonShowsOpensTheUserCentreAndGoes() throws Exception {
        Activity game = Accounts.initGame();
        Accounts.signIn(game, "guestLogin");
        ShadowSettings.setCanDrawOverlays(true);
        sdk.openFloatView(game);
        // Robolectric does not run started services; the test takes the enable intent the SDK
        // queued and delivers it by hand with start id 1.
        ServiceController<QuickGameSdkService> service = Robolectric.buildService(QuickGameSdkService.class,
                Accounts.nextService(game, QuickGameSdkService.ACTION_ENABLE_FLOATVIEW)).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // The last view added to the window manager is taken as the floating button.
        View button = views.get(views.size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) button.getLayoutParams()).type);
        button.performClick();
        assertEquals(HWAccountCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        sdk.closeFloatView(game);
        // The disable intent goes to the same service instance with start id 2, so it removes the
        // button that instance added.
        service.withIntent(Accounts.nextService(game, QuickGameSdkService.ACTION_DISABLE_FLOATVIEW)).startCommand(0, 2);
        assertFalse(windows.getViews().contains(button));
        assertTrue(sdk.isFloatViewClosed());
    }

    @Test
    public void withoutThePermissionTheDialogCancelsOpensSettingsOrNeverShowsAgain() {
        Activity game = Accounts.initGame();
        sdk.setNeedPermissionDialog(true);
        sdk.enableFloatView(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // While toastShown stays true, a second call shows no new dialog, so the latest dialog is
        // still the first one.
        sdk.enableFloatView(game); // asked once a run
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        sdk.toastShown = false;
        sdk.enableFloatView(game);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button opens the system's overlay permission settings screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());

        sdk.toastShown = false;
        sdk.enableFloatView(game);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is the never-again choice: after it, even with toastShown reset, no
        // dialog appears and no enable service is requested.
        click(last, DialogInterface.BUTTON_NEUTRAL);
        sdk.toastShown = false;
        sdk.enableFloatView(game); // remembered
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Accounts.nextService(game, QuickGameSdkService.ACTION_ENABLE_FLOATVIEW));
    }

    @Test
    public void withoutTheDialogAToastShowsOnceAndNoFloatViewBindingSkipsIt() {
        Activity game = Accounts.initGame();
        sdk.enableFloatView(game);
        sdk.enableFloatView(game);
        // Two calls in one run show exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(game.getString(StringRes.openFloatingWindowPermission), ShadowToast.getTextOfLatestToast());
        sdk.toastShown = false;
        // With noFloatViewBinding set, no toast appears even after toastShown is reset, so the
        // count stays at 1.
        sdk.noFloatViewBinding = true;
        sdk.enableFloatView(game);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
