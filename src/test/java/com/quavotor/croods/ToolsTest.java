/*
 * Exercises the static Tools helpers on a game that Host.startGame starts before each test,
 * checking each result through the Robolectric shadows of the system services involved. Most tests
 * call a helper and then read back what it left behind: a started service or activity, a scheduled
 * alarm, a posted notification, a recorded audio focus request or vibration, or the events
 * AppsFlyerLib logged. The notification test follows one reminder from Tools.LocalNotification
 * through GameService, the alarm, NotificationPublisher and NotificationStarter. Helpers that work
 * in the background are waited for with SdkHarness.await.
 */
package com.quavotor.croods;

import static com.quavotor.croods.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.fkysr.gptw.R;
import com.torrora.android.sdk.activity.HWAccountCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.security.MessageDigest;
import java.math.BigInteger;

import testsupport.SdkHarness;

/** The static helpers the Unity scripts call on the running game. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private MainActivity game;

    @Before
    public void setUp() {
        game = startGame();
    }

    /**
     * The cast is unchecked and takes the type the caller assigns to, so a wrong service name
     * shows up as a ClassCastException where the result is used.
     */
    private <T> T service(String name) {
        return (T) game.getSystemService(name);
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        assertEquals("com.fkysr.gptw", Tools.GetBundleName());
        assertEquals("en", Tools.GetDeviceLanguage());
        assertEquals(4001, Tools.GetChannelID());
        assertEquals(1, Tools.GetVersionCode());
        assertEquals("1.0.0", Tools.GetVersionName());
        assertEquals(28, Tools.GetTargetSdkVer());
        assertEquals("0", Tools.GetAdChannelID());
        // The package info is changed in place, so the next read sees the new version name.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo("com.fkysr.gptw").versionName = "1.2.3";
        // Each dotted part takes two decimal digits: 1.2.3 gives 1*10000 + 2*100 + 3 = 10203.
        assertEquals(10203, Tools.GetVersionNameInteger());
        ShadowBuild.setManufacturer("Huawei");
        // The manufacturer is stored as Huawei but matches HUAWEI, so the comparison ignores case.
        assertTrue(Tools.IsManuFacturer("HUAWEI"));
        assertFalse(Tools.IsManuFacturer("OPPO"));
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:9/test-keys");
        // A fingerprint that begins with generic is enough here for the emulator check to answer
        // true.
        assertTrue(Tools.GetIsEumlator());
    }

    @Test
    public void deviceIdIsTheMd5OfTheMacButEmptyForThePlaceholderMac() throws Exception {
        WifiManager wifi = service(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
        // The expected id is the MD5 of the MAC in upper case without colons, printed as 32 hex
        // digits; %032x keeps the leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("0A1B2C3D4E5F".getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), Tools.GetDeviceId());
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
        // The placeholder MAC 02:00:00:00:00:00 gives an empty id instead of a hash.
        assertEquals("", Tools.GetDeviceId());
    }

    @Test
    public void regionCodeFollowsTheCountryTheSdkFound() {
        for (String[] c : new String[][]{{"cn", "1"}, {"tw", "2"}, {"kr", "0"}}) {
            shadowOf((TelephonyManager) service(Context.TELEPHONY_SERVICE)).setSimCountryIso(c[0]);
            // The SDK is set up again after each SIM country change because the region comes from
            // the country found at init: cn maps to 1, tw to 2 and kr to 0.
            SdkHarness.initSdk(game);
            assertEquals(Integer.parseInt(c[1]), Tools.GetRegionCodeImpl());
        }
    }

    @Test
    public void micIsEnabledWhenGrantedElseAskedWithTheAudioText() {
        shadowOf(game.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        assertTrue(Tools.MicEnabled());
        shadowOf(game.getApplication()).denyPermissions("android.permission.RECORD_AUDIO");
        assertFalse(Tools.MicEnabled());
        // Lets the permission request that MicEnabled started reach the fragment before it is
        // answered.
        SdkHarness.await(() -> true);
        answerPermissions(false, "android.permission.RECORD_AUDIO");
        // After the denial, the dialog's message ends with a comma and the audio permission text.
        assertTrue(message(dialog()).endsWith("," + str(R.string.permission_denied_audio)));
    }

    @Test
    public void audioFocusIsRequestedAndAbandoned() {
        AudioManager am = service(Context.AUDIO_SERVICE);
        assertTrue(Tools.RequestAudioFocus());
        assertNotNull(shadowOf(am).getLastAudioFocusRequest());
        assertTrue(Tools.AbandonAudioFocus());
    }

    @Test
    public void localNotificationIsScheduledPostedRearmedAndTapBringsTheGameBack() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
        Tools.LocalNotification(7, "Your crops are ready", 60000, 1);
        assertTrue(SdkHarness.await(() -> shadowOf(game).peekNextStartedService() != null));
        Intent start = shadowOf(game).getNextStartedService();
        assertEquals(GameService.class.getName(), start.getComponent().getClassName());
        // The service is built from the captured start intent and given one start command, which
        // schedules the alarm.
        Robolectric.buildService(GameService.class, start).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm's trigger time equals the delay extra that the start intent carried.
        assertEquals(start.getLongExtra("delay", 0), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        long now = System.currentTimeMillis();
        // The saved alarm intent is delivered by hand, as the alarm would deliver it, so that
        // notification 7 is posted.
        new NotificationPublisher().onReceive(game, fired);
        Notification n = shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Your crops are ready", shadowOf(n).getContentText());
        assertEquals(str(R.string.notification_title), shadowOf(n).getContentTitle());
        assertEquals(str(R.string.notification_ticker), n.tickerText);
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        // Mode 1 schedules the same reminder again a day after it fires; the 5000 ms tolerance
        // covers the time between now and the rearm.
        long rearm = alarms.getNextScheduledAlarm().getTriggerAtMs() - now; // mode 1: a day later
        assertTrue(Math.abs(rearm - 24 * 3600 * 1000L) < 5000);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The intent saved in the notification's content intent is delivered to
        // NotificationStarter, which brings the game back through SplashActivity.
        new NotificationStarter().onReceive(game, tap);
        Intent front = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), front.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver's context, not
        // from an activity.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void onceNotificationIsNotRearmedAndClearAllCancelsEverything() throws Exception {
        Intent once = new Intent(game, NotificationPublisher.class).putExtra("notify_id", 3).putExtra("notify", "x");
        // Without a mode extra the notification is posted but no alarm is set again.
        new NotificationPublisher().onReceive(game, once);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
        assertNull(alarms.getNextScheduledAlarm());
        // With mode 2 the reminder is scheduled again.
        new NotificationPublisher().onReceive(game, once.putExtra("mode", 2));
        assertNotNull(alarms.peekNextScheduledAlarm());
        Tools.LocalNotification(4, "y", 1000, 0);
        // Waits for the GameService start so that ClearAllNotifications has a running service to
        // stop.
        SdkHarness.await(() -> shadowOf(game).peekNextStartedService() != null);
        Tools.ClearAllNotifications();
        assertNull(alarms.peekNextScheduledAlarm());
        // Clearing cancels the alarms, empties both tracking lists, stops the service and removes
        // every posted notification.
        assertTrue(Tools.PushPiList.isEmpty() && Tools.PushServiceList.isEmpty());
        assertNotNull(shadowOf(game).getNextStoppedService());
        assertEquals(0, shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void notificationSettingsAreReadAndOpened() {
        shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(Tools.IsNotifyAllow());
        Tools.GotoNotification();
        Intent i = shadowOf(game).getNextStartedActivity();
        // The app's notification settings screen is opened for this package through
        // EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
        assertEquals("com.fkysr.gptw", i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void vibrateAndStoreReview() {
        Tools.PlayVibrate(300);
        assertEquals(300, shadowOf((Vibrator) service(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Tools.ShowStoreReview();
        assertEquals("market://details?id=com.fkysr.gptw", shadowOf(game).getNextStartedActivity().getDataString());
        // With checkActivities on, starting an intent that nothing can handle throws
        // ActivityNotFoundException, so the second ShowStoreReview covers that case.
        shadowOf(game.getApplication()).checkActivities(true); // no store app: logged, no crash
        Tools.ShowStoreReview();
    }

    @Test
    public void downloadAndInstallSavesTheFileThenOpensTheInstaller() {
        // startServer answers the server's base URL, and the download path is appended to it.
        Tools.DownloadAndInstall("game.apk", SdkHarness.startServer() + "download/game.apk");
        assertTrue(SdkHarness.await(() -> shadowOf(game).peekNextStartedActivity() != null));
        Intent install = shadowOf(game).getNextStartedActivity();
        File apk = new File(game.getExternalCacheDir(), "game.apk");
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data points at the saved file in the external cache directory, under the
        // name given.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void downloadThatCannotBeSavedClosesItsProgressDialog() {
        // A directory at the file's path makes the save fail.
        new File(game.getExternalCacheDir(), "game.apk").mkdirs(); // no file can be written there
        Tools.DownloadAndInstall("game.apk", SdkHarness.startServer() + "download/game.apk");
        // The progress dialog is still the latest dialog but has been dismissed, and no installer
        // is started.
        assertTrue(SdkHarness.await(() -> dialog() instanceof ProgressDialog && !dialog().isShowing()));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void appsFlyerEventsCarryTheirNamesAndValues() {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // The AppsFlyerLib instance is shared, so earlier events are cleared to keep the indexes
        // below matching the three calls in order.
        af.events.clear();
        Tools.AFTrackEventInteger("level_up", "level", 5);
        Tools.AFTrackEventString("tutorial", "step", "done");
        // The purchase is logged under af_purchase, with the fifth argument as af_order_id.
        Tools.AFTrackEventPay(4.99f, 4.99f, 1, "USD", "o-1", "gems", 9);
        assertEquals(5, af.events.get(0).getValue().get("level"));
        assertEquals("done", af.events.get(1).getValue().get("step"));
        assertEquals("af_purchase", af.events.get(2).getKey());
        assertEquals("o-1", af.events.get(2).getValue().get("af_order_id"));
    }

    @Test
    public void showImOpensTheUserCentreUnlessDefaultModel() {
        // With the last flag true nothing is started; with false the account centre activity
        // opens.
        Tools.ShowIm("", "", "", "", "", "", "en", true);
        assertNull(shadowOf(game).getNextStartedActivity());
        Tools.ShowIm("", "", "", "", "", "", "en", false);
        assertEquals(HWAccountCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
