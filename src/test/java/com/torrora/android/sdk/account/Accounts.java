package com.torrora.android.sdk.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torrora.android.sdk.connect.QGConnectManager;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.service.GameSessionManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import testsupport.SdkHarness;

/** The game screen with an initialised SDK, and a sign-in through the server stand-in's login path. */
final class Accounts {

    /**
     * Initialises the SDK, then drains what init started, so tests see only the activities and
     * services they cause.
     */
    static Activity initGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SdkHarness.initSdk(game));
        drain(game);
        return game;
    }

    /** Forgets the activities and services started so far. */
    static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null || shadowOf(a).getNextStartedService() != null) ;
    }

    /**
     * Returns the first started service with this action, or null; services before it with other
     * actions are consumed and lost.
     */
    static Intent nextService(Activity a, String action) {
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    /** op: a login path of the server (register, login, guestLogin, thirdLogin); keeps the session as sign-in does. */
    static LoginSession signIn(Activity a, String op, String... pairs) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // pairs are key, value, key, value; an odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        JSONObject answer = QGConnectManager.getInstance().postRequest("v1/user/" + op, RequestBuilder.buildParams(a, params));
        // Stored as the SDK's current session, as a real sign-in would.
        LoginSession session = LoginSession.fromJson(answer.getJSONObject("data"));
        GameSessionManager.getInstance().setLoginSession(session);
        return session;
    }
}
