/*
 * Tests three things the server can attach to a sign-in. An account pending deletion makes the
 * game hear onLoginFailed and opens AccountRecoverActivity, whose dialog either cancels, leaving
 * the player signed out, or recovers, signing in and clearing the mark on the server. Tips in the
 * login answer appear in an alert, and a product record asking for a forced update replaces the
 * sign-in screen with a prompt whose only button starts a download. The server state each test
 * changes is reset in a finally block, so later tests see the defaults.
 */
package com.torrora.android.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.AccountRecoverActivity;
import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.LoginBackend;
import stubserver.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class RecoverAndUpdateTest extends LoginTestBase {

    private static void press(int button) {
        // Clicks the latest alert's button and runs the posted work, so the outcome can be checked
        // at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in to an account pending deletion: the game hears "failed" and the recover screen opens. */
    private AccountRecoverActivity signInTrashed(String email) {
        // Cleared so the wait for onLoginFailed sees only this sign-in's message.
        UnityPlayer.messages.clear();
        // Skips the auto-login countdown, so the form is shown.
        QuickGameSDKImpl.getInstance().loginWithoutAutoLogin(game);
        HWLoginActivity login = next(HWLoginActivity.class);
        type(login, R.id.account_input, email);
        type(login, R.id.password_input, PASSWORD);
        click(login, R.id.login_button);
        await(() -> unity("onLoginFailed") != null);
        return next(AccountRecoverActivity.class);
    }

    @Test
    public void accountPendingDeletionRecoversOrStaysSignedOut() throws Exception {
        startGame();
        String email = newEmail();
        // The account is marked on the server before any sign-in.
        LoginBackend.setTrash(registered(email), 1);
        AccountRecoverActivity cancelled = signInTrashed(email);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        assertNull(GameSessionManager.getInstance().getLoginSession());
        // Nothing cleared the messages after the cancel, so null here means no success was sent
        // for it.
        assertNull(unity("onLoginSuccess"));

        // A second attempt, this time answered with recover.
        signInTrashed(email);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(email, loginSuccess().getString("userName"));
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("username", email);
        p.put("password", PASSWORD);
        // A direct login through PayApi reads isTrash 0, so recovery cleared the mark on the
        // server.
        assertEquals(0, PayApi.requestLogin(RequestBuilder.buildParams(game, p)).getJSONObject("data")
                .getJSONObject("userData").getInt("isTrash"));
    }

    @Test
    public void sessionTipsShowInADialog() throws Exception {
        startGame();
        String email = newEmail();
        registered(email);
        LoginBackend.setTips("Maintenance tonight at 02:00.");
        try {
            formLogin(openLogin(), email, PASSWORD);
            assertEquals("Maintenance tonight at 02:00.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            // Clearing the tips even on failure keeps them out of later tests.
            LoginBackend.setTips(null);
        }
    }

    @Test
    public void aForcedUpdateBlocksSignIn() {
        // The product record is changed in place before startGame, so the values are in effect
        // from init onward.
        Map<String, String> product = SdkBackend.product("YOUR_QUICKGAME_PRODUCT_CODE");
        product.put("versionCode", "99");
        product.put("forceUpdate", "1");
        try {
            startGame();
            game.requestLogin();
            Intent intent = nextIntent(HWLoginActivity.class);
            // The login request starts HWLoginActivity with the download_update action instead of
            // the sign-in screen.
            assertEquals("com.torrora.android.sdk.download_update", intent.getAction());
            // No second HWLoginActivity intent was queued.
            assertNull(nextIntent(HWLoginActivity.class)); // no sign-in screen
            HWLoginActivity update = Robolectric.buildActivity(HWLoginActivity.class, intent).setup().get();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(str(R.string.qg_login_update_required), shadowOf(prompt).getMessage());
            View later = prompt.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The negative button is absent or hidden, so the prompt offers no way past the
            // update.
            assertTrue(later == null || later.getVisibility() != View.VISIBLE);
            press(DialogInterface.BUTTON_POSITIVE);
            // The positive button starts an activity whose data ends with download/game.apk, and
            // the prompt's activity finishes.
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(download);
            assertTrue(download.getDataString().endsWith("download/game.apk"));
            assertTrue(update.isFinishing());
        } finally {
            // Restores the "0" values for later tests.
            product.put("versionCode", "0");
            product.put("forceUpdate", "0");
        }
    }
}
