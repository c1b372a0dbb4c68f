/*
 * Acts as the process-wide entry point of a game SDK that the host game drives through a single
 * shared instance. init records the host activity, product id and callback, works out the channel
 * id from assets or external storage, reads manifest flags and requests permissions. Either
 * permission outcome runs startInit, whose InitTask thread fetches the product configuration
 * (retrying once through a backup domain) and reports through sdkCallback.onInitFinished on the UI
 * thread. Login, payment, float-ball and logout calls need the productInfo that InitTask fills,
 * and mostly hand off to SDK activities or QuickGameSdkService through intents, while the login
 * session lives in GameSessionManager. Analytics and help-center calls forward to Adjust,
 * TalkingData, Facebook, UserTracker and HelpshiftManager.
 */
package com.torrora.android.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.helpshift.support.Support;
import com.onestore.iap.api.PurchaseClient;
import com.torrora.android.sdk.activity.AccountRecoverActivity;
import com.torrora.android.sdk.activity.FacebookShareActivity;
import com.torrora.android.sdk.activity.GooglePlayActivity;
import com.torrora.android.sdk.activity.HWAccountCenterActivity;
import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.activity.HWPayWayActivity;
import com.torrora.android.sdk.activity.OnestorePayActivity;
import com.torrora.android.sdk.activity.RedeemCode;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.bean.WalletInfo;
import com.torrora.android.sdk.billing.GooglePlayHelper;
import com.torrora.android.sdk.connect.QGConnectManager;
import com.torrora.android.sdk.helpshift.HelpshiftManager;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.model.ProductConfig;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.model.RoleSubmitter;
import com.torrora.android.sdk.model.ServerConfig;
import com.torrora.android.sdk.permission.PermissionListener;
import com.torrora.android.sdk.permission.PermissionRequester;
import com.torrora.android.sdk.resource.string.StringRes;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QGConnectionService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceHolder;
import com.torrora.android.sdk.utils.DeviceUtils;
import com.torrora.android.sdk.utils.ManifestReader;
import com.torrora.android.sdk.utils.log.QGLog;
import com.torrora.android.sdk.wallet.WalletPayment;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.thirdparty.analytics.core.UserTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PermissionListener so that PermissionRequester can read the host activity through
 * getActivityObject and resume initialization through onPermissionGranted or onPermissionDenied.
 */
public class QuickGameSDKImpl implements PermissionListener {

    private static final String TAG = "QuickGame";

    /**
     * Set in init and used for both init and login results; InitTask and handleLoginResult call it
     * without a null check, so init expects a non-null callback.
     */
    private QuickGameManager.SDKCallback sdkCallback;
    /**
     * Replaced on every pay call and read later by the payment failure path and by
     * onActivityResult, so it always belongs to the most recent payment.
     */
    private QuickGameManager.QGPaymentCallback paymentCallback;
    /**
     * Overwritten by most entry points, so it tracks the latest caller; InitTask,
     * handleLoginResult, submitRoleInfo and getResourceId all rely on it.
     */
    private Activity activity;
    /**
     * Stays null until InitTask gets a product configuration; login, pay, logout and the account
     * center treat null as "not initialized" and stop early.
     */
    private ProductConfig productInfo;
    private QuickGameManager.QGUserBindCallback bindCallback;
    /**
     * Sent as the "autologin" extra by login and loginOrAutoRegister; autoRegisterAndLogin and
     * loginWithoutAutoLogin ignore it and use fixed values.
     */
    private boolean autoLogin = true;
    /**
     * Changed only by openFloatView and closeFloatView; enableFloatView and disableFloatView
     * neither read nor change it.
     */
    private boolean floatViewClosed = false; //控制悬浮球是否被关闭的标志位，不代表悬浮球是否显示
    /**
     * Chooses, in showFloatPermissionDialog, between the three-button dialog (true) and a plain
     * toast (false).
     */
    public boolean needPermissionDialog = false;
    /**
     * Set by enableFloatView the first time it prompts for the overlay permission, whether that
     * prompt is a dialog or a toast; nothing in this class clears it, so the singleton prompts at
     * most once per process.
     */
    public boolean toastShown = false;
    /**
     * True only when the manifest value "noFloatViewBinding" equals 1; it then stops
     * enableFloatView from prompting when the overlay permission is missing.
     */
    public boolean noFloatViewBinding = false;
    /**
     * Read from the manifest boolean "KoreaVersion" in readConfig.
     */
    public boolean isKoreaVersion = false;
    /**
     * Set in readConfig by matching a fixed host against the first access URL.
     */
    public boolean isGiga = false;
    /**
     * Static, so its value is shared by every reader in the process; readConfig sets it from the
     * first access URL.
     */
    public static boolean isForSevenSenses = false;
    public static boolean isFuLeYou = false;

    /**
     * Filled only after a successful product fetch in InitTask; until then getLocaleKey starts
     * with an empty country part.
     */
    private static String CountryInfo = "";
    /**
     * Copied from manifest meta-data in readConfig and kept static, so code that does not hold the
     * singleton can read it.
     */
    public static String OneStorePublicKey = "";
    public static String OnestoreAppId = "";

    /**
     * Resolved once in initChannel; it becomes "default" when no source holds a usable value.
     */
    private static String channelId = "";
    /**
     * Static copy of the product id passed to init and returned by getProductId.
     */
    private static String productId = "";//产品id

    // facebook
    public static JSONObject facebookUserJson;
    /**
     * When it equals 1, each InitTask outcome opens RedeemCode with type "NOTICE" after the init
     * callback; no code in this class assigns it.
     */
    public static int showNotice = 0;
    public static String noticeContent;
    public static String agreementContent;
    /**
     * True whenever the manifest value differs from "unknown" (compared ignoring case), including
     * an empty string.
     */
    public static boolean isUseSharePath = false;//是否配置了useSharePath

    /**
     * PermissionRequester uses this to reach the activity it needs for permission calls; it
     * returns null if init has not yet run.
     */
    @Override
    public Object getActivityObject() {
        return getActivity();
    }

    /**
     * Class loading creates the instance once, on the first getInstance call, with no explicit
     * locking.
     */
    private static class InstanceHolder {
        private static QuickGameSDKImpl instance = new QuickGameSDKImpl();
    }

