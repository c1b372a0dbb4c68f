/*
 * Robolectric tests that walk the app from launcher to game. They cover the splash, the permission
 * notice, the storage permission and its dialogs, and the expansion file: present, downloaded and
 * checked by MD5, failing and retried, or rejected. They also cover the game activity's SDK init,
 * login, exit and logout as seen through Unity messages and started intents. setUp starts the stub
 * server for every test. tearDown clears the down flag and starts the server again, so a test that
 * took the backend down does not affect the next one.
 */
package com.quavotor.croods;

import static com.quavotor.croods.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.app.Dialog;

import com.appsflyer.AppsFlyerLib;
import com.fkysr.gptw.R;
import com.torrora.android.sdk.activity.HWLoginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.SdkBackend;
import stubserver.StubServer;
import testsupport.SdkHarness;

/** The app's screens from the launcher to the game. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    /**
     * The two storage permissions the expansion screen asks for together.
     */
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE", READ = "android.permission.READ_EXTERNAL_STORAGE";

    @Before
    public void setUp() {
        SdkHarness.startServer();
    }

    @After
    public void tearDown() {
        StubServer.setDown(false);
        SdkHarness.startServer();
    }

    /** The activity a started last. */
    private static Intent next(Activity a) {
        // getNextStartedActivity removes what it returns, so repeated calls never see the same
        // intent twice.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int shownSplash(SplashActivity splash) {
        // Identifies the shown picture by the resource id its drawable was created from.
        return shadowOf(splash.imageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void splashFadesItsImagesThenOpensPermissionNoticeOnFirstRun() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = c.get();
        assertEquals(R.drawable.splash_img_0, shownSplash(splash));
        long t = SystemClock.uptimeMillis();
        // By the end of this call the second image is showing, at least 4 s of clock time have
        // passed (2 s for each of the two images), and the next screen has been started.
        c.start().resume().visible(); // drawn: each image fades in and out (2 s), then the next screen
        assertEquals(R.drawable.splash_img_1, shownSplash(splash));
        assertTrue(SystemClock.uptimeMillis() - t >= 4000);
        // With no earlier run recorded, the splash goes to the permission notice.
        assertEquals(PermissionActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A build of the app without splash art. */
    public static class SplashWithoutArt extends SplashActivity {
        private Resources resources;

        @Override
        public Resources getResources() {
            final Resources r = super.getResources();
            // The wrapper is built once and cached. It forwards every lookup except names starting
            // with splash_img_, which it reports as 0, as though the build had no splash art.
            if (resources == null) resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String type, String pkg) {
                    return name.startsWith("splash_img_") ? 0 : r.getIdentifier(name, type, pkg);
                }
            };
            return resources;
        }
    }

    @Test
    public void withoutSplashArtTheSplashGoesStraightOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashWithoutArt.class).create().get();
        // With no art, only create runs here, yet the next screen is already started and no image
        // view exists.
        assertNull(splash.imageView);
        assertEquals(PermissionActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void permissionNoticeButtonClearsFirstRunAndSplashThenGoesToExpansion() {
        PermissionActivity notice = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        notice.findViewById(R.id.btn_permission_sure).performClick();
        assertEquals(ExpansionActivity.class.getName(), next(notice).getComponent().getClassName());
        assertTrue(notice.isFinishing());
        // A fresh splash now skips the notice and goes to the expansion screen, which shows the
        // notice button saved the first-run state.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ExpansionActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void deniedStorageShowsItsDialogWhichAsksAgainOrCloses() {
        deviceKnowsDangerous(READ, WRITE);
        Activity expansion = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        answerPermissions(false, READ, WRITE);
        Dialog d = dialog();
        // The dialog message joins the heading and the storage reason with a comma.
        assertEquals(str(R.string.permission_denied_msg_head) + "," + str(R.string.permission_denied_storage), message(d));
        // Discards the intent from the first request, so the next check sees the one started by
        // the positive button.
        next(expansion);
        click(d, DialogInterface.BUTTON_POSITIVE);
        // The positive button asks again, which shows up as the system permission-request action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(expansion).getAction());
        answerPermissions(false, READ, WRITE);
        // After the second denial, the neutral button closes the expansion screen.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(expansion.isFinishing());
    }

    @Test
    public void deniedStorageOnAndroid7_1ShowsItsDialogToo() {
        deviceKnowsDangerous(READ, WRITE);
        Robolectric.buildActivity(ExpansionActivity.class).setup();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to Android 7.1 only around the call and restored in finally, so later
        // code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try { // the host hands the user's answer to the fragment that asked
            // Calls the fragment's result handler directly, the way the host delivers the answer,
            // with both permissions denied.
            PermissionMgr.CFragment.onRequestPermissionsResult(CroodsPermissionFragment.UNITY_PERMISSION_REQUEST_CODE,
                    new String[]{READ, WRITE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(str(R.string.permission_denied_msg_head) + "," + str(R.string.permission_denied_storage), message(dialog()));
    }

    @Test
    public void deniedAgainAfterAnEarlierDenialOffersTheAppSettings() {
        deviceKnowsDangerous(READ, WRITE);
        // A saved earlier denial makes the positive button open this app's details page in
        // Settings instead of asking again.
        app().getSharedPreferences("PERMISSION_FIRST_PUSH", 0).edit().putBoolean("TAG_IS_DENIED", true).commit();
        Activity expansion = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        answerPermissions(false, READ, WRITE);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = next(expansion);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this app through a package: URI.
        assertEquals("package:com.fkysr.gptw", settings.getDataString());
    }

    private static String obbPath() {
        // The OBB path depends on the app's version code.
        return ExpansionManager.ExpansionPath(app(), Tools.GetVersionCode(app()));
    }

    @Test
    public void allowedStorageAndAnObbWithTheRightMd5OpenTheGame() throws Exception {
        deviceKnowsDangerous(READ, WRITE);
        Activity expansion = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        // The expected OBB bytes are written where the game looks before the grant arrives, so the
        // check finds a matching file and the game opens without a download.
        File obb = new File(obbPath());
        obb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(SdkBackend.OBB);
        }
        answerPermissions(true, READ, WRITE);
        assertEquals(MainActivity.class.getName(), next(expansion).getComponent().getClassName());
    }

    @Test
    public void missingObbIsDownloadedCheckedCopiedThenTheGameOpens() throws Exception {
        String obbUrl = "/obb/main.1.0.0.1.com.fkysr.gptw.obb";
        // The request count taken before launch lets the check below prove that exactly one
        // download happened.
        int asked = StubServer.received(obbUrl).size();
        shadowOf(app()).grantPermissions(READ, WRITE);
        Activity expansion = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        // Polls until the background download, check and copy finish and the game activity is
        // started.
        assertTrue(SdkHarness.await(() -> shadowOf(expansion).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), next(expansion).getComponent().getClassName());
        assertEquals(asked + 1, StubServer.received(obbUrl).size());
        // The copied file's digest must equal the expected value stored as a string resource.
        assertEquals(str(R.string.obb_md5), Tools.GetMD5(obbPath()));
        File a = new File(obbPath() + ".a");
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write('a');
        }
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Tools.GetMD5(a.getPath())); // 32 digits, leading zero kept
        // The last dialog created during the download flow is a progress dialog.
        assertTrue(dialog() instanceof ProgressDialog);
    }

    private static boolean failedDownloadShown(Dialog before) {
        // Only a new dialog counts, so a retry must replace the earlier one. It must be a support
        // AlertDialog that is showing the download-failed text.
        return dialog() != before && dialog() instanceof android.support.v7.app.AlertDialog && dialog().isShowing()
                && str(R.string.download_obb_failed).equals(message(dialog()));
    }

    @Test
    public void failedDownloadSaysSoAndRetriesWhenAsked() throws Exception {
        String host = System.getProperty("obb.downloadUrl");
        // The old property value is kept so it can be restored before the retry.
        System.setProperty("obb.downloadUrl", "http://127.0.0.1:1/obb/"); // the download host can't be reached
        shadowOf(app()).grantPermissions(READ, WRITE);
        Activity expansion = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        assertTrue(SdkHarness.await(() -> failedDownloadShown(null)));
        System.setProperty("obb.downloadUrl", host);
        File cached = new File(app().getExternalCacheDir(), "main.1.com.fkysr.gptw.obb");
        cached.mkdirs(); // reached, but the file can't be written
        Dialog first = dialog();
        click(first, DialogInterface.BUTTON_POSITIVE);
        assertTrue(SdkHarness.await(() -> failedDownloadShown(first)));
        // The retry reached the server but could not write over the directory at the cache path.
        // Deleting it lets the third attempt succeed and open the game.
        assertTrue(cached.delete());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(SdkHarness.await(() -> shadowOf(expansion).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), next(expansion).getComponent().getClassName());
    }

    @Test
    public void unzipMakesTheFoldersItsFilesNeed() throws Exception {
        File zip = new File(app().getCacheDir(), "data.zip"), to = new File(app().getCacheDir(), "out");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/bin/data.txt")); // no entries of its own for the folders
            out.write("data".getBytes());
        }
        // The zip has no folder entries, so unzip must create assets/bin itself before writing the
        // file.
        new ExpansionManager().unzip(zip, to.getPath());
        assertEquals("data", new String(Files.readAllBytes(new File(to, "assets/bin/data.txt").toPath())));
    }

    @Test
    public void downloadWithAnotherMd5IsDeletedAndNothingGoesOn() throws Exception {
        // Points the download at the stub's download/ path, whose bytes do not match the expected
        // MD5.
        System.setProperty("obb.downloadUrl", SdkHarness.startServer() + "download/");
        shadowOf(app()).grantPermissions(READ, WRITE);
        Activity expansion = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        File cached = new File(app().getExternalCacheDir(), "main.1.com.fkysr.gptw.obb");
        // The progress dialog appears and then closes. Afterwards neither the cached nor the final
        // file is left, and no screen is started.
        assertTrue(SdkHarness.await(() -> dialog() != null && !dialog().isShowing())); // shown, then closed
        assertFalse(cached.exists());
        assertFalse(new File(obbPath()).exists());
        assertNull(next(expansion));
    }

    @Test
    public void gameInitialisesTheSdkAndTellsUnity() {
        MainActivity game = startGame();
        // On success, Unity gets onInitSuccess with an empty JSON object, sent to the test's game
        // object.
        assertTrue(received(GAME_OBJECT + ".onInitSuccess({})"));
        assertSame(game, UnityPlayer.currentActivity);
        assertFalse(game.mUnityPlayer.paused); // resumed with its activity
        // The tracking library must be set up with the dev key, a conversion listener and the
        // uninstall sender id.
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().devKey);
        assertNotNull(AppsFlyerLib.getInstance().conversionListener);
        assertEquals("YOUR_FIREBASE_SENDER_ID", AppsFlyerLib.getInstance().uninstallSenderId);
        assertEquals("1.0.0", game.getSDKVersion());
    }

    @Test
    public void gameWithTheServerDownTellsUnityInitFailed() {
        StubServer.setDown(true);
        startGame();
        // With the server down, the failure is sent with an empty msg field, and no success
        // message comes before it.
        assertTrue(received(GAME_OBJECT + ".onInitFailed({\"msg\":\"\"})"));
        assertFalse(received("onInitSuccess")); // nothing before the init's own answer
    }

    @Test
    public void loginAskedWhileTheInitHadFailedSignsInOnceTheSdkInitialises() {
        StubServer.setDown(true);
        MainActivity game = launchGame();
        // Waits until the private initState reaches -1 after the first failed init, before asking
        // to log in.
        assertTrue(SdkHarness.await(() -> (int) ReflectionHelpers.getField(game, "initState") == -1));
        game.requestLogin(); // before the game object is set: the SDK initialises again, fails again
        StubServer.setDown(false);
        // The server is back before the game object is named. The test then expects the failure
        // message, and later the login screen once an init succeeds.
        game.setUnityGameObjectName(GAME_OBJECT);
        assertTrue(received(GAME_OBJECT + ".onInitFailed({\"msg\":\"\"})"));
        assertTrue(SdkHarness.await(() -> {
            // Drains the started activities until one targets the login activity, skipping any
            // other intents on the way.
            for (Intent i; (i = next(game)) != null; ) if (i.getComponent() != null && HWLoginActivity.class.getName().equals(i.getComponent().getClassName())) return true;
            return false;
        }));
    }

    @Test
    public void gameWithoutNetworkShowsTheInitFailedDialogThenTellsUnity() {
        // With no active network, a dialog appears first. Unity hears of the failure only after
        // that dialog's positive button is pressed.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startGame();
        assertFalse(received("onInitFailed"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(received(GAME_OBJECT + ".onInitFailed"));
    }

    @Test
    public void requestExitShowsTheExitDialogWhoseConfirmFinishesTheGame() {
        MainActivity game = startGame();
        game.requestExit();
        Dialog d = dialog();
        assertEquals(str(R.string.exit_message), message(d));
        // The negative button dismisses the dialog and keeps the game running. The positive button
        // below finishes it.
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        game.requestExit();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void requestLogoutAsksTheSdkServiceToLogOut() {
        MainActivity game = startGame();
        game.requestLogout();
        // Keeps the last started service intent, which must carry the SDK service's logout action.
        Intent i, logout = null;
        while ((i = shadowOf(game).getNextStartedService()) != null) logout = i;
        assertEquals("com.torrora.android.ACTION_LOGOUT", logout.getAction());
    }
}
