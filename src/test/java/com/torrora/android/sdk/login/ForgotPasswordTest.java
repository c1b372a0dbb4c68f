/*
 * Tests the password reset flow opened from the login form's forgot-password link. The screens
 * that follow depend on whether this device already signed in with the account: for one made only
 * through registered, an input screen leads to a verify code screen that sends the code on
 * request; for a remembered one, a confirm screen sends the code on confirming and moves to a
 * resend screen. Each test reads the sent code from LoginBackend, submits it with a new password,
 * and signs in again through the form.
 */
package com.torrora.android.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.dialog.fragment.ConfirmFragment;
import com.torrora.android.sdk.dialog.fragment.InputFragment;
import com.torrora.android.sdk.dialog.fragment.LoginFragment;
import com.torrora.android.sdk.dialog.fragment.ResendFragment;
import com.torrora.android.sdk.dialog.fragment.VerifyCodeFragment;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.LoginBackend;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends LoginTestBase {

    @Before
    public void setUp() {
        startGame();
    }

    @Test
    public void sentCodeResetsThePasswordAndTheNewOneSignsIn() throws Exception {
        String email = newEmail();
        registered(email);
        HWLoginActivity login = openLogin();
        // The text link reacts to touches, so it gets a touch event rather than a click.
        tap(login, R.id.forgot_password_text);
        // This device has not signed in with the account, so the input screen comes first.
        assertTrue(screen(login) instanceof InputFragment);
        type(login, R.id.confirm_account_input, email);
        click(login, R.id.confirm_button);
        assertTrue(screen(login) instanceof VerifyCodeFragment);

        TextView send = login.findViewById(R.id.send_code_button);
        click(login, R.id.send_code_button);
        // While the countdown runs the button cannot be clicked and shows whole seconds, as in
        // "59s".
        assertFalse(send.isClickable());
        assertTrue(send.getText().toString(), send.getText().toString().matches("\\d+s"));
        await(() -> str(R.string.qg_login_code_sent).equals(toast()));
        // The code is read from what the server recorded as sent to this address.
        type(login, R.id.verify_code_input, LoginBackend.sentCode(email));
        type(login, R.id.password_input, "newpass1");
        click(login, R.id.confirm_button);
        await(() -> screen(login) instanceof LoginFragment); // after the auto-dismissed "reset" message
        // The form comes back filled with the account just reset.
        assertEquals(email, ((TextView) login.findViewById(R.id.account_input)).getText().toString());
        assertEquals(email, formLogin(login, email, "newpass1").getString("userName"));
    }

    @Test
    public void unknownAccountAndWrongCodeAreRefused() throws Exception {
        String email = newEmail();
        registered(email);
        // A sign-in through the form makes this device remember the account before its session is
        // cleared.
        formLogin(openLogin(), email, PASSWORD); // this device now knows the account
        GameSessionManager.getInstance().setLoginSession(null);
        // Opens login without the auto-login countdown, so the form is shown.
        QuickGameSDKImpl.getInstance().loginWithoutAutoLogin(game);
        HWLoginActivity login = next(HWLoginActivity.class);
        assertTrue(screen(login) instanceof LoginFragment);

        tap(login, R.id.forgot_password_text);
        // A remembered account leads to the confirm screen rather than the input screen.
        assertTrue(screen(login) instanceof ConfirmFragment);
        // The nanoTime suffix makes an address that no registered account uses.
        type(login, R.id.confirm_account_input, "nobody" + System.nanoTime() + "@example.com");
        click(login, R.id.confirm_button);
        await(() -> "This account does not exist.".equals(toast()));
        // After the refusal the confirm screen stays in place.
        assertTrue(screen(login) instanceof ConfirmFragment);

        type(login, R.id.confirm_account_input, email);
        click(login, R.id.confirm_button); // the code is sent on confirming
        await(() -> screen(login) instanceof ResendFragment);
        // Picks a code that is certain to differ from the one sent.
        String wrong = "000000".equals(LoginBackend.sentCode(email)) ? "111111" : "000000";
        type(login, R.id.verify_code_input, wrong);
        type(login, R.id.password_input, "newpass1");
        click(login, R.id.confirm_button);
        await(() -> "Wrong verification code.".equals(toast()));
        // A wrong code keeps the resend screen.
        assertTrue(screen(login) instanceof ResendFragment);
        login.onBackPressed();
        // Back leads from the reset flow to the form, where the old password still signs in since
        // no reset took place.
        assertTrue(screen(login) instanceof LoginFragment);
        assertEquals(email, formLogin(login, email, PASSWORD).getString("userName"));
    }

    @Test
    public void resentCodeResetsThePasswordAndTheCountdownEndsWithItsScreen() throws Exception {
        String email = newEmail();
        registered(email);
        formLogin(openLogin(), email, PASSWORD);
        GameSessionManager.getInstance().setLoginSession(null);
        QuickGameSDKImpl.getInstance().loginWithoutAutoLogin(game);
        HWLoginActivity login = next(HWLoginActivity.class);
        tap(login, R.id.forgot_password_text);
        type(login, R.id.confirm_account_input, email);
        click(login, R.id.confirm_button);
        await(() -> screen(login) instanceof ResendFragment);
        // The count before the resend, so the wait below passes only on a new toast.
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.send_code_button); // resend: a 60 s countdown starts
        await(() -> ShadowToast.shownToastCount() > toasts);
        // Reads the latest code for the address, that is the resent one.
        type(login, R.id.verify_code_input, LoginBackend.sentCode(email));
        type(login, R.id.password_input, "newpass1");
        click(login, R.id.confirm_button);
        await(() -> screen(login) instanceof LoginFragment);
        // The main looper's clock moves past the 60 s countdown after its screen is gone; the
        // sign-in below checks the form still works once that time has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown's time passes
        assertEquals(email, formLogin(login, email, "newpass1").getString("userName"));
    }
}
