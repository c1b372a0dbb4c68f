/*
 * Robolectric tests of the SDK's Facebook share screen, driven against StubServer through
 * SdkHarness. setUp registers a new account through the connect manager and stores the answer as
 * the login session, so each test starts signed in with an empty queue of started activities. The
 * tests open FacebookShareActivity from a plain activity and tap views in the first row of its
 * invite and like lists. tap waits for the server's dialog and the row's new state together, and
 * state reads a row's text or badge resource id.
 */
package com.torrora.android.sdk.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.FacebookShareActivity;
import com.torrora.android.sdk.connect.QGConnectManager;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;
import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class FacebookGiftsTest {
    /**
     * A plain activity that calls into the SDK; its queue of started activities is what the tests
     * inspect.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK must report a successful init before the register request below is built from
        // this activity.
        assertTrue(SdkHarness.initSdk(game));
        Map<String, Object> account = new HashMap<String, Object>();
        // The nanoTime suffix gives every run a new username, so registration cannot collide with
        // an account made earlier.
        account.put("username", "fb" + System.nanoTime() + "@example.com");
        account.put("password", "secret1");
        JSONObject answer = QGConnectManager.getInstance().postRequest("v1/user/register", RequestBuilder.buildParams(game, account));
        // The register answer's "data" object becomes the session, so the share calls below see a
        // signed-in user.
        GameSessionManager.getInstance().setLoginSession(LoginSession.fromJson(answer.getJSONObject("data")));
        while (shadowOf(game).getNextStartedActivity() != null) ; // init's permission request
    }

    /** Taps the view with id in a fresh row of the list, waits until check holds in the row after the server answered. */
    private static void tap(ListView list, int id, String dialogText, int checkId, String expected) {
        // A row view is built anew from the adapter, so the click acts on position 0's current
        // data rather than on a view built before the last answer.
        list.getAdapter().getView(0, null, list).findViewById(id).performClick();
        // Both parts must hold at once, so the wait cannot pass on the dialog alone before the
        // rebuilt row shows the server's answer.
        assertTrue(SdkHarness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && dialogText.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString())
                && expected.equals(state(list, checkId))));
        // Once dismissed, the dialog is no longer showing, so the next tap's wait only passes on a
        // dialog that its own click opens.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** A text view's text, or an image view's badge ("" when hidden), in the list's first row. */
    private static String state(ListView list, int id) {
        // Built fresh as in tap, so the value reflects the adapter's data at the time of the call.
        View v = list.getAdapter().getView(0, null, list).findViewById(id);
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        // A hidden image gives "", otherwise the drawable's resource id as a decimal string, which
        // callers compare with String.valueOf of an R.drawable id.
        return v.getVisibility() != View.VISIBLE ? "" : String.valueOf(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void giftsAreListedInvitedLikedAndClaimedThroughTheServer() {
        // The third test shows that an empty first id or a null second id opens nothing, so both
        // are set here.
        QuickGameSDKImpl.getInstance().facebookShare(game, "s1", "r1");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), intent.getComponent().getClassName());
        FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class, intent).setup().get();
        ListView invites = share.findViewById(R.id.invite_list);
        ListView likes = share.findViewById(R.id.like_list);
        // The lists fill from the server's answer on another thread, so the test waits until each
        // holds its single row.
        assertTrue(SdkHarness.await(() -> invites.getCount() == 1 && likes.getCount() == 1));
        // The sub text "/3" and a hidden right icon mean no invites are counted yet and there is
        // no reward to claim.
        assertEquals("/3", state(invites, R.id.list_item_footer_sub_text));
        assertEquals("", state(invites, R.id.list_item_right_icon));
        // Each invite raises the footer count by one, so after the loop it reads 1, then 2, then
        // 3.
        for (int i = 1; i <= 3; i++) {
            tap(invites, R.id.list_item_right_layout, "Come and play with me!", R.id.list_item_footer_text, String.valueOf(i));
        }
        // Reaching the third invite shows the reward badge on the row.
        assertEquals(String.valueOf(R.drawable.reward_badge), state(invites, R.id.list_item_right_icon));
        // Tapping the badge claims the reward, after which the icon is hidden and state gives "".
        tap(invites, R.id.list_item_right_icon, "Reward sent: 100 gems", R.id.list_item_right_icon, "");
        // A fourth invite is refused with its own message and the count stays at 3.
        tap(invites, R.id.list_item_right_layout, "Invite target already reached.", R.id.list_item_footer_text, "3");

        // Before any like the row shows the pending badge.
        assertEquals(String.valueOf(R.drawable.pending_badge), state(likes, R.id.grid_item_right_icon));
        // The first tap records the like, turns the badge to the reward one and loads the page
        // checked below.
        tap(likes, R.id.grid_item_right_icon, "Thanks for your like!", R.id.grid_item_right_icon, String.valueOf(R.drawable.reward_badge));
        WebView page = share.findViewById(R.id.web_view);
        // The screen's web view was pointed at the server's facebook/page path.
        assertEquals(StubServer.base() + "facebook/page", shadowOf(page).getLastLoadedUrl());
        // The second tap claims the like reward and the badge turns to the claimed one.
        tap(likes, R.id.grid_item_right_icon, "Reward sent: 50 gems", R.id.grid_item_right_icon, String.valueOf(R.drawable.claimed_badge));
        // Requests under /facebook/ are counted before the last tap, so the count after it shows
        // whether that tap sent one.
        int asked = StubServer.received("/facebook/").size();
        // A tap on a claimed row shows the thanks message again and, as the equal count below
        // asserts, sends no request.
        tap(likes, R.id.grid_item_right_icon, "Thanks for your like!", R.id.grid_item_right_icon, String.valueOf(R.drawable.claimed_badge));
        assertEquals(asked, StubServer.received("/facebook/").size());
    }

    @Test
    public void answerThatArrivesInTheBackgroundIsShownOnReturn() {
        QuickGameSDKImpl.getInstance().facebookShare(game, "s1", "r1");
        // The controller is kept so the test can move the activity through pause, stop, start and
        // resume.
        ActivityController<FacebookShareActivity> share = Robolectric.buildActivity(FacebookShareActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        ListView invites = share.get().findViewById(R.id.invite_list);
        assertTrue(SdkHarness.await(() -> invites.getCount() == 1));
        // The click is not awaited, so the server's answer arrives while the activity is stopped.
        invites.getAdapter().getView(0, null, invites).findViewById(R.id.list_item_right_layout).performClick();
        share.pause().stop();
        // The footer count reaches 1 while the activity is stopped, so the answer was handled in
        // the background.
        assertTrue(SdkHarness.await(() -> "1".equals(state(invites, R.id.list_item_footer_text))));
        share.start().resume();
        // After start and resume the latest dialog carries the invite message, so the message held
        // while stopped is shown on return.
        assertEquals("Come and play with me!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    public void withoutSessionOrIdsNothingOpens() {
        // An empty first id.
        QuickGameSDKImpl.getInstance().facebookShare(game, "", "r1");
        // A null second id.
        QuickGameSDKImpl.getInstance().facebookShare(game, "s1", null);
        // Ids are valid here but there is no session.
        GameSessionManager.getInstance().setLoginSession((LoginSession) null);
        QuickGameSDKImpl.getInstance().facebookShare(game, "s1", "r1");
        // None of the three calls started an activity, since setUp emptied the queue first.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