    public static QuickGameSDKImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The activity field is assigned before readConfig because readConfig reads the KoreaVersion
     * flag through it, not through its argument. The session is cleared so a repeated init always
     * requires a fresh login. Initialization does not finish here: it continues from the
     * permission result.
     */
    public void init(Activity activity, String productId, QuickGameManager.SDKCallback callback) {
        Log.d(TAG, "QuickGameSDKImpl init");
        this.activity = activity;
        QuickGameSDKImpl.productId = productId;
        this.sdkCallback = callback;
        DeviceUtils.init(activity);
        initChannel(activity);
        GameSessionManager.getInstance().setLoginSession(null);
        readConfig(activity);
        Log.d(TAG, "ANDROID SYSTEM VERSION : " + Build.VERSION.SDK_INT);
        Log.d(TAG, "请求权限中...");
        // Uses request code 1 for three permissions. Granted and denied both lead to startInit, so
        // a denial never blocks initialization.
        PermissionRequester.requestPermissions(this, 1,
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.READ_PHONE_STATE");
    }

    public void setNeedPermissionDialog(boolean need){
        this.needPermissionDialog = need;
    }

    public boolean isNoFloatViewBinding() {
        return noFloatViewBinding;
    }

    public void readConfig(Context context) {
        String useSharePath = ManifestReader.getMetaString(context, "useSharePath");
        Log.d(TAG, "useSharePath=" + useSharePath);
        // The string "unknown" is treated as "not configured"; any other value turns the flag on.
        if (useSharePath.equalsIgnoreCase("unknown")){
            isUseSharePath = false;
        } else {
            isUseSharePath = true;
        }
        // Only an exact 1 enables it; for example 0 or 2 both leave it false.
        int noFloat = ManifestReader.getMetaInt(context, "noFloatViewBinding");
        Log.d(TAG, "noFloat=" + noFloat);
        if (noFloat == 1) {
            noFloatViewBinding = true;
        } else {
            noFloatViewBinding = false;
        }

        isKoreaVersion = ManifestReader.getMetaBoolean(activity, "KoreaVersion");
        Log.d(TAG, "isKoreaVersion :" + isKoreaVersion);

        // These three flags look only at accessUrls[0] as it stands when readConfig runs; InitTask
        // may later move a backup domain into that slot, and the flags are not recomputed then.
        if((QGConnectManager.accessUrls[0]).contains("7senses")){
            Log.d(TAG, "isForSevenSenses is true");
            isForSevenSenses = true;
        }else{
            isForSevenSenses= false;
        }

        if((QGConnectManager.accessUrls[0]).contains("http://47.244.142.228")){
            Log.d(TAG, "is FuLeYou");
            isFuLeYou = true;
        }else{
            isFuLeYou= false;
        }

        if((QGConnectManager.accessUrls[0]).contains("http://tkd-qsdk.gigagames.co.th")){
            Log.d(TAG, "is GIGA");
            isGiga = true;
        }else{
            isGiga= false;
        }
        // Plain copies of manifest strings, kept static for the OneStore payment flow.
        OneStorePublicKey = ManifestReader.getMetaString(context, "OneStorePublicKey");
        OnestoreAppId = ManifestReader.getMetaString(context, "OnestoreAppId");
    }

    /**
     * Below API 23 the overlay permission is granted at install time, so the method returns true;
     * from API 23 on the answer comes from Settings.canDrawOverlays.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean canDrawOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "FloatView Permission : " + Settings.canDrawOverlays(context));
            if (!Settings.canDrawOverlays(context)) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void showFloatPermissionDialog(final Activity activity) {
        // The positive button only closes the dialog. The neutral button stores a "neverShow"
        // preference that enableFloatView checks before it prompts again. The negative button
        // opens the system overlay settings.
        if (needPermissionDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(StringRes.floatPermissionTitle));
            builder.setMessage(activity.getString(StringRes.floatPermissionMessage));
            builder.setPositiveButton(activity.getString(StringRes.floatPermissionCancel), null);
            builder.setNeutralButton(activity.getString(StringRes.floatPermissionNeverShow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp = activity.getSharedPreferences("neverShow", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("neverShow", true);
                    // commit writes synchronously, so the flag is already on disk when
                    // enableFloatView next reads it.
                    editor.commit();
                }
            });
            builder.setNegativeButton(activity.getString(StringRes.floatPermissionSettings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The "package:" URI opens the overlay settings page of this app rather than
                    // the general list.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                }
            });
            builder.create();
            builder.show();
        } else {
            Log.d(TAG, "hw_open_floating_window_permission");
            Toast.makeText(activity, StringRes.openFloatingWindowPermission, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Without network it shows the failure dialog, whose dismissal reports onInitFinished(false);
     * there is no retry here. With network the product fetch runs on a new thread, and the
     * Facebook activated-app event is logged right away, before that fetch completes.
     */
    public void startInit() {
        if (ManifestReader.isNetworkAvailable(activity)) {
            Log.d("quickgame", "begin init");
            new Thread(new InitTask(activity)).start();
            //facebook激活
            AppEventsLogger.newLogger(activity).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        } else {
            showInitFailedDialog(activity);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        Log.d(TAG, "请求权限完成，开始初始化");
        startInit();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        Log.d(TAG, "请求权限被拒绝，开始初始化");
        startInit();
    }


    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Without an activity or productInfo it reports state code 3. With a session that already
     * holds user data it reports code 1 at once with that user. Otherwise it applies the version
     * gate and opens the login screen. Example: server version 12, installed version 10, force
     * update set → the update screen opens and login stops; force update unset → the normal login
     * screen opens.
     */
    public void login(Activity activity) {
        this.activity = activity;
        if (activity == null || productInfo == null) {
            if (sdkCallback != null) {
                QGUserHolder state = new QGUserHolder();
                state.setStateCode(3);
                state.setMsg("activity or callback is null");
                sdkCallback.onLoginFinished(null, state);
            }
            return;
        }

        LoginSession loginSession = GameSessionManager.getInstance().getLoginSession();
        if (loginSession == null || loginSession.getUserData() == null) {
            ServerConfig serverConfig = productInfo.getServerConfig();
            if (serverConfig != null && serverConfig.getVersionCode() > ManifestReader.getVersionCode(activity)) {
                if (serverConfig.isForceUpdate()) { //强制更新
                    Intent intent = new Intent(activity, HWLoginActivity.class);
                    intent.setAction("com.torrora.android.sdk.download_update");
                    activity.startActivity(intent);
                    return;
                }
            }
            Intent intent = new Intent(activity, HWLoginActivity.class);
            // Follows the autoLogin flag, so setAutoLogin(false) before calling makes the login
            // screen skip automatic sign-in.
            intent.putExtra("autologin", isAutoLogin());
            intent.setAction("com.torrora.android.sdk.ACTION_LOGIN");
            activity.startActivity(intent);
        } else {
            if (sdkCallback != null) {
                QGUserHolder state = new QGUserHolder();
                state.setStateCode(1);
                state.setMsg("");
                // UserTracker gets the uid and name before the game callback runs, so tracking is
                // tagged with the user when the game reacts.
                UserTracker.getInstance().setUserInfo(GameSessionManager.getInstance().getLoginSession().getUserData().getUid(), GameSessionManager.getInstance().getLoginSession().getUserData().getUserName());
                QGUserData userData = GameSessionManager.getInstance().getLoginSession().getUserData();
                sdkCallback.onLoginFinished(userData, state);
            }
        }
    }

    /**
     * Unlike login, it ignores any existing session and always opens the login screen after the
     * same update gate, with autologin forced to false.
     */
    public void loginWithoutAutoLogin(Activity activity) {
        this.activity = activity;
        if (activity == null || productInfo == null) {
            if (sdkCallback != null) {
                QGUserHolder state = new QGUserHolder();
                state.setStateCode(3);
                state.setMsg("activity or callback is null");
                sdkCallback.onLoginFinished(null, state);
            }
            return;
        }
        ServerConfig serverConfig = productInfo.getServerConfig();
        if (serverConfig != null && serverConfig.getVersionCode() > ManifestReader.getVersionCode(activity)) {
            if (serverConfig.isForceUpdate()) { //强制更新
                Intent intent = new Intent(activity, HWLoginActivity.class);
                intent.setAction("com.torrora.android.sdk.download_update");
                activity.startActivity(intent);
                return;
            }
        }
        Intent intent = new Intent(activity, HWLoginActivity.class);
        intent.putExtra("autologin", false);
        intent.setAction("com.torrora.android.sdk.ACTION_LOGIN");
        activity.startActivity(intent);
    }

    /**
     * The no-session branch skips the version gate and goes straight to the auto-register action.
     * An existing session delegates to login, which then reports code 1.
     */
    public void loginOrAutoRegister(Activity activity) {
        this.activity = activity;
        if (activity == null || productInfo == null) {
            if (sdkCallback != null) {
                QGUserHolder state = new QGUserHolder();
                state.setStateCode(3);
                state.setMsg("activity or callback is null");
                sdkCallback.onLoginFinished(null, state);
            }
            return;
        }
        LoginSession loginSession = GameSessionManager.getInstance().getLoginSession();
        if (loginSession == null || loginSession.getUserData() == null) {
            Log.d("quickgame", "auto register and login");
            Intent intent = new Intent(activity, HWLoginActivity.class);
            intent.putExtra("autologin", isAutoLogin());
            intent.setAction("com.torrora.android.sdk.ACTION_AUTO_REGISTER_AND_LOGIN");
            activity.startActivity(intent);
        } else {
            Log.d("quickgame", "normal login");
            login(activity);
        }
    }

    /**
     * With no session it applies the update gate and then starts auto-registration with "noView"
     * and "autologin" both true, whatever autoLogin holds; with a session it reports code 1 at
     * once.
     */
    public void autoRegisterAndLogin(Activity activity, boolean isAutoRegister) {
        this.activity = activity;
        if (activity == null || productInfo == null) {
            if (sdkCallback != null) {
                QGUserHolder state = new QGUserHolder();
                state.setStateCode(3);
                state.setMsg("activity or callback is null");
                sdkCallback.onLoginFinished(null, state);
            }
            return;
        }

        LoginSession loginSession = GameSessionManager.getInstance().getLoginSession();
        if (loginSession == null || loginSession.getUserData() == null) {
            ServerConfig serverConfig = productInfo.getServerConfig();
            if (serverConfig != null && serverConfig.getVersionCode() > ManifestReader.getVersionCode(activity)) {
                if (serverConfig.isForceUpdate()) { //强制更新
                    Intent intent = new Intent(activity, HWLoginActivity.class);
                    intent.setAction("com.torrora.android.sdk.download_update");
                    activity.startActivity(intent);
                    return;
                }
            }
            Log.d("quickgame", "auto register and login");
            Intent intent = new Intent(activity, HWLoginActivity.class);
            intent.putExtra("noView", true);
            intent.putExtra("autologin", true);

            intent.setAction("com.torrora.android.sdk.ACTION_AUTO_REGISTER_AND_LOGIN");
            activity.startActivity(intent);
            return;
        } else {
            if (sdkCallback != null) {
                QGUserHolder state = new QGUserHolder();
                state.setStateCode(1);
                state.setMsg("");
                UserTracker.getInstance().setUserInfo(GameSessionManager.getInstance().getLoginSession().getUserData().getUid(), GameSessionManager.getInstance().getLoginSession().getUserData().getUserName());
                QGUserData userData = GameSessionManager.getInstance().getLoginSession().getUserData();
                sdkCallback.onLoginFinished(userData, state);
            }
        }
    }

    public void startSdkService(Activity activity) {
        // Delegates to SdkServiceHolder with the caller's activity; the activity field is not
        // updated here.
        SdkServiceHolder.getInstance().start(activity);
    }

    public void setBindCallback(QuickGameManager.QGUserBindCallback callback) {
        // Only stored here; getBindCallback hands it out, and no method of this class invokes it.
        this.bindCallback = callback;
    }

    public QuickGameManager.QGUserBindCallback getBindCallback() {
        return this.bindCallback;
    }

    /**
     * Takes the state from the login screen and decides what the game receives. A session counts
     * as valid only with a non-empty token and user data. Tips are shown first. A deleted
     * non-guest account turns into a code-3 failure plus the recovery screen, and the method
     * returns before the Facebook sync. An invalid session is cleared and the state is passed
     * through unchanged.
     */
    public void handleLoginResult(QGUserHolder state) {
        Log.d(TAG, "onLoginFinished");
        LoginSession loginSession = GameSessionManager.getInstance().getLoginSession();
        if (loginSession != null && !TextUtils.isEmpty(loginSession.getToken()) && loginSession.getUserData() != null) {
            if (loginSession.getTips() != null) {
                Log.d(TAG, "get tips = " + loginSession.getTips());
                // The dialog uses the stored activity and opens before the game callback runs.
                showTipDialog(activity, loginSession.getTips());
            }
            //处理注销恢复流程
            if (loginSession.getUserData() != null) {
                Log.d(TAG, "IsTrash = " + loginSession.getUserData().getIsTrash());
                // Guest accounts with isTrash 1 still log in normally; only non-guest accounts
                // take the recovery path. The state code is overwritten to 3, but its message is
                // kept.
                if (loginSession.getUserData().getIsTrash() == 1 && !loginSession.getUserData().isGuest()) {
                    state.setStateCode(3);
                    sdkCallback.onLoginFinished(null, state);
                    Log.d(TAG, "注销恢复流程");
                    Intent intent = new Intent(activity, AccountRecoverActivity.class);
                    activity.startActivity(intent);
                    return;
                }
            }

            UserTracker.getInstance().setUserInfo(GameSessionManager.getInstance().getLoginSession().getUserData().getUid(), GameSessionManager.getInstance().getLoginSession().getUserData().getUserName());
            QGUserData userData = GameSessionManager.getInstance().getLoginSession().getUserData();
            sdkCallback.onLoginFinished(userData, state);
        } else {
            Log.d(TAG, "onLoginFinished null.");
            // Clearing the session makes getUserData and getUserBindInfo return null from now on.
            GameSessionManager.getInstance().setLoginSession(null);
            sdkCallback.onLoginFinished(null, state);
        }

        //如果已经绑定了FB, 同步用户信息
        if(getUserBindInfo() != null && getUserBindInfo().isBindFacebook()){
            // getUserBindInfo is null without a logged-in user, so a failed login never gets here.
            // The fetch itself also returns early when Facebook holds no current access token.
            requestFacebookUserInfo();
        }

    }

    /**
     * Requires a logged-in session with a token and non-empty server and role ids; if any is
     * missing it logs and returns without telling the caller. The ids travel as the "serverInfo"
     * and "roleInfo" extras.
     */
    public void facebookShare(Activity activity, String serverId, String roleId) {
        LoginSession loginSession = GameSessionManager.getInstance().getLoginSession();
        if (loginSession == null || TextUtils.isEmpty(loginSession.getToken()) || loginSession.getUserData() == null) {
            Log.e(TAG, "call facebookShare. userInfo null");
            return;
        }

        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            Log.e(TAG, "call facebookShare. serverId or roleId is null");
            return;
        }

        Log.d(TAG, "begin facebookShare.");
        Intent intent = new Intent(activity, FacebookShareActivity.class);
        intent.putExtra("serverInfo", serverId);
        intent.putExtra("roleInfo", roleId);
        activity.startActivity(intent);
    }

    public void openUserCenter(Activity activity) {
        // Stores the activity before the gate, so even a rejected call updates the shared activity
        // reference.
        this.activity = activity;
        if (activity == null || productInfo == null) {
            Log.e(TAG, "用户中心调用失败: 初始化失败或参数为空");
            return;
        }

        activity.startActivity(new Intent(activity, HWAccountCenterActivity.class));
    }

    public void openCustomerService(Activity activity) {
        this.activity = activity;
        if (activity == null || productInfo == null) {
            Log.e(TAG, "在线客服调用失败: 初始化失败或参数为空");
            return;
        }

        if (productInfo.getCustomerServiceConfig() != null && productInfo.getCustomerServiceConfig().isEnabled()) {
            return;
        }
        Log.e(TAG, "在线客服调用失败: 功能未启用");
    }

    /**
     * 新的支付入口
     */
    public void pay(final Activity activity, final QGOrderInfo orderInfo, final QGRoleInfo roleInfo, final QuickGameManager.QGPaymentCallback callback) {
        // The callback is stored before validation because the worker thread's failure path reads
        // it back through getPaymentCallback; a later pay call replaces it.
        this.activity = activity;
        this.paymentCallback = callback;

        // A missing order or role fails with empty order ids. A missing activity or productInfo
        // fails with the order's ids, and its extras params are passed in the message position.
        if (orderInfo == null || roleInfo == null) {
            if (callback != null) {
                callback.onPayFailed("", "", "order or role is null");
            }
            Log.e(TAG, "orderInfo is null");
            return;
        }

        if (activity == null || productInfo == null) {
            if (callback != null) {
                callback.onPayFailed(orderInfo.getProductOrderId(), orderInfo.getQkOrderNo(), orderInfo.getExtrasParams());
            }
            Log.e(TAG, "conetxt is null");
            return;
        }

        QGLog.d(TAG, "start new payment flow.");

        // requestPayment runs off the UI thread. Both outcomes are posted back with runOnUiThread,
        // because starting activities and calling the game must happen there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sResult = ProductConfig.requestPayment(activity, orderInfo, roleInfo, productInfo);
                if (sResult) {
                    QGLog.d(TAG, "get new payment success.");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The pay-way code picks the flow: "2" for Google Play or the wallet,
                            // "7" for OneStore, and "3", "4" or "8" for the HWPayWayActivity
                            // chooser. The codes differ, so at most one branch runs. Any other
                            // value starts nothing and sends no callback.
                            String defaultPayway = productInfo.getPayWay();
                            QGLog.d(TAG, "payWay = " + defaultPayway);
                            if ("2".equals(defaultPayway)){
                                payWithGoogleOrWallet(activity, orderInfo, roleInfo);
                            }
                            if ("7".equals(defaultPayway)) {
                                payWithOneStore(activity, orderInfo, roleInfo);
                            }
                            if ("3".equals(defaultPayway) || "4".equals(defaultPayway) || "8".equals(defaultPayway)){
                                Intent intent = new Intent(activity, HWPayWayActivity.class);
                                intent.putExtra("orderInfo", orderInfo);
                                intent.putExtra("roleInfo", roleInfo);
                                intent.putExtra("payWay", productInfo.getPayWay());
                                intent.putExtra("payFast", productInfo.getPayFast());
                                activity.startActivity(intent);
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // ProductConfig.paymentError is the static message left by the failed
                            // request and is passed to the game as the failure reason.
                            Log.d(TAG, "get payment error:" + ProductConfig.paymentError);
                            if (getInstance().getPaymentCallback() != null) {
                                getInstance().getPaymentCallback().onPayFailed(orderInfo.getProductOrderId(), orderInfo.getQkOrderNo(), ProductConfig.paymentError);
                            }
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * 调起Google支付或小钱包
     */
    public void payWithGoogleOrWallet(final Activity activity, final QGOrderInfo orderInfo, final QGRoleInfo roleInfo){
        // The wallet configuration comes from the product config that InitTask stored in
        // GameSessionManager. If it is present the wallet flow replaces GooglePlayActivity.
        final WalletInfo walletInfo = GameSessionManager.getInstance().getProductConfig().getWalletInfo();

        if(walletInfo == null){
            Intent intent = new Intent(activity, GooglePlayActivity.class);
            intent.putExtra("orderInfo", orderInfo);
            intent.putExtra("roleInfo", roleInfo);
            activity.startActivity(intent);
        }else{
            Log.d(TAG, "启动小钱包");
            WalletPayment.startPayment(activity, walletInfo, orderInfo, roleInfo);
        }

    }

    public void payWithOneStore(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo){
        // Passes the order and role under the same extra keys that the Google Play path uses.
        Intent intent = new Intent(activity, OnestorePayActivity.class);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("roleInfo", roleInfo);
        activity.startActivity(intent);
    }


    public void launchOneStoreUpdate(Activity activity){
        // Hands over to the OneStore client's flow for updating or installing the store app.
        PurchaseClient.launchUpdateOrInstallFlow(activity);
    }

    public void enableFloatView(Activity activity) {
        // With the overlay permission the service is asked to show the float ball. Without it,
        // noFloatViewBinding suppresses any prompt. Otherwise the prompt appears once, unless the
        // user chose "never show". floatViewClosed is not checked here.
        if (canDrawOverlay(activity)) {
            Log.d(TAG, "isObtainFloatViewPermission is true");
            Intent intent = new Intent(activity, QuickGameSdkService.class);
            intent.setAction("com.torrora.android.ACTION_ENABLE_FLOATVIEW");
            activity.startService(intent);
        } else if (noFloatViewBinding) {
            Log.d(TAG, "noFloatViewBinding is true");
        } else {
            Log.d(TAG, "isObtainFloatViewPermission is false");
            Log.d(TAG, "isShowedToast=" + toastShown);

            SharedPreferences sp = activity.getSharedPreferences("neverShow", Context.MODE_PRIVATE);
            boolean neverShow = sp.getBoolean("neverShow", false);
            // toastShown is set before the prompt, so later calls in this process stay silent even
            // if the user dismisses the dialog without acting.
            if (!(neverShow) & !toastShown) {
                toastShown = true;
                showFloatPermissionDialog(activity);
            }
        }
    }

    public void disableFloatView(Activity activity) {
        // Only sends the disable action to the service; the closed flag is left to closeFloatView.
        Intent intent = new Intent(activity, QuickGameSdkService.class);
        intent.setAction("com.torrora.android.ACTION_DISABLE_FLOATVIEW");
        activity.startService(intent);
    }

    public void openFloatView(Activity activity) {
        // Clears the flag before enabling, so isFloatViewClosed reads false even when the
        // permission is missing and nothing is shown.
        floatViewClosed = false;
        enableFloatView(activity);
    }

    public void closeFloatView(Activity activity) {
        floatViewClosed = true;
        disableFloatView(activity);
    }

    public boolean isFloatViewClosed() {
        return floatViewClosed;
    }

    /**
     * Returns false before initialization. True only means the logout action was sent to
     * QuickGameSdkService, not that logout has finished.
     */
    public boolean logout(Activity activity) {
        if (activity == null || productInfo == null) {
            return false;
        }
        Intent intent = new Intent(activity, QuickGameSdkService.class);
        intent.setAction("com.torrora.android.ACTION_LOGOUT");
        activity.startService(intent);
        return true;
    }

    /**
     * Runs on a new thread against the stored activity and reports no result to the caller.
     */
    public void submitRoleInfo(final String serverId, final QGRoleInfo roleInfo) {
        Log.d(TAG, "submitRoleInfo");
        new Thread(new Runnable() {
            @Override
            public void run() {
                RoleSubmitter.submit(activity, serverId, roleInfo);
            }
        }).start();
    }

    /**
     * The Adjust SDK starts only when "adjust.Token" differs from "unknown". "adjust.Debug" equal
     * to 1 selects the sandbox environment; any other value selects production. Verbose logging is
     * enabled in both cases.
     */
    public void initAdjust(Context context) {
        Log.d(TAG, "start init adjust.");
        Boolean adjustDebugMode = false;
        String adjustToken = ManifestReader.getMetaString(context, "adjust.Token");
        Log.d(TAG, "adjust debug:" + ManifestReader.getMetaInt(context, "adjust.Debug"));
        if (ManifestReader.getMetaInt(context, "adjust.Debug") == 1) {
            Log.d(TAG, "adjust init debug is 1.");
            adjustDebugMode = true;
        }
        Log.d(TAG, "adjust appToken is :" + adjustToken);
        if (!adjustToken.equalsIgnoreCase("unknown")) {
            String environment = adjustDebugMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(context, adjustToken, environment);
            config.setLogLevel(LogLevel.VERBOSE);
            Adjust.onCreate(config);
        } else {
            Log.d(TAG, "No adjust token!");
        }
    }

    public void trackRevenue(String adjustToken, double grossMoney, String orderId) {
        AdjustEvent event = new AdjustEvent(adjustToken);
        event.setRevenue(grossMoney, orderId);
        Adjust.trackEvent(event);
    }

    /**
     * Runs on its own thread. Codes 0–3, 6 and 11–14 map to TDGAAccount account types (for example
     * 1 → REGISTERED); any other code leaves the type unset. Age is always sent as 0 and gender as
     * unknown.
     */
    public void trackAccount(final QGRoleInfo roleInfo, final String accountId, final String accountName, final int accountType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TDGAAccount account = TDGAAccount.setAccount(accountId);
                switch (accountType) {
                    case 0:
                        account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
                        break;
                    case 1:
                        account.setAccountType(TDGAAccount.AccountType.REGISTERED);
                        break;
                    case 2:
                        account.setAccountType(TDGAAccount.AccountType.SINA_WEIBO);
                        break;
                    case 3:
                        account.setAccountType(TDGAAccount.AccountType.QQ);
                        break;
                    case 6:
                        account.setAccountType(TDGAAccount.AccountType.WEIXIN);
                        break;
                    case 11:
                        account.setAccountType(TDGAAccount.AccountType.TYPE1);
                        break;
                    case 12:
                        account.setAccountType(TDGAAccount.AccountType.TYPE2);
                        break;
                    case 13:
                        account.setAccountType(TDGAAccount.AccountType.TYPE3);
                        break;
                    case 14:
                        account.setAccountType(TDGAAccount.AccountType.TYPE4);
                        break;
                }
                try {
                    // A level that is not numeric, for example "Lv5", leaves the TalkingData level
                    // unset instead of failing the whole call.
                    account.setLevel(Integer.parseInt(roleInfo.getRoleLevel()));
                } catch (NumberFormatException ignored) {
                }
                account.setGameServer(roleInfo.getServerName());
                account.setAccountName(accountName);
                account.setAge(0);
                account.setGender(TDGAAccount.Gender.UNKNOW);
            }
        }).start();
    }

    /**
     * This and the next few methods forward directly to TalkingData's virtual-currency and item
     * APIs and keep no state here.
     */
    public void onChargeSuccess(String cpOrderId) {
        TDGAVirtualCurrency.onChargeSuccess(cpOrderId);
    }

    public void onChargeRequest(String cpOrderId, String orderId, double currencyAmount, String currencyType,
                                double virtualCurrencyAmount, String paymentType) {
        TDGAVirtualCurrency.onChargeRequest(cpOrderId, orderId, currencyAmount, currencyType, virtualCurrencyAmount,
                paymentType);
    }

    public void onReward(double currencyAmount, String reason) {
        TDGAVirtualCurrency.onReward(currencyAmount, reason);
    }

    public void onItemPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
        TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
    }

