/*
 * Shared set-up and helpers for the login tests. startGame starts the server, clears the game's
 * messages, the list of started activities and the session, builds the game activity, grants its
 * permission request and waits for onInitSuccess; every test calls it first. The helpers open
 * activities popped from the application's started queue, drive views by id, run the main looper
 * until a condition holds, and read what the game heard through UnityPlayer.messages, whose
 * entries look like Game.callback(argument). registered makes accounts directly on the server and
 * formLogin signs them in through the form.
 */
package com.torrora.android.sdk.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavotor.croods.MainActivity;
import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import testsupport.SdkHarness;

/** The game (MainActivity, never destroyed) with the SDK initialised against the server stand-in. */
abstract class LoginTestBase {
    /**
     * The password of every account made by registered.
     */
    static final String PASSWORD = "secret1";
    /**
     * Set by startGame; registered and openLogin use it, so startGame must run first.
     */
    MainActivity game;

    void startGame() {
        SdkHarness.startServer();
        UnityPlayer.messages.clear();
        // The list is static and outlives each test, so the previous test's controllers are
        // dropped here.
        started.clear();
        GameSessionManager.getInstance().setLoginSession(null);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // If the SDK asked for permissions while the activity was created, the request is granted
        // and answered.
        if (request != null) { // the user allows the SDK's permission request
            shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED for
            // each permission.
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        // With this name, messages arrive as "Game.<callback>(...)", the form unity() looks for.
        game.setUnityGameObjectName("Game");
        // Init is awaited, with "{}" as its argument, before any test step runs.
        await(() -> "{}".equals(unity("onInitSuccess")));
        while (shadowOf(game).getNextStartedActivity() != null) ;
    }

    /** Runs the main looper (and its clock) until the condition holds, 10 s at most. */
    static void await(Callable<Boolean> condition) {
        try {
            // Each pass advances the main looper's clock by 50 ms and sleeps 10 ms of real time,
            // so both main-thread timers and other threads make progress; wall time bounds the
            // loop at about 10 s.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) return;
            }
        } catch (Exception e) {
            // Any exception from the condition is rethrown unchecked, so callers need not declare
            // it.
            throw new IllegalStateException(e);
        }
        // Reached only when the 10 s pass without the condition holding.
        throw new AssertionError("timed out");
    }

    /** The last message the game got for this callback (its argument), or null. */
    static String unity(String callback) {
        String found = null;
        // The scan holds the list's monitor, so code that locks the same list cannot change it
        // mid-scan.
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                // Later matches overwrite earlier ones, leaving the last; the offset 6 skips
                // "Game." and "(", and the closing ")" is cut, so "Game.onInitSuccess({})" gives
                // "{}".
                if (m.startsWith("Game." + callback + "(")) found = m.substring(callback.length() + 6, m.length() - 1);
            }
        }
        return found;
    }

    static JSONObject loginSuccess() throws Exception {
        // await returns nothing, so the argument is read again once it has arrived.
        await(() -> unity("onLoginSuccess") != null);
        return new JSONObject(unity("onLoginSuccess"));
    }

    /** The next activity the app started, of this class, created and shown. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent(type);
        assertNotNull(type.getSimpleName() + " not started", intent);
        // setup runs the lifecycle through resume, so the activity is created and shown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so closeFinished can later end it.
        started.add(controller);
        return controller.get();
    }

    /**
     * Static because next and closeFinished are static; startGame empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    /** Ends the activities that finished, as the system would (their onPause, onStop, onDestroy). */
    static void closeFinished() {
        for (ActivityController<?> c : started) {
            // Activities that are still running or already destroyed are left alone.
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    static Intent nextIntent(Class<?> type) {
        // Pops intents until one names this class; the other intents popped on the way are
        // dropped, and null means none was queued.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    HWLoginActivity openLogin() {
        // With a live session this may answer the game directly and start nothing, in which case
        // next fails.
        game.requestLogin();
        return next(HWLoginActivity.class);
    }

    static Fragment screen(HWLoginActivity a) {
        // Idling first commits pending fragment transactions, so the lookup sees the current
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.qg_login_container);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so a button with nothing
        // attached fails the test.
        assertTrue(a.findViewById(id).performClick());
        // Runs work posted by the click, so screen changes and toasts can be checked right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a view that reacts to touches (the login screen's text links). */
    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // Only an up event is sent, at position 0,0, with a down time of 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String newEmail() {
        // The nanoTime suffix gives a new address on every call.
        return "player" + System.nanoTime() + "@example.com";
    }

    /** An account made through the server's register path (as another device would); answers its uid. */
    String registered(String email) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("username", email);
        p.put("password", PASSWORD);
        // Goes through PayApi and bypasses the login screens, and returns data.userData.uid from
        // the answer.
        return PayApi.requestRegister(RequestBuilder.buildParams(game, p)).getJSONObject("data").getJSONObject("userData").getString("uid");
    }

    /** Signs in through the login form and waits for the game's answer. */
    JSONObject formLogin(HWLoginActivity a, String email, String password) throws Exception {
        type(a, R.id.account_input, email);
        type(a, R.id.password_input, password);
        click(a, R.id.login_button);
        // Returns the argument of the game's onLoginSuccess message as JSON.
        return loginSuccess();
    }
}
