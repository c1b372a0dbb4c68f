/*
 * Drives the SDK's sign-in paths through its login screen under Robolectric: email registration
 * that waits for the agreement box to be ticked, a guest account kept per device, and third-party
 * sign-in that needs an account from the platform. The tests act on views by id. They then check
 * the login answer, the session held by GameSessionManager, the requests the stub server received
 * and the ad-tracking reports. setUp calls startGame before each test.
 */
package com.torrora.android.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.activity.RedeemCode;
import com.torrora.android.sdk.dialog.fragment.GuestTipsFragment;
import com.torrora.android.sdk.dialog.fragment.RegisterFragment;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.stub.signin.SignInClient;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.AdTrackingBackend;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends LoginTestBase {

    @Before
    public void setUp() {
        startGame();
    }

    @Test
    public void registerNeedsTheAgreementThenSignsIn() throws Exception {
        // Clearing the cached text makes the first agreement click go to the server, which the
        // request count below relies on.
        QuickGameSDKImpl.agreementContent = null;
        QuickGameSdkService service = Robolectric.buildService(QuickGameSdkService.class).create().get(); // the one init started
        HWLoginActivity login = openLogin();
        click(login, R.id.submit_button); // in guest mode it takes the register button's place
        assertTrue(screen(login) instanceof RegisterFragment);
        String email = newEmail();
        type(login, R.id.account_input, email);
        type(login, R.id.password_input, PASSWORD);
        click(login, R.id.register_button);
        // With the box unticked, register stops at this toast.
        assertEquals(str(R.string.hw_agreement_required), toast());

        click(login, R.id.agreement_link); // fetched from the server once, then shown
        // A one-slot array lets the lambda hand the intent back, since a lambda can't assign a
        // local.
        Intent[] started = new Intent[1]; // the fetching thread starts the page after it keeps the text
        await(() -> (started[0] = nextIntent(RedeemCode.class)) != null);
        Intent shown = started[0];
        assertEquals("AGREEMENT", shown.getStringExtra("type"));
        assertEquals("Terms of service of the game.", QuickGameSDKImpl.agreementContent);
        assertSame(service, RegisterFragment.sdkService); // the request was built with the service's context
        // Counting getAgreement requests before and after a second click shows that the second
        // click is served from agreementContent with no new request.
        int asked = StubServer.received("getAgreement").size();
        click(login, R.id.agreement_link);
        assertEquals("AGREEMENT", nextIntent(RedeemCode.class).getStringExtra("type"));
        assertEquals(asked, StubServer.received("getAgreement").size());

        ((CheckBox) login.findViewById(R.id.agree_checkbox)).setChecked(true);
        click(login, R.id.register_button);
        JSONObject answer = loginSuccess();
        assertEquals(email, answer.getString("userName"));
        String uid = answer.getString("userId");
        // The register report reaches the ad-tracking backend apart from the sign-in answer, so
        // the test polls for a report carrying this uid.
        await(() -> {
            for (Map<String, String> r : AdTrackingBackend.reports("register")) if (uid.equals(r.get("uid"))) return true;
            return false;
        });
    }

    @Test
    public void guestAccountPerDeviceWithReminderUntilDontRemind() throws Exception {
        // On the first call on this device, the guest tips screen appears before any account
        // exists.
        QuickGameSDKImpl.getInstance().autoRegisterAndLogin(game, true);
        HWLoginActivity first = next(HWLoginActivity.class);
        assertTrue(screen(first) instanceof GuestTipsFragment);
        ((CheckBox) first.findViewById(R.id.remind_checkbox)).setChecked(true);
        click(first, R.id.confirm_button);
        String uid = loginSuccess().getString("userId");
        assertTrue(GameSessionManager.getInstance().getLoginSession().getUserData().isGuest());
        closeFinished();

        // Dropping the session and the Unity messages makes the next autoRegisterAndLogin act as a
        // new run on the same device, which must get back the same guest uid.
        GameSessionManager.getInstance().setLoginSession(null);
        UnityPlayer.messages.clear();
        QuickGameSDKImpl.getInstance().autoRegisterAndLogin(game, true);
        HWLoginActivity again = next(HWLoginActivity.class);
        assertEquals(uid, loginSuccess().getString("userId"));
        // No screen is shown this time, because the reminder was turned off.
        assertNull(screen(again));
    }

    @Test
    public void thirdPartySignInIsCancelledUnlessThePlatformGivesAnAccount() throws Exception {
        HWLoginActivity login = openLogin();
        // The stub sign-in client has no account yet, so the click ends in the cancelled toast and
        // no session is set.
        click(login, R.id.google_button);
        await(() -> str(R.string.qg_login_cancelled).equals(toast()));
        assertNull(GameSessionManager.getInstance().getLoginSession());

        // nanoTime makes the openId unique, so the server makes a new account on each run, named
        // "google:" plus the openId.
        String openId = "g" + System.nanoTime();
        SignInClient.giveAccount("google", openId, "google-token");
        click(login, R.id.google_button);
        assertEquals("google:" + openId, loginSuccess().getString("userName"));
        // The last thirdLogin request the server got carries the openId the platform gave.
        assertEquals(openId, StubServer.received("thirdLogin").get(StubServer.received("thirdLogin").size() - 1).get("openId"));
    }
}
