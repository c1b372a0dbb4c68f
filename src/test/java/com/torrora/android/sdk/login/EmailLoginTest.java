/*
 * Tests email sign-in through the login form and the form's own input checks. The first test signs
 * in with a wrong and then the right password, checks the game's onLoginSuccess payload against
 * the stored session and the register uid, waits for the login report to AdTrackingBackend, and
 * then requests login again with the session still live. The second walks five bad inputs, each
 * refused locally with a toast and an error background, checks no login request reached the
 * server, and backs out.
 */
package com.torrora.android.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.dialog.fragment.LoginFragment;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AdTrackingBackend;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest extends LoginTestBase {

    @Before
    public void setUp() {
        startGame();
    }

    @Test
    public void emailLoginKeepsTheSessionAndTellsTheGame() throws Exception {
        String email = newEmail();
        String uid = registered(email);
        HWLoginActivity login = openLogin();
        assertTrue(screen(login) instanceof LoginFragment);

        type(login, R.id.account_input, email);
        type(login, R.id.password_input, "wrong12");
        click(login, R.id.login_button);
        // The server refuses the wrong password with a toast; the activity stays open and no
        // session is kept.
        await(() -> "Wrong password.".equals(toast()));
        assertNull(GameSessionManager.getInstance().getLoginSession());
        assertFalse(login.isFinishing());

        JSONObject answer = formLogin(login, email, PASSWORD);
        assertEquals(email, answer.getString("userName"));
        assertEquals(uid, answer.getString("userId"));
        // The token handed to the game is the one the SDK kept in its session.
        assertEquals(GameSessionManager.getInstance().getLoginSession().getToken(), answer.getString("userToken"));
        assertTrue(login.isFinishing());
        // The last "login" report must carry this uid, since reports from earlier tests may come
        // before it.
        await(() -> !AdTrackingBackend.reports("login").isEmpty()
                && uid.equals(AdTrackingBackend.reports("login").get(AdTrackingBackend.reports("login").size() - 1).get("uid")));

        UnityPlayer.messages.clear(); // a second request with a live session answers at once
        game.requestLogin();
        assertEquals(uid, new JSONObject(unity("onLoginSuccess")).getString("userId"));
        // No login screen is started for the second request either.
        assertNull(nextIntent(HWLoginActivity.class));
    }

    @Test
    public void formRulesStopBadInputAndLeavingAnswersFailed() {
        HWLoginActivity login = openLogin();
        // A baseline count of login requests, compared after the loop.
        int sent = StubServer.received("v1/user/login").size();
        String[][] cases = {{"", PASSWORD, "hw_email_empty"}, {"not-an-email", PASSWORD, "hw_email_invalid"},
                {"Player@example.com", PASSWORD, "hw_email_uppercase"}, {"p@example.com", "", "hw_password_empty"},
                {"p@example.com", "12", "hw_password_invalid"}};
        for (String[] c : cases) {
            type(login, R.id.account_input, c[0]);
            type(login, R.id.password_input, c[1]);
            click(login, R.id.login_button);
            // Resolves the string name to an id at run time, so the table can hold plain names.
            int id = login.getResources().getIdentifier(c[2], "string", login.getPackageName());
            // The case name is the assertion message, so a failure says which case broke.
            assertEquals(c[2], str(id), toast());
            View box = login.findViewById(c[2].startsWith("hw_email") ? R.id.account_layout : R.id.password_layout);
            assertEquals(R.drawable.hw_input_error, shadowOf(box.getBackground()).getCreatedFromResId());
        }
        // All five cases were refused before any request was sent.
        assertEquals(sent, StubServer.received("v1/user/login").size());

        login.onBackPressed();
        assertTrue(login.isFinishing());
        // The regex keeps only the word after "msg":, so the game must have been told "cancel".
        assertEquals("cancel", unity("onLoginFailed").replaceAll(".*\"msg\":\"(\\w+)\".*", "$1"));
        assertNull(GameSessionManager.getInstance().getLoginSession());
    }
}
