/*
 * Holds the shared steps of the payment tests: starting a signed-in game, making orders and roles,
 * paying with a callback that records outcomes, and finding the screens the SDK launched. State is
 * static and shared. pay clears outcomes before each payment, and outcome waits for the first
 * entry. signIn stores the account's email, which nextRunSignIn types into the login screen, so
 * signIn must run first. opened and nextRunSignIn read Robolectric's queues of started activities
 * and services and use up what they read.
 */
package com.torrora.android.sdk.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.connect.QGConnectManager;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.SdkBackend;
import testsupport.SdkHarness;

/** What the game, the user and Android do in the payment tests. */
final class Payments {
    /** outcomes the game's payment callback got: {kind, SDK order number, game order id, message} */
    static final List<String[]> outcomes = new ArrayList<String[]>();

    /** The default product's settings on the server stand-in. */
    static Map<String, String> product() {
        // The same product code initSdk passes to init, so changes made here apply to the SDK
        // under test.
        return SdkBackend.product("YOUR_QUICKGAME_PRODUCT_CODE");
    }

    /** A game screen with the SDK initialised and an account signed in, the SDK service bound as Android would. */
    static Activity startSignedIn() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Fails the test at once if init reports failure.
        assertTrue(SdkHarness.initSdk(game));
        signIn(game);
        return game;
    }

    /** the account signIn made */
    static String email;

    /**
     * Registers a fresh account by posting straight to the server and sets the returned data as
     * the login session. It then makes a bind to QuickGameSdkService return that service's binder,
     * as Android would.
     */
    static void signIn(Activity game) throws Exception {
        Map<String, Object> account = new HashMap<String, Object>();
        // nanoTime makes each email unique, so register never meets an existing account.
        account.put("username", email = "pay" + System.nanoTime() + "@example.com");
        account.put("password", "secret1");
        JSONObject answer = QGConnectManager.getInstance().postRequest("v1/user/register", RequestBuilder.buildParams(game, account));
        GameSessionManager.getInstance().setLoginSession(LoginSession.fromJson(answer.getJSONObject("data")));
        QuickGameSdkService service = Robolectric.buildService(QuickGameSdkService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, QuickGameSdkService.class), service.onBind(null));
    }

    /** The next run: the SDK initialised again, that account signed in on the SDK's login screen, and the SDK service
     *  run with what the sign-in started, as Android would. */
    static void nextRunSignIn(Activity game) {
        assertTrue(SdkHarness.initSdk(game));
        QuickGameManager.getInstance().login(game);
        // Waits for the login screen the SDK started, then signs in with the account signIn made.
        Activity login = opened(game, HWLoginActivity.class);
        ((TextView) login.findViewById(R.id.account_input)).setText(email);
        ((TextView) login.findViewById(R.id.password_input)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        Intent[] started = new Intent[1];
        assertTrue(SdkHarness.await(() -> {
            // Drains every started service and keeps the last purchase-verification one; the
            // others are discarded.
            for (Intent i; (i = shadowOf(game).getNextStartedService()) != null; ) {
                if (QuickGameSdkService.ACTION_VERIFY_PURCHASES.equals(i.getAction())) started[0] = i;
            }
            return started[0] != null;
        }));
        // Android would run the started service; here it is created with that intent and given
        // start command flags 0 and start id 1.
        Robolectric.buildService(QuickGameSdkService.class, started[0]).create().startCommand(0, 1);
    }

    static QGOrderInfo order(String goodsId) {
        QGOrderInfo order = new QGOrderInfo();
        order.setGoodsId(goodsId);
        order.setOrderSubject("60 gems");
        order.setAmount(0.99f);
        // nanoTime gives each order its own game order id, which tests match against callbacks and
        // reports.
        order.setProductOrderId("cp" + System.nanoTime());
        return order;
    }

    static QGRoleInfo role() {
        QGRoleInfo role = new QGRoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Grug");
        role.setRoleLevel("3");
        role.setServerName("S1");
        return role;
    }

    static void pay(Activity game, QGOrderInfo order) {
        pay(game, order, role());
    }

    static void pay(Activity game, QGOrderInfo order, QGRoleInfo role) {
        // Clearing first makes outcome() return this payment's first callback, not one left from
        // an earlier payment.
        outcomes.clear();
        QuickGameManager.getInstance().pay(game, order, role, new QuickGameManager.QGPaymentCallback() {
            public void onPaySuccess(String orderId, String productOrderId, String msg) {
                outcomes.add(new String[]{"success", orderId, productOrderId, msg});
            }

            public void onPayCancel(String orderId, String productOrderId, String msg) {
                outcomes.add(new String[]{"cancel", orderId, productOrderId, msg});
            }

            public void onPayFailed(String orderId, String productOrderId, String msg) {
                outcomes.add(new String[]{"failed", orderId, productOrderId, msg});
            }
        });
    }

    /** The screen of that type that from started (for a result or not), created as Android would. */
    static <T extends Activity> T opened(final Activity from, final Class<T> type) {
        final Intent[] next = new Intent[1];
        assertTrue(SdkHarness.await(() -> {
            // Drains every started activity and keeps the last whose component class is type;
            // intents with no component and other screens are dropped from the queue.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
            }
            return next[0] != null;
        }));
        // Built and taken through setup with that intent, so the screen's onCreate sees its
        // extras.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    static String[] outcome() {
        // Fails the test if no callback arrives within the 10 s await; any later callback is
        // ignored.
        assertTrue(SdkHarness.await(() -> !outcomes.isEmpty()));
        return outcomes.get(0);
    }
}
