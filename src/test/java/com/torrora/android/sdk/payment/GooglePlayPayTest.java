/*
 * Checks Google Play payments end to end against a stub billing service and the stub server.
 * payFor starts a payment, builds the GooglePlayActivity the SDK launched and returns the first
 * outcome as {kind, SDK order number, game order id, message}. The billing stub is a shared
 * singleton, so setUp resets it and signs in a new account before each test. Tests pay for the
 * next purchase with payNext, place purchases directly with buy to mimic one left over from an
 * earlier run, and use owned to see whether purchases were consumed.
 */
package com.torrora.android.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torrora.android.sdk.activity.GooglePlayActivity;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.stub.payment.PlayBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AdTrackingBackend;
import stubserver.StubServer;
import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {
    private final PlayBillingService play = PlayBillingService.getInstance();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        play.reset();
        game = Payments.startSignedIn();
    }

    private String[] payFor(QGOrderInfo order) {
        Payments.pay(game, order);
        Payments.opened(game, GooglePlayActivity.class);
        return Payments.outcome();
    }

    private int owned() {
        // Counts unconsumed in-app purchases through the billing API version 3 query, with no
        // continuation token; 0 means every purchase was consumed.
        return play.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        QGOrderInfo order = Payments.order("gem60");
        String[] r = payFor(order);
        assertEquals("cancel", r[0]);
        // Even a cancelled payment leaves its order on the server under the SDK order number.
        assertTrue(StubServer.table("orders").containsKey(r[1]));
        assertEquals(order.getProductOrderId(), r[2]);
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() {
        final QGOrderInfo order = Payments.order("gem60");
        play.payNext();
        String[] r = payFor(order);
        assertEquals("success", r[0]);
        assertEquals(order.getProductOrderId(), r[2]);
        assertEquals("paid", StubServer.table("orders").get(r[1]).get("status"));
        // Once verified the purchase is consumed, so nothing stays owned.
        assertEquals(0, owned());
        assertTrue(SdkHarness.await(() -> AdTrackingBackend.reports("pay").stream()
                .anyMatch(m -> order.getProductOrderId().equals(m.get("cpOrderNo")))));
    }

    @Test
    public void unconsumedPurchaseOfAnEarlierOrderIsVerifiedAndConsumedFirst() {
        // An unpaid first payment gives a real order number to attach the leftover purchase to.
        String earlier = payFor(Payments.order("gem60"))[1];
        play.payNext(); // an earlier run paid that order but stopped before the server heard of it
        // The last argument carries that earlier order number.
        play.buy(3, game.getPackageName(), "gem60", "inapp", earlier);
        // The new payment is unpaid, so it cancels, yet the earlier purchase was still verified
        // and consumed along the way.
        assertEquals("cancel", payFor(Payments.order("gem60"))[0]);
        assertEquals("paid", StubServer.table("orders").get(earlier).get("status"));
        assertEquals(0, owned());
    }

    @Test
    public void purchaseTheServerDoesNotKnowFailsVerification() {
        play.payNext();
        play.buy(3, game.getPackageName(), "gem60", "inapp", "QG-unknown");
        String[] r = payFor(Payments.order("gem60"));
        assertEquals("failed", r[0]);
        assertEquals("Order not found.", r[3]);
        // A purchase that fails verification is not consumed and stays owned.
        assertEquals(1, owned());
    }

    @Test
    public void billingUnavailableFailsTheSetup() {
        play.setAvailable(false);
        String[] r = payFor(Payments.order("gem60"));
        assertEquals("failed", r[0]);
        // Passing r[3] as the assertion message shows the actual error text when the check fails.
        assertTrue(r[3], r[3].contains("Billing Unavailable"));
    }

    @Test
    public void unfinishedPurchaseIsVerifiedAndConsumedAtTheNextSignIn() {
        String orderNo = payFor(Payments.order("gem60"))[1];
        play.payNext(); // that run paid the order but stopped before the server heard of it
        play.buy(3, game.getPackageName(), "gem60", "inapp", orderNo);
        Payments.nextRunSignIn(game);
        // Verification runs after the sign-in, in the service started for it, so the test waits
        // until the purchase is consumed.
        assertTrue(SdkHarness.await(() -> owned() == 0));
        assertEquals("paid", StubServer.table("orders").get(orderNo).get("status"));
    }
}
