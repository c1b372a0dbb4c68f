/*
 * Runs the host game's MainActivity, and plain activities, through the SDK's session lifecycle. It
 * covers startup and permission grant, sign-in, user and binding queries, logout, the server
 * notice and agreement screens, and teardown through the lifecycle callbacks. Messages the SDK
 * sends to the game collect in UnityPlayer.messages as "object.method(arg)" strings, and the tests
 * poll that list to learn when init or logout finished. Robolectric does not run the services the
 * SDK starts, so tests pick out their intents and run them with buildService.
 */
package com.torrora.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quavotor.croods.MainActivity;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.RedeemCode;
import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QGConnectionService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import stubserver.SdkBackend;
import stubserver.StubServer;
import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** MainActivity (never destroyed: its onDestroy ends the JVM) as the host starts it, with its SDK init done. */
    private static MainActivity startGame() {
        // Started first so requests made during the game's startup have a server to answer them.
        SdkHarness.startServer();
        // Cleared so a message left by an earlier test cannot satisfy the await below.
        UnityPlayer.messages.clear();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Answers the activity's permission request with an all-zero result array, which is
        // PERMISSION_GRANTED for every requested permission; the SDK init then proceeds.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Sets the name that prefixes each message to the game, which is why the await expects
        // "GameRoot.onInitSuccess({})".
        game.setUnityGameObjectName("GameRoot");
        assertTrue(SdkHarness.await(() -> UnityPlayer.messages.contains("GameRoot.onInitSuccess({})")));
        Accounts.drain(game);
        return game;
    }

    @Test
    public void theGameReadsTheUserAndItsBindingsThenLogsOut() throws Exception {
        MainActivity game = startGame();
        // A third-party login with platform facebook and a new openId each run, so the server
        // creates a fresh user bound to Facebook but not Google.
        String uid = Accounts.signIn(game, "thirdLogin", "platform", "facebook", "openId", "fb" + System.nanoTime())
                .getUserData().getUid();
        assertEquals(uid, game.getUserId_2());
        QGUserBindInfo bind = QuickGameSDKImpl.getInstance().getUserBindInfo();
        assertEquals(uid, bind.getUid());
        assertTrue(bind.isBindFacebook() && !bind.isBindGoogle());
        game.exitGame();
        // exitGame only requests the logout service; running that intent performs the logout,
        // which then notifies the game.
        Robolectric.buildService(QuickGameSdkService.class, Accounts.nextService(game, QuickGameSdkService.ACTION_LOGOUT))
                .create().startCommand(0, 1);
        assertTrue(SdkHarness.await(() -> UnityPlayer.messages.contains("GameRoot.onLogoutSuccess(success)")));
        assertNull(GameSessionManager.getInstance().getLoginSession());
        // Logout clears both the stored session and the cached binding info.
        assertNull(QuickGameSDKImpl.getInstance().getUserBindInfo());
    }

    @Test
    public void theServersNoticeOpensAfterInitAndTheAgreementShowsItsText() throws Exception {
        SdkHarness.startServer();
        // product returns the map the server reads, so changes here affect its next answers; the
        // finally block turns showNotice off again so later tests see no notice.
        Map<String, String> product = SdkBackend.product("YOUR_QUICKGAME_PRODUCT_CODE");
        product.put("showNotice", "1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            assertTrue(SdkHarness.initSdk(game));
        } finally {
            product.put("showNotice", "0");
        }
        Intent notice = shadowOf(game).getNextStartedActivity();
        // RedeemCode shows the notice when type is NOTICE and the agreement when type is
        // AGREEMENT.
        assertEquals("NOTICE", notice.getStringExtra("type"));
        RedeemCode shown = Robolectric.buildActivity(RedeemCode.class, notice).setup().get();
        assertEquals(product.get("notice"), ((TextView) shown.findViewById(R.id.qg_redeem_content)).getText().toString());
        shown.findViewById(R.id.qg_redeem_close).performClick();
        assertTrue(shown.isFinishing());

        // The agreement text is fetched from the server and stored in the static field the
        // AGREEMENT screen is expected to display.
        QuickGameSDKImpl.agreementContent = PayApi.getAgreement(RequestBuilder.buildParams(game, null)).getJSONObject("data").getString("agreement");
        shown = Robolectric.buildActivity(RedeemCode.class, new Intent(game, RedeemCode.class).putExtra("type", "AGREEMENT")).setup().get();
        assertEquals(product.get("agreement"), ((TextView) shown.findViewById(R.id.qg_redeem_content)).getText().toString());
        assertEquals(shown.getString(R.string.qg_redeem_agreement), ((TextView) shown.findViewById(R.id.qg_redeem_title)).getText().toString());
        shown.findViewById(R.id.qg_redeem_close).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void destroyOnAnotherActivityStopsTheServiceAndTellsTheServerTheSessionEnded() throws Exception {
        Activity game = Accounts.initGame();
        Accounts.signIn(game, "guestLogin");
        // onStart starts the SDK service; onDestroy below stops it.
        QuickGameManager.getInstance().onStart(game);
        assertEquals(QuickGameSdkService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
        QuickGameManager.getInstance().onResume(game);
        QuickGameManager.getInstance().onPause(game);
        QuickGameManager.getInstance().onStop(game);
        QuickGameManager.getInstance().onDestroy(game);
        assertEquals(QuickGameSdkService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
        assertNull(GameSessionManager.getInstance().getLoginSession());
        // After stopping the service, onDestroy starts one more service with action connect_end,
        // which the test runs itself.
        Intent end = shadowOf(game).getNextStartedService();
        assertEquals("connect_end", end.getAction());
        // Cleared so the await sees only the record this connect_end command writes.
        StubServer.table("connections").clear();
        Robolectric.buildService(QGConnectionService.class, end).create().startCommand(0, 1);
        assertTrue(SdkHarness.await(() -> !StubServer.table("connections").isEmpty()));
    }
}
