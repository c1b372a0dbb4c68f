/*
 * Robolectric tests of the ad-tracking report client and its helpers against the stub backend. The
 * first test resets the client's static context by reflection, then shows that reports sent before
 * reportInit are dropped. It then checks that the init and login reports reach the backend signed
 * and carrying the common fields. The other tests cover the ad-id lookup and reading manifest
 * metadata.
 */
package com.adsdk.tracking.core.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.adsdk.tracking.core.callback.AdIdCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.AdTrackingBackend;
import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class ReportClientTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Map<String, String> awaitReport(String report, String uid) throws Exception {
        // Reports are sent asynchronously, so this polls up to 100 times at 100 ms, about 10 s. A
        // null uid matches the first report of that kind, and the method returns null on timeout.
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> r : AdTrackingBackend.reports(report)) {
                if (uid == null || uid.equals(r.get("uid"))) return r;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void reportsBeforeInitAreDroppedThenInitAndLoginReachBackendSigned() throws Exception {
        SdkHarness.startServer();
        Field f = ReportClient.class.getDeclaredField("appContext");
        f.setAccessible(true);
        // Clearing appContext puts the client back in its pre-init state, whatever earlier tests
        // in this JVM left there.
        f.set(null, null);
        // Before init, addCommonParams returns null. The early login below must never reach the
        // backend, which the final loop checks.
        assertNull(ReportClient.addCommonParams(new HashMap<String, Object>()));
        ReportClient.reportLogin("early-uid", "early");
        AppConfig.productCode = "p-7";
        ReportClient.reportInit(ctx, "key");
        ReportClient.reportLogin("uid-1", "player");

        Map<String, String> login = awaitReport("login", "uid-1");
        assertNotNull(login);
        assertEquals("true", login.get("_signOk"));
        assertEquals("player", login.get("username"));
        assertEquals("p-7", login.get("productCode"));
        assertEquals("1", login.get("platform"));
        assertTrue(Long.parseLong(login.get("time")) > 0);
        Map<String, String> init = awaitReport("init", null);
        assertEquals("true", init.get("_signOk"));
        assertEquals(ctx.getPackageName(), init.get("packageName"));
        assertFalse(init.get("deviceId").isEmpty());
        // The init and login reports must carry the same non-empty device id.
        assertEquals(init.get("deviceId"), login.get("deviceId"));
        for (Map<String, String> r : AdTrackingBackend.reports("login")) {
            assertNotEquals("early-uid", r.get("uid"));
        }
    }

    private String fetchAdId() throws Exception {
        final BlockingQueue<String> got = new ArrayBlockingQueue<>(1);
        SdkUtils.fetchAdIdAsync(ctx, new AdIdCallback() {
            public void onAdIdReceived(String adId) {
                got.add(adId);
            }
        });
        // Waits up to 10 s for the callback. A timeout returns null, which then fails the equality
        // checks.
        return got.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void adIdIsEmptyWithoutPlayServicesAndTheSavedIdOnceOneWasSaved() throws Exception {
        // Without Play Services the lookup yields an empty string. Once an id is saved under that
        // preferences file and key, the saved id is returned instead.
        assertEquals("", fetchAdId());
        Prefs.write(ctx, "qk_ad_sdk_adid", "advertiserId", "ad-123");
        assertEquals("ad-123", fetchAdId());
    }

    @Test
    public void metaDataIsEmptyWhenTheAppDeclaresNone() {
        assertEquals("", SdkUtils.getMetaData(Robolectric.buildActivity(Activity.class).get(), "qk_ad_key"));
    }
}