    public void onItemUse(String item, int itemNumber) {
        TDGAItem.onUse(item, itemNumber);
    }

    /**
     * At most one event is sent, checked in the order begin, complete, fail; for example begin and
     * complte both true send only onBegin, and all false send nothing. cause is used only for
     * failures.
     */
    public void onMission(String missionId, boolean begin, boolean complte, boolean fail, String cause) {
        if(begin) {
            TDGAMission.onBegin(missionId);
        }else if (complte) {
            TDGAMission.onCompleted(missionId);
        }else if(fail) {
            TDGAMission.onFailed(missionId, cause);
        }
    }

    public void trackEvent(String eventId, Map<String, Object> eventData) {
        TalkingDataGA.onEvent(eventId, eventData);
    }

    public QuickGameManager.SDKCallback getSdkCallback() {
        return this.sdkCallback;
    }

    public QuickGameManager.QGPaymentCallback getPaymentCallback() {
        return this.paymentCallback;
    }

    public String getProductId() {
        return productId;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Builds "country|region"; for example country "XX" and region "YY" give "XX|YY". Before a
     * successful init the result starts with "|".
     */
    public String getLocaleKey() {
        return CountryInfo + "|" + ProductConfig.regionCode;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public ProductConfig getProductInfo() {
        return productInfo;
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    public void onResumeHook(Activity activity) {
    }

    public void onPauseHook(Activity activity) {
    }

    public void onStopHook(Activity activity) {
    }

    /**
     * Null without a session; a session can also exist without user data, in which case this
     * returns null too.
     */
    public QGUserData getUserData() {
        LoginSession loginSession = GameSessionManager.getInstance().getLoginSession();
        if (loginSession == null) {
            return null;
        }
        return loginSession.getUserData();
    }

    /**
     * Stops QuickGameSdkService, sends "connect_end" to QGConnectionService, clears the session
     * and disposes the Google Play helper. productInfo is kept, so a later login opens the login
     * screen without a new init.
     */
    public void destroySdk(Activity activity) {
        this.activity = activity;
        Intent intent = new Intent(activity, QuickGameSdkService.class);
        intent.setAction("com.torrora.android.ACTION_DESTORY");
        activity.stopService(intent);
        Intent connectIntent = new Intent(activity, QGConnectionService.class);
        connectIntent.setAction("connect_end");
        activity.startService(connectIntent);
        GameSessionManager.getInstance().setLoginSession(null);
        GooglePlayHelper.getInstance().dispose();
    }

    /**
     * All three sources are read before deciding. A real value in assets wins: it is trimmed and
     * copied to both external-storage files. Otherwise the package-specific file wins over the
     * shared file, and "default" applies when both are empty. "default", "null", "0" and blank
     * text in assets (ignoring case and surrounding spaces) count as no value. External values are
     * used as read, without trimming. Example: assets text " 1001 " becomes "1001" and is written
     * out.
     */
    private void initChannel(Context context) {
        final String configcId = readChannelFromAssets(context);
        final String readLocalId = readChannelFromSdCard(context);
        final String readPackageId = readChannelFromPackageDir(context);

        if (TextUtils.isEmpty(configcId) || "default".equalsIgnoreCase(configcId.trim()) || "null".equalsIgnoreCase(configcId.trim())
                || "".equals(configcId.trim()) || "0".equalsIgnoreCase(configcId.trim())) {
            if (TextUtils.isEmpty(readPackageId)) {
                if (TextUtils.isEmpty(readLocalId)) {
                    channelId = "default";
                } else {
                    channelId = readLocalId;
                }
            } else {
                channelId = readPackageId;
            }
        } else {
            channelId = configcId.trim();
            writeChannelToSdCard(channelId);
            writeChannelToPackageDir(context, channelId);
        }
        QGLog.e("qg_channelId", "" + channelId);
        Log.d("qg_channelId", "channelId" + channelId);

    }

    //从/sdcard/quickgame/<package>文件夹读取channelId
    private String readChannelFromPackageDir(Context context) {
        // Reads <external>/quickgame/<package>/cid.qg. It returns null when storage is not
        // mounted, when a folder or the file is missing, when the file is empty, or when reading
        // throws, since the result is assigned only after the whole loop.
        String packageChannelId = null;
        String packageName = context.getPackageName();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdDir = Environment.getExternalStorageDirectory();
            File parentPath = new File(sdDir, "quickgame");
            if (!parentPath.exists()) {
                return null;
            }
            File childPath = new File(parentPath, packageName);
            if (!childPath.exists()) {
                return null;
            }
            File channelIdFile = new File(childPath, "cid.qg");
            if (channelIdFile.exists()) {
                if (channelIdFile.length() == 0) {
                    return null;
                }

                try {
                    FileInputStream fis = new FileInputStream(channelIdFile);
                    byte[] temp = new byte[100];
                    int len = 0;
                    StringBuffer sb = new StringBuffer();
                    while ((len = fis.read(temp)) != -1) {
                        sb.append(new String(temp, 0, len, "utf-8"));
                    }
                    packageChannelId = sb.toString();
                    fis.close();
                } catch (Exception ex) {
                    QGLog.e("getChannelId-->read package", ex.getMessage());
                }
            }
        } else {
            return null;
        }
        return packageChannelId;
    }

    //从/sdcard/quickgame读取channelId
    private String readChannelFromSdCard(Context context) {
        // Reads <external>/quickgame/cid.qg, a single file shared by every package that uses this
        // layout, with the same null cases as the package-specific reader.
        String localChannelId = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdDir = Environment.getExternalStorageDirectory();
            File parentPath = new File(sdDir, "quickgame");
            if (!parentPath.exists()) {
                return null;
            }
            File channleIdFile = new File(parentPath, "cid.qg");
            if (channleIdFile.exists()) {
                if (channleIdFile.length() == 0) {
                    return null;
                }

                try {
                    FileInputStream fis = new FileInputStream(channleIdFile);
                    byte[] temp = new byte[100];
                    int len = 0;
                    StringBuffer sb = new StringBuffer();
                    while ((len = fis.read(temp)) != -1) {
                        sb.append(new String(temp, 0, len, "utf-8"));
                    }
                    localChannelId = sb.toString();
                    fis.close();
                } catch (Exception ex) {
                    QGLog.e("getChannelId-->read locol", ex.getMessage());
                }
            }
        } else {
            return null;
        }

        return localChannelId;
    }

    /**
     * Reads assets/quickgame_sdk/channel_id.txt. A missing asset (IOException) and an empty file
     * both return null. Any other content, placeholders included, is returned untrimmed so that
     * initChannel can reject it.
     */
    private String readChannelFromAssets(Context context) {
        String configId = null;
        try {
            InputStream is = context.getAssets().open(
                    "quickgame_sdk/channel_id.txt");
            StringBuffer sb = new StringBuffer();
            byte[] temp = new byte[100];
            int len = 0;
            while ((len = is.read(temp)) != -1) {
                sb.append(new String(temp, 0, len, "utf-8"));
            }
            is.close();
            if (sb.length() != 0) {
                configId = sb.toString();
            }
            if ("default".equals(configId) ||
                    "null".equals(configId) ||
                    "".equals(configId) ||
                    "0".equals(configId)) {
                return configId;
            } else {
                if (TextUtils.isEmpty(configId)) {
                    return null;
                }
                return configId;
            }
        } catch (IOException e) {
            QGLog.e("getChannelId-->read config", e.getMessage());
            return null;
        }
    }

    /**
     * Skips empty values and the exact string "default". It creates the folder if needed, replaces
     * any existing file and writes the bytes in the platform default charset. Failures are only
     * logged.
     */
    private void writeChannelToSdCard(String cacheChannelId) {
        if (TextUtils.isEmpty(cacheChannelId)) {
            QGLog.e("getChannelId-->write to local", "channelId is null");
            return;
        }
        if ("default".equals(cacheChannelId)) {
            QGLog.e("getChannelId-->write to local", "channelId is default");
            return;

        }

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                //获取根目录
                File sdDir = Environment.getExternalStorageDirectory();
                File parentPath = new File(sdDir, "quickgame");
                if (!parentPath.exists()) {
                    parentPath.mkdirs();
                }

                //获取cid.qg文件
                File channelIdFile = new File(parentPath, "cid.qg");
                if (channelIdFile.exists()) {
                    channelIdFile.delete();
                    channelIdFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(channelIdFile);
                fos.write(cacheChannelId.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception ex) {
                QGLog.e("getChannelId-->write to local", ex.getMessage());
            }
        } else {
            QGLog.e("getChannelId-->write to local", "not find sd card");
        }
    }

    /**
     * The guards and the write use the static channelId, which initChannel assigns just before
     * calling this. The file lives in the package-specific folder that readChannelFromPackageDir
     * reads.
     */
    private void writeChannelToPackageDir(Context context, String cacheChannelId) {
        if (TextUtils.isEmpty(channelId)) {
            QGLog.e("getChannelId-->write to package", "channelId is null");
            return;
        }
        if ("default".equals(channelId)) {
            QGLog.e("getChannelId-->write to package", "channelId is default");
            return;

        }
        String packageName = context.getPackageName();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                //获取根目录
                File sdDir = Environment.getExternalStorageDirectory();
                File parentPath = new File(sdDir, "quickgame");
                if (!parentPath.exists()) {
                    parentPath.mkdirs();
                }
                File childPath = new File(parentPath, packageName);
                if (!childPath.exists()) {
                    childPath.mkdirs();
                }

                //获取cid.qg文件
                File channelIdFile = new File(childPath, "cid.qg");
                if (channelIdFile.exists()) {
                    channelIdFile.delete();
                    channelIdFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(channelIdFile);
                fos.write(channelId.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception ex) {
                QGLog.e("getChannelId-->write to local", ex.getMessage());
            }
        } else {
            QGLog.e("getChannelId-->write to local", "not find sd card");
        }
    }

    /**
     * The host activity must forward its results here. They reach only the wallet flow, and only
     * after a pay call has set a callback.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        if (paymentCallback != null) {
            WalletPayment.onActivityResult(requestCode, resultCode, data, paymentCallback);
        }
    }

    /**
     * The host must forward its permission results; PermissionRequester then calls
     * onPermissionGranted or onPermissionDenied, which continues init.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Looks up the resource by name in the stored activity's package; Resources.getIdentifier
     * returns 0 when nothing matches.
     */
    public int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    //显示初始化失败的dialog
    private void showInitFailedDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringRes.dialogTitle);
        builder.setMessage(StringRes.initFailedMessage);
        builder.setPositiveButton(StringRes.dialogOk, null);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (sdkCallback != null) {
                    sdkCallback.onInitFinished(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Informational only: no listener is attached, so closing it affects neither login nor the
     * callback.
     */
    private void showTipDialog(Activity activity, String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringRes.dialogTitle);
        builder.setMessage(tips);
        builder.setPositiveButton(StringRes.dialogOk, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns null without a logged-in user. Otherwise it returns the session's bind info, or a
     * new empty one, and sets the current uid on it every time, which also changes the session's
     * own object when it exists.
     */
    public QGUserBindInfo getUserBindInfo() {
        if (getUserData() == null) {
            Log.e(TAG, "getUserBindInfo error . Account not logged.");
            return null;
        }
        QGUserBindInfo bindInfo = GameSessionManager.getInstance().getLoginSession().getBindInfo();
        if (bindInfo == null) {
            bindInfo = new QGUserBindInfo();
        }
        bindInfo.setUid(getUserData().getUid());

        return bindInfo;
    }

    /**
     * Needs a current Facebook access token. The Graph "me" request runs asynchronously with a
     * fixed list of profile fields. On completion it stores the JSON statically; a null result
     * keeps any earlier profile. The getters below read that stored profile, so they return ""
     * until the request has finished.
     */
    public void requestFacebookUserInfo(){
        Log.e(TAG, "setUserInfo");
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.e(TAG, "FBAccessToken" + accessToken );
        if (accessToken == null){
            Log.e(TAG, "accessToken is null");
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.e(TAG, "onCompleted");
                        if (object == null){
                            return;
                        }
                        facebookUserJson = object;
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns "" when no profile is stored and when the field is missing, because getString throws
     * JSONException, which is caught.
     */
    public String getFacebookName() {
        String name = "";
        if (facebookUserJson == null) return "";
        try {
            name = facebookUserJson.getString("name");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return name;
    }
    public String getFacebookGender() {
        String gender = "";
        if (facebookUserJson == null) return "";
        try {
            gender = facebookUserJson.getString("gender");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return gender;
    }
    public String getFacebookPictureUrl() {
        String pictureUrl = "";
        if (facebookUserJson == null) return "";
        pictureUrl = facebookUserJson.optJSONObject("picture").optJSONObject("data").optString("url");
        return pictureUrl;
    }

    /**
     * Runs on a background thread with the activity given at construction. It switches to the UI
     * thread only to open screens and call the game.
     */
    class InitTask implements Runnable {
        Activity activity;

        public InitTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Log.d("quickgame", "request productInfo");
            // The extra info is requested whatever the product fetch returned.
            productInfo = ProductConfig.requestProductInfo(this.activity);
            ProductConfig.requestExtraInfo(this.activity);
            // CountryInfo and the session's product config are set before any callback, so
            // getLocaleKey and payWithGoogleOrWallet already see them when the game reacts.
            if (productInfo != null) {
                Log.d("quickgame", "初始化成功111111111");
                CountryInfo = ManifestReader.getCountryInfo(activity);
                GameSessionManager.getInstance().setProductConfig(productInfo);
            }


            //检查版本
            if (productInfo != null) {
                Log.d("quickgame", "初始化成功2222222222222");
                ServerConfig serverConfig = productInfo.getServerConfig();
                // A newer server version only opens the update screen; init still continues and
                // reports success, so the game gets onInitFinished(true) even while an update is
                // pending.
                if (serverConfig != null && serverConfig.getVersionCode() > ManifestReader.getVersionCode(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("quickgame", "进入版本更新");
                            Intent intent = new Intent(activity, HWLoginActivity.class);
                            intent.setAction("com.torrora.android.sdk.download_update");
                            activity.startActivity(intent);
                        }
                    });
                }

                Intent intent = new Intent(activity, QuickGameSdkService.class);
                intent.setAction("com.torrora.android.ACTION_INIT");
                activity.startService(intent);


                // The notice screen opens after the init callback and uses FLAG_ACTIVITY_NEW_TASK.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("quickgame", "初始化成功333333333333");

                        // 发出初始化完毕的回调
                        sdkCallback.onInitFinished(true);

                        if (showNotice == 1){
                            Intent intent = new Intent(activity, RedeemCode.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", "NOTICE");
                            activity.startActivity(intent);
                        }
                    }
                });
            } else {
                // Only after the first fetch fails is a backup domain requested, and only one
                // retry follows.
                Log.d(TAG, "初始化失败，开始获取备用域名...");
                String result = ProductConfig.requestBackupDomain(activity);
                if (result != null) {
                    Log.d(TAG, "初始化失败，获取备用域名成功！");

                    // 备用域名在前，原首个域名在后
                    String[] urls = new String[2];
                    // The URL list is replaced by two entries, the backup first and the old first
                    // URL second; any other old entries are dropped. Example: [A, B, C] with
                    // backup X becomes [X, A].
                    urls[0] = result;
                    urls[1] = QGConnectManager.accessUrls[0];
                    QGConnectManager.accessUrls = urls;

                    for (int i = 0; i < QGConnectManager.accessUrls.length; i++) {
                        Log.d(TAG,"替换后的域名地址 ACCESS_URLS i= "+i+":"+QGConnectManager.accessUrls[i]);
                    }
                    // The retry does not request the extra info again.
                    productInfo = ProductConfig.requestProductInfo(this.activity);
                    if (productInfo == null) {
                        Log.d(TAG, "再次初始化失败！");
                        // The second failure is reported as false, and the notice still opens if
                        // showNotice is 1.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 发出初始化完毕的回调
                                sdkCallback.onInitFinished(false);

                                if (showNotice == 1){
                                    Intent intent = new Intent(activity, RedeemCode.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("type", "NOTICE");
                                    activity.startActivity(intent);
                                }
                            }
                        });
                    }
                    else {
                        // Mirrors the first success path: the same stored state, update check,
                        // service start and callback.
                        Log.d(TAG, "再次初始化成功！");
                        CountryInfo = ManifestReader.getCountryInfo(activity);
                        GameSessionManager.getInstance().setProductConfig(productInfo);
                        ServerConfig serverConfig = productInfo.getServerConfig();
                        if (serverConfig != null && serverConfig.getVersionCode() > ManifestReader.getVersionCode(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity, HWLoginActivity.class);
                                    intent.setAction("com.torrora.android.sdk.download_update");
                                    activity.startActivity(intent);
                                }
                            });
                        }

                        Intent intent = new Intent(activity, QuickGameSdkService.class);
                        intent.setAction("com.torrora.android.ACTION_INIT");
                        activity.startService(intent);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 发出初始化完毕的回调
                                sdkCallback.onInitFinished(true);

                                if (showNotice == 1){
                                    Intent intent = new Intent(activity, RedeemCode.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("type", "NOTICE");
                                    activity.startActivity(intent);
                                }
                            }
                        });
                    }
                } else {
                    // Without a backup domain, init ends as a failure, and the notice still opens
                    // if enabled.
                    Log.d(TAG, "初始化失败，获取备用域名失败！");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "开始通知初始化失败！");
                            sdkCallback.onInitFinished(false);

                            if (showNotice == 1){
                                Intent intent = new Intent(activity, RedeemCode.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("type", "NOTICE");
                                activity.startActivity(intent);
                            }
                        }
                    });
                }
            }

        }
    }

    public void showHelpCenter(Activity activity) {
        // Each help-center method forwards to the HelpshiftManager singleton; the tag and section
        // variants both end in showFAQSection.
        HelpshiftManager.getInstance().init(activity);
    }

    public void showHelpCenterWithFaq(Activity activity) {
        HelpshiftManager.getInstance().showFAQs(activity);
    }

    public void showHelpCenterWithChat(Activity activity) {
        HelpshiftManager.getInstance().showConversation(activity);
    }

    public void showHelpCenterWithTag(Activity activity, String tag) {
        HelpshiftManager.getInstance().showFAQSection(activity, tag);
    }

    public void showHelpCenterWithSection(Activity activity, String sectionPublishId) {
        HelpshiftManager.getInstance().showFAQSection(activity, sectionPublishId);
    }

    public void setHelpshiftDelegate(Support.Delegate delegate) {
        HelpshiftManager.getInstance().setDelegate(delegate);
    }

    public void showHelpCenterWithMetadata(String[] tags, HashMap<String, Object> customMetadata, Support.Delegate delegate) {
        HelpshiftManager.getInstance().setMetadataWithDelegate(tags, customMetadata, delegate);
    }

    public void showHelpCenterWithMetadataOnly(String[] tags, HashMap<String, Object> customMetadata) {
        HelpshiftManager.getInstance().setMetadata(tags, customMetadata);
    }

    public int getHelpshiftUnreadCount(){
        // Returns the unread notification count that HelpshiftManager reports.
        return HelpshiftManager.getInstance().getNotificationCount();
    }

}
