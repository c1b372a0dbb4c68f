/*
 * Checks web payments. setUp sets payWay "3" so that pay opens HWPayWayActivity, whose web way
 * opens OfficialRechargeActivity with the order's page. tearDown restores payWay and turns payFast
 * off. orderPage reads the order number from the loaded URL, and closed hands the page's result
 * back to the pay way screen and waits for the callback.
 */
package com.torrora.android.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.torrora.android.sdk.activity.HWPayWayActivity;
import com.torrora.android.sdk.activity.OfficialRechargeActivity;
import com.torrora.android.sdk.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PaymentBackend;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Payments.product().put("payWay", "3");
        game = Payments.startSignedIn();
    }

    @After
    public void tearDown() {
        Payments.product().put("payWay", "2");
        Payments.product().put("payFast", "0");
    }

    /** The order's page is open; answers its order number. */
    private String orderPage(OfficialRechargeActivity page) {
        // The orderNo query parameter of the URL last loaded into the page's WebView.
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        return Uri.parse(url).getQueryParameter("orderNo");
    }

    /** Android hands the closed page's result back to the pay way screen. */
    private String[] closed(HWPayWayActivity payWay, OfficialRechargeActivity page) {
        assertTrue(page.isFinishing());
        // The result code is RESULT_CANCELED in both tests, yet the paid test expects success, so
        // the outcome follows whether the order was paid, not the code.
        shadowOf(payWay).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, new Intent());
        return Payments.outcome();
    }

    @Test
    public void wayChosenPaidOnThePageAndClosedReportsSuccess() {
        Payments.pay(game, Payments.order("gem60"));
        HWPayWayActivity payWay = Payments.opened(game, HWPayWayActivity.class);
        payWay.findViewById(R.id.qg_payway_web).performClick();
        OfficialRechargeActivity page = Payments.opened(payWay, OfficialRechargeActivity.class);
        String orderNo = orderPage(page);
        assertTrue(PaymentBackend.pay(orderNo)); // the user pays on the page
        page.findViewById(R.id.close_layout).performClick();
        String[] r = closed(payWay, page);
        assertEquals("success", r[0]);
        assertEquals(orderNo, r[1]);
    }

    @Test
    public void payFastGoesStraightToThePageAndBackWithoutPayingCancels() {
        // With payFast "1" the pay way screen opens the page itself, with no way clicked.
        Payments.product().put("payFast", "1");
        Payments.pay(game, Payments.order("gem60"));
        HWPayWayActivity payWay = Payments.opened(game, HWPayWayActivity.class);
        OfficialRechargeActivity page = Payments.opened(payWay, OfficialRechargeActivity.class);
        // Pressing back closes the page without paying.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("cancel", closed(payWay, page)[0]);
    }
}
