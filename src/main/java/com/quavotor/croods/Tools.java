/*
 * Static bridge that the Unity game calls for app and device facts, runtime permission checks,
 * audio focus, scheduled local notifications, emulator detection, in-app APK download and install,
 * analytics events and file hashing. Nearly every method works through the activity stored by
 * SetMainActivity, so that call must come first. LocalNotification and ClearAllNotifications share
 * the two public static lists that record what was scheduled. RequestAudioFocus and
 * AbandonAudioFocus share one focus listener. The UI work in DownloadAndInstall is posted to the
 * activity's mHandler, while network and file I/O run on a worker thread.
 */
package com.quavotor.croods;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.torrora.android.sdk.QuickGameManager;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Tools {
    /**
     * Set once through SetMainActivity. Most methods dereference it without a null check and would
     * throw if it were unset; only the audio focus methods and GetIsEumlator check for null first.
     */
    private static QuickActivity mMainActivity;
    private static int mCurrentBrightnessValue;
    /**
     * All values are uppercase, so they can be passed straight to IsManuFacturer, which compares
     * against the uppercased Build.MANUFACTURER.
     */
    public final static String ROM_MIUI  = "MIUI";
    public final static String ROM_MIUI2 = "XIAOMI";
    public final static String ROM_EMUI = "EMUI";
    public final static String ROM_HUAWEI = "HUAWEI";
    public final static String ROM_VIVO = "VIVO";
    public final static String ROM_QIKU = "QIKU";
    public final static String ROM_OPPO = "OPPO";
    public final static String ROM_SMARTISAN = "SMARTISAN";
    public final static String ROM_FLYME = "FLYME";


    public static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    public static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    public static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    public static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    public static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";

    private static Map<String,Integer> mFirstPermission = new HashMap<String, Integer>();
    public static boolean IsPermissionSecond = false;
    public static boolean IsPermissionSecondChange = false;
    public static Set<Integer> mIds = new HashSet();

    public static void SetMainActivity(QuickActivity activity){
        mMainActivity = activity;
    }
    public static String GetBundleName()
    {
        return mMainActivity.getPackageName();
    }

    /**
     * Reads the language of the current configuration locale, so the result is a language code
     * such as "en" with no country part.
     */
    public static String GetDeviceLanguage()
    {
        Resources res = mMainActivity.getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;

        return locale.getLanguage();
    }
    /**
     * The value is a fixed constant, logged and then returned; nothing is looked up at runtime.
     */
    public  static int  GetChannelID()
    {
        SDKLog("BuildConfig.ChannelID:" + 4001);
        return 4001;
    }
    public static int GetVersionCode() {
        return GetVersionCode(mMainActivity);
    }
    /**
     * Falls back to 0 when the package lookup throws, so callers cannot tell a failed lookup from
     * a real code of 0.
     */
    public static int GetVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;

            // Only the last six decimal digits are kept; for example, 12003005 % 1000000 gives
            // 3005.
            versionCode = versionCode % 1000000;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    public static String GetVersionName() {
        return GetVersionName(mMainActivity);
    }
    /**
     * Returns "" when the package lookup throws; otherwise returns versionName exactly as the
     * package manager reports it.
     */
    public static String GetVersionName(Context ctx) {
        String versionName = "";
        try {
            //获取软件版本名，对应AndroidManifest.xml下android:versionName
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;

            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Packs a dotted version name into one int, giving each part two decimal digits. The rightmost
     * part is weighted 1, the next 100, the next 10000, and the result is reduced modulo 100000.
     */
    public static int GetVersionNameInteger(){
        int vn = 0;
        try {
            PackageInfo info = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0);
            String versionName = info.versionName;


            // The dot is escaped because String.split takes a regular expression, and a bare "."
            // would match every character.
            String[] parts = versionName.split("\\.");

            for(int i=0;i<parts.length;i++){
                if(parts[i]==null){
                    vn += 0;
                }
                else {
                    // Math.pow yields a double, and the compound += narrows it back to int. For
                    // "1.2.3" this gives 1*10000 + 2*100 + 3 = 10203. For "12.3.4" it gives
                    // 120304, which the final modulo turns into 20304.
                    vn += Integer.parseInt(parts[i]) * Math.pow(10,2*(parts.length-1-i));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // a parse failure keeps the value accumulated so far
        return vn % 100000;
    }

    /**
     * Derives an identifier from the Wi-Fi MAC address. The MAC is uppercased and its colons are
     * stripped, then it is hashed to 32 lowercase hex chars with MD5. An empty, null or dummyDevId
     * value yields "" instead of a hash.
     */
    public static String GetDeviceId()
    {
        String id = null;
            final String dummyDevId = "020000000000";
            WifiManager wifi = (WifiManager) mMainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            id = wifi.getConnectionInfo().getMacAddress();
            if( !TextUtils.isEmpty(id)){
                id = id.toUpperCase().replace(":","");
            }
            SDKLog("id:"+id);
            // The comparison runs after normalisation, so a colon-separated form of the same
            // address also matches dummyDevId.
            if(dummyDevId.equals(id)){
                return "";
            }
            // In both branches the method returns "", since a non-null value that TextUtils
            // reports as empty is the empty string.
            if( TextUtils.isEmpty(id))
            {
                if(id == null) {
                    return "";
                }else{
                    return id;
                }

            }
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] result = md.digest( id.getBytes("UTF-8") );
                StringBuilder sb = new StringBuilder(result.length * 2);
                for (byte b : result){
                    // Masking turns the signed byte into 0..255, and values below 16 get a leading
                    // zero so each byte is always two chars. For example, 0x0A becomes "0a" rather
                    // than "a".
                    int v = b & 0xFF;
                    if (v < 0x10) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(v));
                }
                id = sb.toString();
                SDKLog("dev:"+id);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }

        return id;
    }

    /**
     * Only logs the focus change it receives. The same instance is passed on both the request and
     * the abandon paths, which the pre-O abandonAudioFocus call needs in order to match the
     * earlier request.
     */
    private static AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener(){
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:  //获得了焦点
                    break;

            }
            SDKLog("focusChange:" + focusChange);
        }
    };

    private static AudioFocusRequest mAudioFocusRequest = null;
    private static AudioManager mAudioManager = null;
    //获取音频焦点
    public static boolean RequestAudioFocus()
    {
        // The guard checks mMainActivity, but the AudioManager below is taken from
        // UnityPlayer.currentActivity.
        if (mMainActivity == null)
            return false;

        //获取系统服务中的音频策略工具
        AudioManager am = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioFocusChange == null || am == null)
        {
            SDKLog("++获取音频焦点2");
            return false;
        }

        boolean granted = false;

        // On API 26 and later, focus is requested through an AudioFocusRequest for media playback
        // that declines delayed gain. That means a request can only be granted or refused, never
        // deferred.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder().
                            setUsage(AudioAttributes.USAGE_MEDIA) .
                                    setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()).
                            setAcceptsDelayedFocusGain(false).
                            setOnAudioFocusChangeListener(mAudioFocusChange).
                            build();

            SDKLog("----focusChange 1");

            int result = am.requestAudioFocus(mAudioFocusRequest);
            granted = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);

            SDKLog("++++++:" + granted);
        }
        else
        {
            // Older devices use the stream-based call, requesting permanent focus on the music
            // stream with the shared listener.
            int ret = am.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            granted = (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }

        SDKLog("++获取音频焦点1:" + granted);
        return granted;
    }

    //释放音频焦点
    public static boolean AbandonAudioFocus()
    {
        // Mirrors RequestAudioFocus. It returns true only when the system reports
        // AUDIOFOCUS_REQUEST_GRANTED for the abandon call.
        if (mMainActivity == null)
            return false;

        //获取系统服务中的音频策略工具
        AudioManager am = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioFocusChange == null || am == null)
        {
            SDKLog("--释放音频焦点2");
            return false;
        }

        boolean granted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder().
                            setUsage(AudioAttributes.USAGE_MEDIA) .
                                    setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()).
                            setAcceptsDelayedFocusGain(false).
                            setOnAudioFocusChangeListener(mAudioFocusChange).
                            build();

            SDKLog("----init 2");

            // The request passed here is the one built just above in this call, not the one stored
            // by RequestAudioFocus.
            int result = am.abandonAudioFocusRequest(mAudioFocusRequest);
            granted = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);

            SDKLog("-----:"+granted);
        }
        else
        {
            int ret = am.abandonAudioFocus(mAudioFocusChange);
            granted = (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }

        SDKLog("--释放音频焦点1:" + granted);
        return granted;
    }

    /**
     * Returns the targetSdkVersion declared by this package, or 0 if the package lookup fails.
     */
    public static int GetTargetSdkVer(){
        Context context = mMainActivity.getApplicationContext();
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

/**
 * 检查权限授权是否成功
 */
    public static boolean SelfPermissionGranted(String permission) {
        // Starts as true, so on devices below API 23, where permissions are granted at install
        // time, the method always reports granted.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //SDK23
            Context context = mMainActivity.getApplicationContext();
            int targetSdkVersion = GetTargetSdkVer();
            // Which check applies depends on the app's target SDK. Apps targeting 23 or higher use
            // the context check, while older targets go through PermissionChecker, which also
            // reflects app-op restrictions.
            if (targetSdkVersion >= Build.VERSION_CODES.M) { //targetSdkVersion 23
                // targetSdkVersion >= 23时才可以这样校验权限
                granted = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            } else {
                // targetSdkVersion <23时，
                // 即使授权了也返回Denied，无法弹出授权的提示框
                granted = (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
            }
        }
        return  granted;
    }
    /**
     * Returns the state at the moment of the call. When the permission is missing, it also starts
     * a request, so a later call is needed to see the outcome.
     */
    public static boolean MicEnabled()
    {
        boolean granted = SelfPermissionGranted(Manifest.permission.RECORD_AUDIO);

        if(!granted){
            // The lambda passed to PermissionMgr opens this app's system details page, where the
            // user can grant the microphone permission by hand; request code 100 identifies the
            // result.
            new PermissionMgr().requestUserPermission(mMainActivity, null, null,
                    () -> {
                        Uri packageURI = Uri.parse("package:" + mMainActivity.getApplicationInfo().packageName);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        int requestCode = 100;
                        mMainActivity.startActivityForResult(intent, requestCode);
                    },
                    new String[]{Manifest.permission.RECORD_AUDIO});

        }

        return granted;
    }


    /**
     * PushPiList is only read and cleared here. PushServiceList collects every intent started by
     * LocalNotification, so ClearAllNotifications can stop those services later.
     */
    public static List<PendingIntent> PushPiList = new ArrayList<>();
    public static List<Intent> PushServiceList = new ArrayList<>();
    /**
     * Hands the notification to GameService through intent extras instead of scheduling it
     * directly. The mode and id values are passed through unchanged.
     */
    public static void LocalNotification(int id, String notification_text, long delay_ms, int mode)
    {
        Intent intent = new Intent(mMainActivity, GameService.class);


        // The delay becomes an absolute wall-clock time. For example, delay_ms 60000 at current
        // time T is stored as T + 60000 under "delay".
        long triggerAtMillis = System.currentTimeMillis() + delay_ms;
        intent.putExtra("delay", triggerAtMillis); //millis
        intent.putExtra("notify_id",id);
        intent.putExtra("mode", mode);
        intent.putExtra("notify", notification_text);

        // Recorded before the service starts, so a clear issued during the 100 ms wait still stops
        // this intent.
        PushServiceList.add(intent);
        // The service is started from a short-lived thread after a 100 ms pause, so the caller
        // returns without waiting. Any exception from startService is only printed.
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(100);
                mMainActivity.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != Thread.currentThread()) {
                Thread.currentThread().interrupt();
            }
        });
        thread.start();
    }
    /**
     * Tears down everything this class scheduled. It cancels pending intents both in AlarmManager
     * and on the intents themselves, stops each recorded service, empties both lists, and removes
     * every notification the app has posted.
     */
    public static void ClearAllNotifications()
    {
        AlarmManager am = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i != PushPiList.size(); ++i) {
            PendingIntent pi = PushPiList.get(i);
            am.cancel(pi);
            pi.cancel();
        }

        PushPiList.clear();

        // The size is captured once; stopService does not change the list, so the loop bound stays
        // valid.
        int iSize = PushServiceList.size();
        for (int i = 0; i != iSize ; ++i) {
            Intent intent = PushServiceList.get(i);
            mMainActivity.stopService(intent);
        }
        PushServiceList.clear();

        // 取消通知栏
        NotificationManager nm = (NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
    //判断android通知是否打开
    public static boolean IsNotifyAllow(){

        // Reports the app-wide notification switch through the support library, which also handles
        // API levels older than the platform method.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mMainActivity);
        boolean isOpened = notificationManagerCompat.areNotificationsEnabled();
        return isOpened;

    }
    /**
     * Builds a settings intent suited to the API level and always launches it with request code 0.
     * Exceptions while building the intent are swallowed, so a partly filled intent may still be
     * launched.
     */
    public static void GotoNotification(){
        Activity activity = mMainActivity;
        ApplicationInfo appInfo = activity.getApplicationInfo();
        String pkg = activity.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Intent intent = new Intent();
        try {
            // From Lollipop onward the app notification settings screen is used. API 26+
            // identifies the app with the platform extras, while 21 to 25 use the "app_package"
            // and "app_uid" extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// android 5.0

                intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //android  8.0
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
                }else {
                    intent.putExtra("app_package", pkg);
                    intent.putExtra("app_uid", uid);
                }
            } else if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.fromParts("package", mMainActivity.getPackageName(), null));
            } else {
                intent.setAction(android.provider.Settings.ACTION_SETTINGS);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        activity.startActivityForResult(intent,0);
    }
    /**
     * Uses the single-duration vibrate call, so the pattern is one pulse of the given length.
     */
    public static void PlayVibrate(long milliseconds){
        Vibrator vibrator = (Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
    public static int[]  GetCutoutRect(){
        return AndroidCutoutRect.GetRectArea(mMainActivity);
    }

    /**
     * Logs at error level under a fixed tag, so these lines survive log-level filtering.
     */
    public static void SDKLog(String msg){
        Log.e("----sdkLog","SDKLog: "+msg);
    }

    /**
     * Runs a chain of emulator heuristics, and the first match sets a nonzero code. The codes only
     * record which check matched; the caller gets a boolean. An exception from any check is caught
     * and the code reached so far decides the result.
     */
    public static boolean GetIsEumlator(){
        if (mMainActivity == null)
            return false;

        Context context = mMainActivity.getApplicationContext();
        Integer result = 0;

        try {
            if (Build.FINGERPRINT.toLowerCase().contains("generic")) {
                result = 1;
            } else if (Build.FINGERPRINT.toLowerCase().contains("vbox")) {
                result = 2;
            } else if (Build.FINGERPRINT.toLowerCase().contains("test-keys")) {
                result = 3;
            } else if (Build.MODEL.contains("google_sdk")) {
                result = 4;
            } else if (Build.MODEL.toLowerCase().contains("emulator")) {
                result = 5;
            } else if (Build.SERIAL.equalsIgnoreCase("unknown")) {
                result = 6;
            } else if (Build.SERIAL.equalsIgnoreCase("android")) {
                result = 7;
            } else if (Build.HARDWARE.toLowerCase().contains("goldfish")) {
                result = 8;
            } else if (Build.MODEL.contains("Android SDK built for x86")) {
                result = 9;
            } else if (Build.MANUFACTURER.toLowerCase().contains("genymotion")) {
                result = 10;
            } else if ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT)) {
                result = 11;
            } else if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")) {
                result = 12;
            } else {
                // Reached only when no Build-field or operator check matched. It reads
                // /proc/cpuinfo through a cat process, joins the lines without separators and
                // lowercases the text.
                if (0 == result) {
                    String cpuInfo = "";
                    try {
                        String cmd[] = {"/system/bin/cat", "/proc/cpuinfo"};        //查看CPU信息
                        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
                        Process process = processBuilder.start();
                        StringBuffer sb = new StringBuffer();
                        String readLine = "";
                        try (BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"))) {
                            while ((readLine = responseReader.readLine()) != null) {
                                sb.append(readLine);
                            }
                        } finally {
                            process.destroy();
                        }
                        cpuInfo = sb.toString().toLowerCase();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // A cpuinfo string mentioning an x86 vendor marks the device as an emulator.
                    // If reading failed, cpuInfo stays "" and this check cannot match.
                    if (cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
                        result = 13;
                    }

                    // Any one of the listed paths existing is enough. Later matches in the loop
                    // overwrite the same code 14.
                    if (0 == result) {
                        String[] qemu = {"/system/lib/libc_malloc_debug_qemu.s", "/sys/qemu_trace", "/system/bin/qemu-props"};
                        for (int i = 0; i < qemu.length; i++) {
                            if (new File(qemu[i]).exists()) {
                                result = 14;
                            }
                        }
                    }


                if (0 == result
                        && Build.MANUFACTURER.toLowerCase().contains("netease")) {
                    result = 15;
                }

                // Bluetooth    Non-emulators generally have Bluetooth devices.
                if (0 == result) {
                    BluetoothAdapter adapter = BluetoothAdapter
                            .getDefaultAdapter();
                    if (adapter == null
                            || TextUtils.isEmpty(adapter.getName())) {
                        result = 16;
                    }
                }
            }
        }} catch (Exception e) {
                e.printStackTrace();
            }
            if (0 != result)
                return true;
            return false;
        }
    /**
     * Compares the uppercased manufacturer with the argument exactly, so the argument must itself
     * be uppercase; for example, "samsung" never matches.
     */
    public static boolean IsManuFacturer(String manuFacturerName)
    {
        if (Build.MANUFACTURER.toUpperCase().equals(manuFacturerName))
            return true;

        return false;
    }
    /**
     * Only isDefaultModel affects behaviour: when it is false, the SDK user center opens. Every
     * other parameter is ignored apart from the log line.
     */
    public static void ShowIm(String avatar,String nickname, String SchoolNo, String user_Token,String qqNumber,String wechat,String language,boolean isDefaultModel){
        SDKLog("ShowIm");

        if(!isDefaultModel)
            QuickGameManager.getInstance().enterUserCenter(mMainActivity);
    }
    /**
     * Downloads fileName from downloadUrl into the external cache directory, showing a horizontal
     * progress dialog, and then launches the package installer on the file.
     */
    public static void DownloadAndInstall(String fileName,String downloadUrl){
        // The dialog is built on the handler's thread, because Android views must be created and
        // changed on the UI thread.
        mMainActivity.mHandler.post(() -> {
            final ProgressDialog progressbar = new ProgressDialog(mMainActivity);
            progressbar.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressbar.setTitle("正在下載");
            progressbar.setMessage("請稍後。。。");
            //进度条样式，HORIZONTAL为水平条形进度条，SPINNER转盘样式的进度条
            progressbar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            //是否让用户能取消进度条
            progressbar.setCanceledOnTouchOutside(false);
            //屏蔽返回键
            progressbar.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            });

            // The path is resolved here on the UI thread so the worker thread only works with a
            // plain string. It throws if external cache storage is unavailable.
            final String dirPath = mMainActivity.getExternalCacheDir().getPath();

            new Thread() {
                @Override
                public void run() {
                    super.run();

                    long totalSize;

                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(downloadUrl);
                    HttpResponse response;
                    try {
                        response = client.execute(get);

                        HttpEntity entity = response.getEntity();
                        InputStream in = entity.getContent();
                        // getContentLength returns -1 when the server sends no length, and that
                        // value is then used as the dialog maximum.
                        totalSize = entity.getContentLength();

                        // Size, reset and show are posted together, so the dialog only appears
                        // once the response headers have arrived.
                        mMainActivity.mHandler.post(() -> {
                            //在父线程中初始化数据
                            progressbar.setMax((int) totalSize);
                            progressbar.setProgress(0);
                            progressbar.show();
                        });

                        FileOutputStream fos = null;

                        if (null != in) {

                            File dir = new File(dirPath);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            String apkPath = dirPath + "/" + fileName;
                            Log.i("APK Update", apkPath);
                            File apkFile = new File(apkPath);
                            apkFile.setExecutable(true,false);
                            apkFile.setReadable(true,false);
                            apkFile.setWritable(true,false);
                            fos = new FileOutputStream(apkFile);

                            // Every 64-byte chunk posts its own progress update, so the bar tracks
                            // the running byte count in cur.
                            byte[] buf = new byte[64];
                            int len = -1;
                            long cur = 0;
                            while ((len = in.read(buf)) != -1) {

                                fos.write(buf, 0, len);
                                cur += len;
                                int progress = (int) cur;
                                mMainActivity.mHandler.post(() -> {
                                    //来更新进度
                                    progressbar.setProgress(progress);
                                });
                            }

                        }

                        fos.flush();
                        if (fos != null) {
                            fos.close();
                        }

                        // Runs only after the stream has been fully copied and closed. The dialog
                        // is dismissed first, then the installer is opened through a file URI with
                        // the APK MIME type.
                        mMainActivity.mHandler.post(() -> {
                            //安装APK
                            progressbar.cancel();

                            Intent installIntent = new Intent("android.intent.action.VIEW");
                            installIntent.setDataAndType(Uri.fromFile(new File(dirPath + "/" + fileName)), "application/vnd.android.package-archive");
                            mMainActivity.startActivity(installIntent);

                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, whether from the network, the file or a null stream,
                        // dismisses the dialog without starting an install. The error is only
                        // printed.
                        mMainActivity.mHandler.post(progressbar::cancel);
                    }
                }
            }.start();
        });
    }

    /**
     * Looks at the first '|'-separated field of the SDK country string. "CN|…" maps to 1, "TW|…"
     * maps to 2 and anything else to 0; a string without '|' is compared as a whole.
     */
    public static int GetRegionCodeImpl(){
        String countryInfo = QuickGameManager.getInstance().getCountryInfo();

        // The pipe is escaped because split treats its argument as a regular expression, in which
        // a bare | means alternation.
        String [] strings = countryInfo.split("\\|");

        if("CN".equals(strings[0])){
            return  1;
        }
        if("TW".equals(strings[0])){
            return  2;
        }
        return 0;
    }
    /**
     * Opens the store listing for a fixed package id through the market: scheme. If no app handles
     * that scheme, the exception message is logged and nothing else happens.
     */
    public static void ShowStoreReview(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.fkysr.gptw"));
            mMainActivity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            SDKLog(anfe.getMessage());
        }
    }

    /**
     * Sends one analytics event whose parameter map holds a single entry, AFEventArg mapped to the
     * given int. AFTrackEventString below does the same with a string value.
     */
    public static void AFTrackEventInteger(String AFEventName,String AFEventArg,int value){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFEventArg, value);
        AppsFlyerLib.getInstance().trackEvent(mMainActivity.getApplicationContext(), AFEventName, eventValue);
        SDKLog("AFTrackEvent:" +AFEventName+" "+ AFEventName+" args:"+value);
    }
    public static void AFTrackEventString(String AFEventName,String AFEventArg,String value){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFEventArg, value);
        AppsFlyerLib.getInstance().trackEvent(mMainActivity.getApplicationContext(), AFEventName, eventValue);
        SDKLog("AFTrackEvent:" +AFEventName+" "+ AFEventName+" args:"+value);
    }


    /**
     * Reports a purchase under the fixed event name "af_purchase". Each argument goes in under the
     * key of the same name, so the keys must keep these exact spellings.
     */
    public static void AFTrackEventPay(float af_revenue,float af_price,int af_quantity,String af_currency,String af_order_id,String af_content_type,int af_content_id){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", af_revenue);
        eventValue.put("af_price", af_price);
        eventValue.put("af_quantity", af_quantity);
        eventValue.put("af_currency", af_currency);
        eventValue.put("af_order_id",af_order_id);
        eventValue.put("af_content_type", af_content_type);
        eventValue.put("af_content_id", af_content_id);
        AppsFlyerLib.getInstance().trackEvent(mMainActivity.getApplicationContext(), "af_purchase", eventValue);
        SDKLog(String.format("AFTrackEventPay revenue:%s price:%s quantity:%s currency:%s order_id:%s content_type:%s content_id:%s",af_revenue,af_price,af_quantity,af_currency,af_order_id,af_content_type,af_content_id));
    }

    /**
     * Always returns "0"; nothing is read at runtime.
     */
    public  static String GetAdChannelID(){
        return "0";
    }

    /**
     * 获取一个文件的md5值(可处理大文件)
     * @return md5 value, or null when the file can't be read
     */
    public static String GetMD5(String path) {
        // The file is streamed through the digest in 8192-byte blocks, so memory use stays flat
        // for large files.
        BigInteger bi = null;
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            File f = new File(path);
            try (FileInputStream fis = new FileInputStream(f)) {
                while ((len = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
            }
            byte[] b = md.digest();
            bi = new BigInteger(1, b);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // BigInteger(1, b) treats the digest as unsigned, and %032x pads it back to 32 hex digits.
        // A digest starting with a zero byte keeps its leading "00" instead of losing it.
        return bi == null ? null : String.format("%032x", bi);
    }
}
