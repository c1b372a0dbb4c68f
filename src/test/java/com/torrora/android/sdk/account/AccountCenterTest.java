/*
 * Drives the account-centre and account-deletion screens under Robolectric. Each test initialises
 * the SDK and signs in through Accounts. It then builds the activity, either from the intent the
 * SDK started or directly, and clicks its buttons. Checks cover the started activities and
 * services, the stored login session and the stub server's records. The test that needs an
 * uninitialised SDK uses SdkHarness.failedInit and drains earlier starts, so its null checks only
 * see what the calls under test started.
 */
package com.torrora.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.activity.HWAccountCenterActivity;
import com.torrora.android.sdk.activity.TrashAccountActivity;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    /**
     * Reads a view's visible text by id; the cast needs the id to name a TextView, otherwise it
     * throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void userCentreShowsTheAccountAndLeadsToDeletionAndLogout() throws Exception {
        Activity game = Accounts.initGame();
        // A guest sign-in; the expected display name is "Guest" plus the uid, so uid 100001 shows
        // as Guest100001.
        String uid = Accounts.signIn(game, "guestLogin").getUserData().getUid();
        QuickGameManager.getInstance().enterUserCenter(game);
        // The centre is built from the intent enterUserCenter queued on the game activity, so it
        // gets whatever extras the SDK put there.
        HWAccountCenterActivity centre = Robolectric.buildActivity(HWAccountCenterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(centre.getString(R.string.qg_ac_uid, uid), text(centre, R.id.qg_ac_uid));
        assertEquals(centre.getString(R.string.qg_ac_name, "Guest" + uid), text(centre, R.id.qg_ac_name));
        assertEquals(centre.getString(R.string.qg_ac_guest), text(centre, R.id.qg_ac_type));
        centre.findViewById(R.id.qg_ac_trash).performClick();
        assertEquals(TrashAccountActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        centre.findViewById(R.id.qg_ac_logout).performClick();
        // nextService discards started services until one carries the logout action; null means no
        // logout was requested.
        assertTrue(Accounts.nextService(centre, QuickGameSdkService.ACTION_LOGOUT) != null);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void beforeInitTheUserCentreAndLogoutDoNothing() {
        Activity game = SdkHarness.failedInit(Robolectric.buildActivity(Activity.class).setup().get());
        // Drains what the failed init started, so the assertNull checks below only see starts made
        // by enterUserCenter and logout.
        Accounts.drain(game);
        QuickGameManager.getInstance().enterUserCenter(game);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(QuickGameManager.getInstance().logout(game));
        assertNull(shadowOf(game).getNextStartedService());
    }

    @Test
    public void confirmedDeletionMarksTheAccountAndEndsTheSession() throws Exception {
        Activity game = Accounts.initGame();
        // A new name each run, so the later login with the same credentials finds exactly this
        // account.
        String name = "trash" + System.nanoTime() + "@example.com";
        String uid = Accounts.signIn(game, "register", "username", name, "password", "secret1").getUserData().getUid();
        final TrashAccountActivity trash = Robolectric.buildActivity(TrashAccountActivity.class).setup().get();
        assertEquals(uid, text(trash, R.id.trash_uid_text));
        trash.findViewById(R.id.trash_confirm_button).performClick();
        // The success screen's done button exists only once the deletion answer has been handled,
        // so its presence marks the request as finished.
        assertTrue(SdkHarness.await(() -> trash.findViewById(R.id.trash_success_done_button) != null));
        List<Map<String, String>> sent = StubServer.received("cUserTrash");
        // Earlier tests may have left cUserTrash requests in the list, so the last one received is
        // the one checked for tStatus "1".
        assertEquals("1", sent.get(sent.size() - 1).get("tStatus"));
        assertNull(GameSessionManager.getInstance().getLoginSession());
        // Logging in again with the same credentials returns isTrash 1, so the server kept the
        // mark after the session ended.
        assertEquals(1, Accounts.signIn(game, "login", "username", name, "password", "secret1").getUserData().getIsTrash());
        trash.onBackPressed();
        assertTrue(trash.isFinishing());
    }

    @Test
    public void refusedDeletionClosesAndKeepsTheSession() throws Exception {
        Accounts.initGame();
        // A hand-built session with token 'stale' rather than one the server issued; the test
        // expects the deletion to be refused and the screen to close.
        LoginSession stale = LoginSession.fromJson(new JSONObject("{token:'stale',userData:{uid:'100001',username:'x'}}"));
        GameSessionManager.getInstance().setLoginSession(stale);
        final TrashAccountActivity trash = Robolectric.buildActivity(TrashAccountActivity.class).setup().get();
        trash.findViewById(R.id.trash_confirm_button).performClick();
        assertTrue(SdkHarness.await(trash::isFinishing));
        // assertSame requires the very same session object to remain, so a refusal must neither
        // clear nor replace it.
        assertSame(stale, GameSessionManager.getInstance().getLoginSession());
        assertNull(trash.findViewById(R.id.trash_success_done_button));
    }

    @Test
    public void cancelCloseAndBackLeaveTheAccount() throws Exception {
        Activity game = Accounts.initGame();
        LoginSession session = Accounts.signIn(game, "guestLogin");
        // 0 is not used as a view id here; it marks the round that presses back instead of
        // clicking.
        for (int button : new int[]{R.id.trash_cancel_button, R.id.trash_back_button, 0}) {
            TrashAccountActivity trash = Robolectric.buildActivity(TrashAccountActivity.class).setup().get();
            if (button == 0) trash.onBackPressed(); else trash.findViewById(button).performClick();
            assertTrue(trash.isFinishing());
        }
        // After all three ways out, the session from the guest sign-in is still the current one.
        assertSame(session, GameSessionManager.getInstance().getLoginSession());
    }
}
