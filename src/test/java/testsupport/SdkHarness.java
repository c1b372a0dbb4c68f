package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.connect.QGConnectManager;
import com.torrora.android.sdk.model.QGUserHolder;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared test helper: the server stand-in and an initialised SDK. */
public final class SdkHarness {
    /** What the SDK answered the game's logins (the host callback of initSdk). */
    public static final List<QGUserHolder> logins = new ArrayList<QGUserHolder>();

    /** Starts the server stand-in and points the SDK's access URL at it; answers its base URL. */
    public static String startServer() {
        String base = StubServer.startLocal();
        // The access URL comes from the qg.accessUrl system property, not from base.
        QGConnectManager.accessUrls = new String[]{System.getProperty("qg.accessUrl")};
        return base;
    }

    /** Initialises the SDK while the stand-in is down (init fails, the SDK stays without product info); answers the activity. */
    public static Activity failedInit(Activity activity) {
        StubServer.setDown(true);
        try {
            if (initSdk(activity)) throw new AssertionError("init succeeded with the server down");
        } finally {
            StubServer.setDown(false);
        }
        return activity;
    }

    /** Initialises the SDK (product of the app) against the stand-in as the host does; answers what onInitFinished said. */
    public static boolean initSdk(Activity activity) {
        String base = StubServer.startLocal();
        // accessUrls must hold at least one entry here.
        if (!QGConnectManager.accessUrls[0].startsWith(base)) startServer(); // a test's own URL on the stand-in stays
        // FacebookSdk is set up only once per JVM.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // null means onInitFinished has not been called yet, which is distinct from false.
        final Boolean[] result = new Boolean[1];
        ShadowActivity shadow = shadowOf(activity);
        // The earlier request is kept so that only a permission request made by init is answered.
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        QuickGameManager.getInstance().init(activity, "YOUR_QUICKGAME_PRODUCT_CODE", "YOUR_QUICKGAME_PRODUCT_KEY",
                new QuickGameManager.SDKCallback() {
                    public void onInitFinished(boolean success) {
                        result[0] = success;
                    }

                    public void onLoginFinished(QGUserData userData, QGUserHolder holder) {
                        logins.add(holder);
                    }

                    public void onLogout() {
                    }
                });
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != before) { // the host's user allows, the host passes the answer on
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            // Fills the results with the granted code to match the permissions granted above.
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            QuickGameManager.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        // If the callback never arrives within 10 s, result stays null and this gives false, as a
        // failed init does.
        return Boolean.TRUE.equals(result[0]);
    }

    /** Runs the main looper until condition holds (10 s at most); answers whether it did. */
    public static boolean await(Callable<Boolean> condition) {
        try {
            // Polls every 10 ms for up to 10 000 ms. The main looper is idled before each check so
            // posted callbacks run.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return true;
            }
        } catch (Exception e) {
            // Exceptions from the condition or from sleep are rethrown unchecked, so callers need
            // no throws clause.
            throw new IllegalStateException(e);
        }
        // A timeout gives false instead of throwing, so callers decide by asserting.
        return false;
    }
}
