/*
 * Tests the countdown dialog HWLoginActivity shows when the device holds a token from an earlier
 * sign-in. setUp leaves such a token by signing in through the form, then clears the session and
 * the game's messages, so each openLogin starts signed out with a remembered account. The tests
 * let the countdown run out, cancel it with a tap, tap just before its last tick, and expire the
 * token on the server.
 */
package com.torrora.android.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.dialog.fragment.LoginFragment;
import com.torrora.android.sdk.fragment.AutoLoginDialog;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LoginBackend;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest extends LoginTestBase {
    private String email;
    private String token;

    @Before
    public void setUp() throws Exception {
        startGame();
        email = newEmail();
        registered(email);
        formLogin(openLogin(), email, PASSWORD); // leaves the account's token on this device
        // Kept so the second test can expire exactly this token on the server.
        token = GameSessionManager.getInstance().getLoginSession().getToken();
        GameSessionManager.getInstance().setLoginSession(null);
        UnityPlayer.messages.clear();
    }

    private static AutoLoginDialog dialog(HWLoginActivity a) {
        // Looked up by the "autoLogin" tag; null if the activity did not add the dialog, and the
        // caller's getDialog would then throw.
        return (AutoLoginDialog) a.getSupportFragmentManager().findFragmentByTag("autoLogin");
    }

    @Test
    public void countsDownThenSignsInWithTheLastToken() throws Exception {
        HWLoginActivity login = openLogin();
        TextView message = dialog(login).getDialog().findViewById(R.id.auto_login_message);
        // While the countdown runs no screen is in the login container.
        assertNull(screen(login));
        // The message turns to the success string only after the countdown ends and the token
        // sign-in answers.
        await(() -> str(R.string.hw_auto_login_success).equals(message.getText().toString()));
        assertEquals(email, loginSuccess().getString("userName"));
    }

    @Test
    public void tapCancelsToTheFormAndAnExpiredTokenFallsBackToIt() {
        HWLoginActivity login = openLogin();
        // A click on the countdown text cancels the countdown and shows the login form.
        dialog(login).getDialog().findViewById(R.id.auto_login_countdown).performClick();
        assertTrue(screen(login) instanceof LoginFragment);
        // Finishing and then destroying the first activity lets the next openLogin work on a fresh
        // one.
        login.finish();
        closeFinished();

        // Once expired, the token is refused at the next auto sign-in.
        LoginBackend.expireToken(token);
        HWLoginActivity again = openLogin();
        // The refused token sign-in replaces the countdown with the form.
        await(() -> screen(again) instanceof LoginFragment);
        assertEquals("Your sign-in has expired, please sign in again.", toast());
        assertNull(GameSessionManager.getInstance().getLoginSession());
    }

    @Test
    public void aTapJustBeforeTheLastTickCancelsWithoutSigningIn() throws Exception {
        HWLoginActivity login = openLogin();
        TextView countdown = dialog(login).getDialog().findViewById(R.id.auto_login_countdown);
        // Waits until the countdown shows its last second, text ending in " 1".
        await(() -> countdown.getText().toString().endsWith(" 1"));
        countdown.performClick();
        // The screen call below idles the looper and so runs that tick; the form must still be
        // shown afterwards.
        Thread.sleep(1500); // the timer's last tick is queued meanwhile
        assertTrue(screen(login) instanceof LoginFragment);
        Thread.sleep(500); // time for a token sign-in, had one been sent
        assertTrue(screen(login) instanceof LoginFragment);
        // No session means no token sign-in completed after the cancel.
        assertNull(GameSessionManager.getInstance().getLoginSession());
    }
}
