/*
 * Checks ONE store payments. setUp switches the default product's payWay to "7" so the SDK pays
 * through OnestorePayActivity, and tearDown puts back "2" because the product settings outlast the
 * test. Outcomes come back through Payments as {kind, SDK order number, game order id, message}.
 * The stub server's "onestore" table, keyed by purchase id, shows whether each purchase was
 * verified (uid set) and consumed.
 */
package com.torrora.android.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.OnestorePayActivity;
import com.torrora.android.sdk.service.GameSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;
import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class OnestorePayTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Payments.product().put("payWay", "7");
        game = Payments.startSignedIn();
    }

    @After
    public void tearDown() {
        Payments.product().put("payWay", "2");
    }

    private String[] pay() {
        Payments.pay(game, Payments.order("gem60"));
        Payments.opened(game, OnestorePayActivity.class);
        return Payments.outcome();
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        // PurchaseClient.payNext was not called, so the flow ends unpaid and is reported as
        // cancelled.
        assertEquals("cancel", pay()[0]);
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() {
        PurchaseClient.payNext();
        String[] r = pay();
        assertEquals("success", r[0]);
        Map<String, String> bought = null;
        // The SDK order number travels as developerPayload, which picks this purchase out of all
        // rows; the last match wins.
        for (Map<String, String> p : StubServer.table("onestore").values()) {
            if (r[1].equals(p.get("developerPayload"))) bought = p;
        }
        assertNotNull(bought.get("uid")); // the server verified it
        // Stored as the string "true" once consumed.
        assertEquals("true", bought.get("consumed"));
    }

    @Test
    public void unfinishedPurchaseIsVerifiedAndConsumedAtTheNextSignIn() {
        final String[] earlier = new String[1];
        PurchaseClient.payNext(); // that run was paid, then stopped before the server heard of it
        // Buys through PurchaseClient directly, bypassing the SDK, with payload "QG-earlier";
        // onSuccess keeps the purchase id so its row can be found after the sign-in.
        new PurchaseClient(game, QuickGameSDKImpl.OneStorePublicKey).launchPurchaseFlowAsync(5, game, 1, "gem60", "60 gems",
                "inapp", "QG-earlier", "", false, new PurchaseClient.PurchaseFlowListener() {
                    public void onSuccess(PurchaseData purchaseData) {
                        earlier[0] = purchaseData.getPurchaseId();
                    }

                    public void onError(IapResult result) {
                    }
                });
        Payments.nextRunSignIn(game);
        Map<String, String> bought = StubServer.table("onestore").get(earlier[0]);
        assertTrue(SdkHarness.await(() -> "true".equals(bought.get("consumed"))));
        // The verified purchase is tied to the account signed in on the next run.
        assertEquals(GameSessionManager.getInstance().getLoginSession().getUserData().getUid(), bought.get("uid"));
        PurchaseClient.payNext();
        assertEquals("success", pay()[0]); // the item can be bought again
    }

    @Test
    public void updateIsHandedToOneStore() {
        QuickGameSDKImpl.getInstance().launchOneStoreUpdate(game);
        // The stub records each activity it was asked to update or install from.
        assertTrue(PurchaseClient.updateOrInstallRequests.contains(game));
    }
}
