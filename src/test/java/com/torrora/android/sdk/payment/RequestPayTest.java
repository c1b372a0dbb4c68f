/*
 * Runs the Unity-facing requestPay on MainActivity and follows each payment through to the SDK
 * log. setUp starts the server and sets the product's walletPackage so the SDK pays through that
 * wallet app. It then answers the screen's permission request, waits for the onInitSuccess message
 * to Unity and signs in. walletAnswers finds the request sent to the wallet, builds its answer
 * with WalletApp and delivers it as an activity result; logged waits for a log line with the given
 * start.
 */
package com.torrora.android.sdk.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;

import com.quavotor.croods.MainActivity;
import com.torrora.stub.payment.WalletApp;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import testsupport.SdkHarness;

/** The Unity scripts' requestPay on the game screen, paid through the wallet app; each outcome is logged. */
@RunWith(RobolectricTestRunner.class)
public class RequestPayTest {
    private MainActivity game; // never destroyed: its onDestroy ends the JVM

    @Before
    public void setUp() throws Exception {
        SdkHarness.startServer();
        UnityPlayer.messages.clear();
        Payments.product().put("walletPackage", "com.example.wallet");
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // The answer array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission counts as granted.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Names the Unity object that messages go to before the init message is awaited.
        game.setUnityGameObjectName("GameRoot");
        assertTrue(SdkHarness.await(() -> UnityPlayer.messages.toString().contains("onInitSuccess({})")));
        Payments.signIn(game);
    }

    @After
    public void tearDown() {
        Payments.product().remove("walletPackage");
    }

    private void requestPay(String amount) {
        // The amount fills both price arguments; "cp-42" is the id the failure log names.
        game.requestPay("gem60", "60 gems", amount, "1", "cp-42", "", "extra", "Gems", amount, "1", "S1", "1",
                "Grug", "r1", "60 gems", "0", "3", "", "USD");
    }

    /** The wallet app answers the request the SDK started; Android hands its result to the game screen. */
    private void walletAnswers() {
        Intent[] request = new Intent[1];
        assertTrue(SdkHarness.await(() -> {
            // Drains every activity started for a result and keeps the last one aimed at the
            // wallet package.
            for (ShadowActivity.IntentForResult i; (i = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
                if ("com.example.wallet".equals(i.intent.getPackage())) request[0] = i.intent;
            }
            return request[0] != null;
        }));
        Instrumentation.ActivityResult answer = WalletApp.answer(request[0]);
        // Hands the wallet's result code and data to the game screen, as Android would on return.
        shadowOf(game).receiveResult(request[0], answer.getResultCode(), answer.getResultData());
    }

    private boolean logged(String start) {
        // SDK log lines carry the tag "----sdkLog" and start with "SDKLog: ".
        return SdkHarness.await(() -> ShadowLog.getLogsForTag("----sdkLog").stream().anyMatch(l -> l.msg.startsWith("SDKLog: " + start)));
    }

    @Test
    public void unpaidWalletPaymentIsLoggedAsCancelled() {
        requestPay("0.99");
        walletAnswers();
        // "支付取消" reads "payment cancelled"; the wallet was not told to pay.
        assertTrue(logged("支付取消:"));
    }

    @Test
    public void paidWalletPaymentIsLoggedAsSuccess() {
        WalletApp.payNext();
        requestPay("0.99");
        walletAnswers();
        // "支付成功" reads "payment succeeded", here followed by the wallet way.
        assertTrue(logged("支付成功:WALLET"));
    }

    @Test
    public void refusedOrderIsLoggedAsFailed() {
        // An amount of "0" is refused with no wallet answer needed, and logged as "支付失败" (payment
        // failed) with the game's order id.
        requestPay("0");
        assertTrue(logged("支付失败:cp-42"));
    }
}
