/*
 * Covers payments that fail before any store opens: a null order, an SDK whose init failed, and an
 * account that is not signed in. Each of the three cases must end in a "failed" outcome.
 */
package com.torrora.android.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class PayGuardsTest {

    @Test
    public void missingOrderFailsAtOnce() {
        // The failure is reported during pay itself, so outcomes is read at once with no wait.
        Payments.pay(Robolectric.buildActivity(Activity.class).setup().get(), null);
        assertEquals("failed", Payments.outcomes.get(0)[0]);
        assertEquals("order or role is null", Payments.outcomes.get(0)[3]);
    }

    @Test
    public void paymentBeforeASuccessfulInitFailsAtOnce() {
        Activity game = SdkHarness.failedInit(Robolectric.buildActivity(Activity.class).setup().get());
        Payments.pay(game, Payments.order("gem60"));
        assertEquals("failed", Payments.outcomes.get(0)[0]);
    }

    @Test
    public void serverRefusesTheOrderOfAnAccountNotSignedIn() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Init succeeds but signIn is skipped, so the refusal comes from the server, with its
        // sign-in message.
        assertTrue(SdkHarness.initSdk(game));
        Payments.pay(game, Payments.order("gem60"));
        String[] r = Payments.outcome();
        assertEquals("failed", r[0]);
        assertEquals("Please sign in again.", r[3]);
    }
}
