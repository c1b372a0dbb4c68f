/*
 * Tests the SDK's start against the local server on a bare Activity, apart from the game. setUp
 * starts the server before each test, and tearDown clears the down flag and starts the server
 * again, so a failure test does not carry over into the next one. The tests cover the product
 * config and init service after a good start, the backup domain when the server list or an access
 * URL fails, login after a failed init, and URL failover on later requests.
 */
package com.torrora.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.QGConnectManager;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.model.ProductConfig;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private Activity activity;
    private String base;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        base = SdkHarness.startServer();
    }

    @After
    public void tearDown() {
        StubServer.setDown(false);
        SdkHarness.startServer();
    }

    @Test
    public void initReadsTheProductConfigAndStartsTheService() {
        assertTrue(SdkHarness.initSdk(activity));
        assertEquals("2", GameSessionManager.getInstance().getProductConfig().getPayWay());
        assertTrue(ProductConfig.isGoogleEnabled && ProductConfig.isGuestMode && !ProductConfig.isLineEnabled);
        assertTrue(QuickGameManager.getInstance().getCountryInfo().endsWith("|KR"));
        boolean initService = false;
        // Drains every started service, because the init service need not be the first one.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            initService |= QuickGameSdkService.ACTION_INIT.equals(i.getAction());
        }
        assertTrue(initService);
    }

    @Test
    public void serverDownTriesTheBackupDomainThenFails() {
        StubServer.setDown(true);
        // Counted before init because earlier tests have already asked for the server list.
        int asked = StubServer.received("/api/serverlist").size();
        assertFalse(SdkHarness.initSdk(activity));
        // Exactly one more server-list request is made, the one to the backup domain, before init
        // reports failure.
        assertEquals(asked + 1, StubServer.received("/api/serverlist").size());
    }

    @Test
    public void loginBeforeASuccessfulInitAnswersFailed() {
        SdkHarness.failedInit(activity);
        SdkHarness.logins.clear();
        QuickGameManager.getInstance().login(activity);
        // After the failed init, login answers the listener with state code 3.
        assertEquals(3, SdkHarness.logins.get(0).getStateCode());
    }

    @Test
    public void deadAccessUrlIsReplacedByTheBackupDomain() {
        QGConnectManager.accessUrls = new String[]{base + "alphaplay-old/"};
        assertTrue(SdkHarness.initSdk(activity));
        assertEquals(base + "alphaplay/", QGConnectManager.accessUrls[0]);
        assertEquals(4, StubServer.received("/alphaplay-old/").size()); // product info and extra info, two tries each
    }

    @Test
    public void requestsFailOverToTheNextUrlAndStayThere() {
        assertTrue(SdkHarness.initSdk(activity));
        // The first URL is dead, so the first request fails over to alphaplay/.
        QGConnectManager.accessUrls = new String[]{base + "gone/", base + "alphaplay/"};
        assertTrue(PayApi.requestExtraInfo(RequestBuilder.buildParams(activity, null)).optBoolean("result"));
        assertTrue(PayApi.getAgreement(RequestBuilder.buildParams(activity, null)).optBoolean("result"));
        // gone/ gets only two hits, both tries from the first request; the second request starts
        // at alphaplay/ and never goes back to gone/.
        assertEquals(2, StubServer.received("/gone/").size());
    }
}
