/*
 * Each test reads the reports the ad-tracking backend received. setUp stores a known ad id in the
 * reporter's preferences before init, so every report can be matched by it. signIn goes the way a
 * player would: login(), the login activity it opens, then onLogin. Reports arrive asynchronously,
 * so report polls until a matching one exists.
 */
package com.torrora.android.sdk.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adsdk.tracking.core.util.Prefs;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.billing.PayResult;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.service.GameSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.AdTrackingBackend;
import testsupport.SdkHarness;

/** The SDK's init, sign-in, role submit and payment success hand their data to the ad-tracking reporter. */
@RunWith(RobolectricTestRunner.class)
public class AdReportWiringTest {
    private Activity game;
    private String adId;

    /**
     * Polls the backend's reports of the given name until one has field equal to value, and
     * answers it; with several matches the last in order wins, and if the await gives up the
     * answer is null. The one-element array lets the lambda write a result, since a lambda can
     * only capture effectively final locals.
     */
    private static Map<String, String> report(String name, String field, String value) {
        Map<String, String>[] found = new Map[1];
        SdkHarness.await(() -> {
            for (Map<String, String> r : AdTrackingBackend.reports(name)) {
                if (value.equals(r.get(field))) found[0] = r;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Written before initSdk so the init report already carries this id; the nanoTime suffix
        // keeps it distinct from reports left by earlier tests.
        adId = "ad-" + System.nanoTime(); // the ad id a former run saved (no Play services here)
        Prefs.write(game, "qk_ad_sdk_adid", "advertiserId", adId);
        assertTrue(SdkHarness.initSdk(game));
        while (shadowOf(game).getNextStartedActivity() != null) ;
    }

    /** Signs in on the login screen that login() opens, with an account the server knows; answers the uid. */
    private String signIn() {
        Map<String, Object> account = new HashMap<String, Object>();
        account.put("username", "ad" + System.nanoTime() + "@example.com");
        account.put("password", "secret1");
        // Registering first gives the login screen an account whose password the server knows.
        assertTrue(PayApi.requestRegister(RequestBuilder.buildParams(game, account)).optBoolean("result"));
        QuickGameSDKImpl.getInstance().login(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(HWLoginActivity.class.getName(), intent.getComponent().getClassName());
        // onLogin takes the password first, then the username.
        Robolectric.buildActivity(HWLoginActivity.class, intent).setup().get().onLogin("secret1", (String) account.get("username"));
        // Login completes off the test thread; getUserData turns non-null once the session is
        // stored.
        assertTrue(SdkHarness.await(() -> QuickGameSDKImpl.getInstance().getUserData() != null));
        return QuickGameSDKImpl.getInstance().getUserData().getUid();
    }

    @Test
    public void initReportsTheGameAndTheAdId() {
        Map<String, String> init = report("init", "adId", adId);
        assertNotNull(init);
        // Joins four fields with | so one assertEquals checks them all, including _signOk "true".
        assertEquals("YOUR_QUICKGAME_PRODUCT_CODE|1.0.0|1|true",
                init.get("productCode") + "|" + init.get("gameVersion") + "|" + init.get("gameVersionCode") + "|" + init.get("_signOk"));
    }

    @Test
    public void signInAndRoleSubmitAreReported() {
        String uid = signIn();
        Map<String, String> login = report("login", "uid", uid);
        assertEquals(adId, login.get("adId"));
        assertEquals(GameSessionManager.getInstance().getLoginSession().getUserData().getUserName(), login.get("username"));
        QGRoleInfo role = new QGRoleInfo();
        role.setRoleId("r-" + uid);
        role.setRoleName("Grug");
        role.setRoleLevel("9");
        role.setServerName("S1");
        QuickGameSDKImpl.getInstance().submitRoleInfo("s1", role);
        Map<String, String> reported = report("role", "gameRoleId", "r-" + uid);
        // gameRoleServerId comes from submitRoleInfo's first argument "s1", while the server name
        // comes from the role itself.
        assertEquals(uid + "|Grug|9|s1|S1", reported.get("uid") + "|" + reported.get("gameRoleName") + "|"
                + reported.get("gameRoleLevel") + "|" + reported.get("gameRoleServerId") + "|" + reported.get("gameRoleServerName"));
    }

    @Test
    public void onlyPaymentSuccessIsReported() {
        String uid = signIn();
        QGRoleInfo role = new QGRoleInfo();
        role.setRoleId("r1");
        role.setServerId("s1");
        QGOrderInfo cancelled = new QGOrderInfo();
        cancelled.setProductOrderId("cp-cancel-" + uid);
        QGOrderInfo paid = new QGOrderInfo();
        paid.setProductOrderId("cp-paid-" + uid);
        paid.setGoodsId("gems60");
        paid.setAmount(0.99f);
        // The cancelled order is notified before the paid one, with a null context and an empty
        // last argument.
        PayResult.notify(null, PayResult.CANCEL, cancelled, role, "");
        PayResult.notify(null, PayResult.SUCCESS, paid, role, "");
        Map<String, String> pay = report("pay", "cpOrderNo", "cp-paid-" + uid);
        assertEquals(uid + "|gems60|0.99|r1|s1", pay.get("uid") + "|" + pay.get("goodsID") + "|" + pay.get("orderAmount")
                + "|" + pay.get("gameRoleId") + "|" + pay.get("gameRoleServerId"));
        // Reports go out in order and the paid one has arrived, so a cancel report sent before it
        // would already be in this list.
        for (Map<String, String> r : AdTrackingBackend.reports("pay")) { // reports go out in order: a cancel's would be here
            assertTrue(!r.get("cpOrderNo").startsWith("cp-cancel-"));
        }
    }
}
