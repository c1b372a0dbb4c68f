/*
 * Checks how the SDK forwards analytics to TalkingData, Adjust and Facebook's app events. The
 * TalkingData and Adjust classes used here keep static records: TalkingDataGA.records,
 * TDGAAccount.current, Adjust.config and Adjust.events. The tests read these after each SDK call,
 * and setUp clears the shared ones. Account tracking is checked by polling, while game events are
 * asserted right after the calls.
 */
package com.torrora.android.sdk.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGRoleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final QuickGameSDKImpl sdk = QuickGameSDKImpl.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TalkingDataGA.records.clear();
        Adjust.config = null;
    }

    @Test
    public void trackAccountGivesTalkingDataEachAccountType() {
        QGRoleInfo role = new QGRoleInfo();
        role.setRoleLevel("7");
        role.setServerName("S1");
        // Ten account codes in an order matched to TDGAAccount.AccountType.values(): the i-th code
        // must yield the i-th type, and a code past the end of that enum must yield null.
        int[] codes = {0, 1, 2, 3, 6, 11, 12, 13, 14, 5};
        for (int i = 0; i < codes.length; i++) {
            // Reset so the await waits for the account this call sets.
            TDGAAccount.current = null;
            sdk.trackAccount(role, "acc" + i, "Grug", codes[i]);
            // Account tracking finishes off the test thread, so this waits for the account and its
            // gender before reading the other fields.
            assertTrue(SdkHarness.await(() -> TDGAAccount.current != null && TDGAAccount.current.gender != null));
            TDGAAccount.AccountType[] types = TDGAAccount.AccountType.values();
            assertEquals(i < types.length ? types[i] : null, TDGAAccount.current.accountType);
            assertEquals("acc" + i + "|Grug|S1|7", TDGAAccount.current.accountId + "|" + TDGAAccount.current.accountName
                    + "|" + TDGAAccount.current.gameServer + "|" + TDGAAccount.current.level);
        }
    }

    @Test
    public void trackAccountWithoutANumericLevelStillSetsServerAndName() {
        QGRoleInfo role = new QGRoleInfo();
        // An empty level cannot be parsed as a number; server and name must still be set, and the
        // level is not asserted.
        role.setRoleLevel("");
        role.setServerName("S1");
        TDGAAccount.current = null;
        sdk.trackAccount(role, "acc", "Grug", 1);
        assertTrue(SdkHarness.await(() -> TDGAAccount.current != null && TDGAAccount.current.gender != null));
        assertEquals("S1|Grug", TDGAAccount.current.gameServer + "|" + TDGAAccount.current.accountName);
    }

    @Test
    public void gameEventsReachTalkingData() {
        sdk.onChargeRequest("cp1", "o1", 0.99, "USD", 60, "google");
        sdk.onChargeSuccess("cp1");
        sdk.onReward(10, "login");
        sdk.onItemPurchase("sword", 1, 100);
        sdk.onItemUse("sword", 2);
        sdk.onMission("m1", true, false, false, null);
        sdk.onMission("m1", false, true, false, null);
        sdk.onMission("m2", false, false, true, "boss");
        sdk.onMission("m3", false, false, false, null);
        sdk.trackEvent("e1", Collections.<String, Object>singletonMap("k", "v"));
        // Each record is class and method plus arguments; values passed as amounts become floats,
        // so 60 is recorded as 60.0 and 10 and 100 likewise, while the counts 1 and 2 stay whole.
        assertEquals(Arrays.asList("TDGAVirtualCurrency.onChargeRequest[cp1, o1, 0.99, USD, 60.0, google]",
                "TDGAVirtualCurrency.onChargeSuccess[cp1]", "TDGAVirtualCurrency.onReward[10.0, login]",
                "TDGAItem.onPurchase[sword, 1, 100.0]", "TDGAItem.onUse[sword, 2]", "TDGAMission.onBegin[m1]",
                "TDGAMission.onCompleted[m1]", "TDGAMission.onFailed[m2, boss]", "TalkingDataGA.onEvent[e1, {k=v}]"),
                TalkingDataGA.records);
    }

    @Test
    public void adjustStartsInTheManifestEnvironmentAndTracksRevenue() {
        sdk.initAdjust(activity);
        // Without adjust.Token in the manifest meta-data, initAdjust configures nothing.
        assertNull(Adjust.config);
        // meta writes into the package's manifest meta-data, so the next initAdjust call sees the
        // token.
        CustomerServiceTest.meta(activity, "adjust.Token", "tok1");
        sdk.initAdjust(activity);
        assertEquals("tok1|" + AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.appToken + "|" + Adjust.config.environment);
        CustomerServiceTest.meta(activity, "adjust.Debug", "1");
        // adjust.Debug "1" switches the environment from production to sandbox on the next init.
        sdk.initAdjust(activity);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.config.environment);
        sdk.trackRevenue("ev1", 4.99, "o1");
        AdjustEvent event = Adjust.events.get(Adjust.events.size() - 1);
        assertEquals("ev1|4.99|o1", event.eventToken + "|" + event.revenue + "|" + event.currency);
    }

    @Test
    public void initLogsTheFacebookActivation() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Explicit-only flushing keeps created events from being sent, so they stay in memory and
        // get logged.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY); // keep the events here
        try {
            // Init triggers the activation event; with debug and APP_EVENTS logging on, Facebook's
            // logger writes a "Created app event" line naming fb_mobile_activate_app.
            assertTrue(SdkHarness.initSdk(activity));
            boolean logged = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
                logged |= item.msg.contains("Created app event") && item.msg.contains("fb_mobile_activate_app");
            }
            assertTrue(logged);
        } finally {
            // Only debug is switched off again; the added logging behaviour and the flush mode
            // stay set.
            FacebookSdk.setIsDebugEnabled(false);
        }
    }
}
