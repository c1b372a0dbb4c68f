/*
 * Checks how the SDK drives Helpshift. The help centre installs Helpshift only when the manifest
 * meta-data holds the keys. Screen, metadata and delegate calls must reach Support. Customer
 * service follows a server switch. The Core and Support classes here keep what they received in
 * static fields, which setUp clears and the tests read back; AnalyticsTest reuses meta to set
 * manifest values.
 */
package com.torrora.android.sdk.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import stubserver.SdkBackend;
import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private final QuickGameSDKImpl sdk = QuickGameSDKImpl.getInstance();
    private Activity activity;

    /** Puts key/value pairs into the app's manifest meta-data, as an app that declares them would have. */
    static void meta(Context context, String... keyValues) {
        // Takes Robolectric's mutable package info for the app, so values written here are seen by
        // the next meta-data lookup through the package manager.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Creates the Bundle when the app has no meta-data yet; otherwise it adds to the existing
        // one, so keys from earlier calls remain.
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        // Arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) info.applicationInfo.metaData.putString(keyValues[i], keyValues[i + 1]);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Core.provider = null;
        Core.apiKey = null;
        Support.shownScreen = null;
    }

    @Test
    public void helpCenterWithoutManifestKeysInstallsNothing() {
        sdk.showHelpCenter(activity);
        assertNull(Core.provider);
        assertNull(Core.apiKey);
    }

    @Test
    public void helpCenterInstallsHelpshiftWithTheManifestKeys() {
        meta(activity, "API_KEY", "key-1", "DOMAIN", "game.helpshift.example", "APP_ID", "game_platform_1");
        sdk.showHelpCenter(activity);
        assertSame(All.getInstance(), Core.provider);
        assertEquals("key-1|game.helpshift.example|game_platform_1", Core.apiKey + "|" + Core.domain + "|" + Core.appId);
        // The install config carries the SDK's notification icon and enables in-app notifications.
        assertEquals(R.drawable.hw_notification_icon, Core.installConfig.notificationIcon);
        assertTrue(Core.installConfig.enableInAppNotification);
    }

    @Test
    public void screensCarryTheMetadataAndUnreadCountIsPassedOn() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("level", 7);
        Support.Delegate delegate = new Support.Delegate() {
        };
        // Stores tags, metadata and delegate; metadataCallback later answers a wrapper whose
        // values are the very same map.
        sdk.showHelpCenterWithMetadata(new String[]{"vip"}, (HashMap<String, Object>) values, delegate);
        assertSame(delegate, Support.delegate);
        assertSame(values, Support.metadataCallback.call().values);
        // Chat opens the conversation screen with its info screen enabled and the stored metadata
        // attached.
        sdk.showHelpCenterWithChat(activity);
        assertEquals("conversation", Support.shownScreen);
        assertTrue(Support.shownConfig.showConversationInfoScreen);
        assertSame(values, Support.shownConfig.customMetadata.values);
        sdk.showHelpCenterWithFaq(activity);
        assertEquals("faqs", Support.shownScreen);
        sdk.showHelpCenterWithTag(activity, "section-1");
        assertEquals("faqSection:section-1", Support.shownScreen + ":" + Support.shownId);
        HashMap<String, Object> other = new HashMap<String, Object>();
        // Replaces the stored tags and metadata; the delegate set earlier stays.
        sdk.showHelpCenterWithMetadataOnly(new String[]{"new"}, other);
        sdk.showHelpCenterWithSection(activity, "section-2");
        assertEquals("faqSection:section-2", Support.shownScreen + ":" + Support.shownId);
        assertSame(other, Support.shownConfig.customMetadata.values);
        assertEquals("new", Support.shownConfig.customMetadata.tags[0]);
        assertSame(delegate, Support.delegate);
        sdk.setHelpshiftDelegate(null);
        assertNull(Support.delegate);
        // The unread count is read from Support's notification count.
        Support.notificationCount = 2;
        assertEquals(2, sdk.getHelpshiftUnreadCount());
    }

    /**
     * Runs openCustomerService with a fresh log and answers whether the "QuickGame" tag logged the
     * refusal text, that is, whether the feature was off.
     */
    private boolean refused() {
        ShadowLog.clear();
        sdk.openCustomerService(activity);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickGame")) {
            if (item.msg.contains("功能未启用")) return true;
        }
        return false;
    }

    @Test
    public void openCustomerServiceFollowsTheServerConfig() {
        // The product map is the one the server reads; a change takes effect at the next init, and
        // finally removes the key so other tests keep the default.
        Map<String, String> product = SdkBackend.product("YOUR_QUICKGAME_PRODUCT_CODE");
        try {
            assertTrue(SdkHarness.initSdk(activity));
            // With no customerService entry in the product, the call is refused.
            assertTrue(refused());
            product.put("customerService", "1");
            // Initialised again so the SDK picks up customerService "1" from the server.
            assertTrue(SdkHarness.initSdk(activity));
            assertFalse(refused());
        } finally {
            product.remove("customerService");
        }
    }
}
