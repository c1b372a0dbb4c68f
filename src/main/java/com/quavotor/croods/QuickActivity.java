/*
 * Connects a Unity game to the QuickGameManager SDK. Unity calls the public methods here to log
 * in, pay, update the role or log out, and the SDK callbacks are passed back to Unity with
 * UnitySendMessage. The SDK init can finish before Unity has named its receiving GameObject. In
 * that case the result is held in initState and mInitMsg, and setUnityGameObjectName replays it. A
 * login asked for before then is held in loginState and sent again. After a failed init,
 * initFailed makes the next requestLogin run init again instead of logging in.
 */
package com.quavotor.croods;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.GoogleApiAvailability;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

public class QuickActivity extends UnityPlayerNativeActivity {
    //region Fields

    private String gameObjectName;

    // 设置gameObjectName之前暂存的初始化结果 0:无  1:初始化成功  -1:初始化失败
    private int initState = 0;
    // 1:SDK初始化失败，登陆前需重新初始化
    private int initFailed = 0;
    // 暂存的初始化信息
    private String mInitMsg = "";

    // 登陆状态 0:无待处理的登陆  1:已请求登陆
    private int loginState = 0;

    Handler mHandler = new Handler();

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the base activity is created, onCreate sets full screen, registers this activity
        // with Tools, starts the SDK and then starts AppsFlyer.
        super.onCreate(savedInstanceState);
        Tools.SDKLog("QuickActivity 初始化getCacheDir:" + getApplication().getCacheDir().toString());

        // These flags hide the status and navigation bars. Plain SYSTEM_UI_FLAG_IMMERSIVE (not the
        // sticky variant) brings the bars back after a swipe, and they stay until the flags are
        // set again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        Tools.SetMainActivity(this);
        getWindow().getDecorView().setFocusable(true);
        // Starts with no held result. onInitFinished sets it only if init ends before Unity names
        // its object.
        initState = 0;

        InitQuickGameManager();

        InitAF();
        InitFirebase();
    }

    //region Unity
    //-------------------- Unity Method ------------------------
    public void callUnityFunc(String func, String msg) {
        Tools.SDKLog("callUnityFunc:" + func + ", " + msg);
        // A message sent before the name is set is logged and dropped, not queued. Only the init
        // result and a pending login are held, by the fields above.
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.e("unity.support", "gameObject is null, please set gameObject first");
        } else {
            // Calls the method named func on that GameObject, with msg as its one string argument.
            UnityPlayer.UnitySendMessage(gameObjectName, func, msg);
        }
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //region SDK
    //-------------------- SDK Interface ------------------------

    public void InitQuickGameManager() {
        // The Facebook SDK is set up once, before QuickGameManager.init. The check stops
        // requestLogin's re-init from repeating this setup.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        // Passes this activity, the product code and key, and one callback object that handles
        // init, login and logout.
        QuickGameManager.getInstance().init(this,

                //TODO 请替换为后台申请的productId
                "YOUR_QUICKGAME_PRODUCT_CODE",
                //TODO 请替换为后台申请的productKey
                "YOUR_QUICKGAME_PRODUCT_KEY",

                new QuickGameManager.SDKCallback() {
                    @Override
                    public void onInitFinished(boolean success) {
                        Tools.SDKLog("onInitFinished:" + success + "  IP:" + QuickGameManager.getInstance().getCountryInfo() + "   loginstate:" + loginState);
                        // 输出当前语言
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Tools.SDKLog("getLocales:" + getResources().getConfiguration().getLocales().get(0).getDisplayName());
                        }
                        // Keeps only the latest result. A later successful init clears it, so
                        // requestLogin then goes straight to login.
                        initFailed = !success ? 1 : 0;
                        if (success) {
                            // If Unity has already named its object, init success is reported at
                            // once, and a login asked for during init is sent. Otherwise initState
                            // becomes 1 with message "{}", and setUnityGameObjectName replays
                            // both.
                            if (!TextUtils.isEmpty(gameObjectName)) {
                                JSONObject jo = new JSONObject();
                                callUnityFunc("onInitSuccess", jo.toString());
                                if (loginState == 1) {
                                    requestLogin();
                                }
                            } else {
                                initState = 1;
                                JSONObject jo = new JSONObject();
                                mInitMsg = jo.toString();
                            }
                        } else {
                            // Failure goes to Unity as {"msg":""}. If the name is not yet set,
                            // initState becomes -1 with an empty message, and
                            // setUnityGameObjectName wraps it into the same JSON shape.
                            if (!TextUtils.isEmpty(gameObjectName)) {
                                JSONObject jo = new JSONObject();
                                try {
                                    jo.put("msg", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callUnityFunc("onInitFailed", jo.toString());
                            } else {
                                mInitMsg = "";
                                initState = -1;
                            }
                        }
                    }

                    @Override
                    public void onLoginFinished(QGUserData userData, QGUserHolder resultHolder) {
                        // State code 1 is the only success. Any other code, cancel included, goes
                        // to onLoginFailed with the SDK's message. loginState is cleared only on
                        // success, so after a failure the next successful init callback calls
                        // requestLogin again.
                        if (resultHolder.getStateCode() == 1) {
                            String uid = userData.getUid();
                            String loginName = userData.getDisplayUid();
                            String cpToken = userData.getToken();
                            JSONObject jo = new JSONObject();
                            try {
                                // A null user name, uid or token becomes "", so Unity always gets
                                // strings. channelToken is put as it is, and org.json drops a key
                                // put with a null value.
                                jo.put("userName", userData.getUserName() == null ? "" : userData.getUserName());
                                jo.put("userId", userData.getUid() == null ? "" : userData.getUid());
                                jo.put("userToken", userData.getToken() == null ? "" : userData.getToken());
                                jo.put("channelToken", userData.getToken());
                                jo.put("msg", "success");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loginState = 0;
                            Tools.SDKLog("onLoginFinished成功:" + resultHolder.getMsg());
                            callUnityFunc("onLoginSuccess", jo.toString());
                        } else {
                            JSONObject jo = new JSONObject();
                            try {
                                // If this put throws, the exception is ignored and the payload
                                // stays {}.
                                jo.put("msg", resultHolder.getMsg());
                            } catch (Exception e) {
                            }
                            Tools.SDKLog("onLoginFinished取消:" + resultHolder.getMsg());
                            callUnityFunc("onLoginFailed", jo.toString());
                        }
                    }

                    @Override
                    public void onLogout() {
                        Tools.SDKLog("onLogout:");
                        // Logout sends the plain string "success", not JSON.
                        callUnityFunc("onLogoutSuccess", "success");
                    }
                });
    }

    ///
    /// Unity调用，设置gameObjectName。
    public void setUnityGameObjectName(String name) {
        // Unity calls this once its receiver exists. Example: init fails before this call, so
        // initState is -1 and mInitMsg is "". Unity then gets onInitFailed with {"msg":""}.
        gameObjectName = name;
        Tools.SDKLog("gameObjectName=" + name + "  initState:" + initState);
        switch (initState) {
            case -1:
                JSONObject jo = new JSONObject();
                try {
                    jo.put("msg", mInitMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callUnityFunc("onInitFailed", jo.toString());
                break;
            case 1:
                // After a buffered success, mInitMsg holds "{}".
                callUnityFunc("onInitSuccess", TextUtils.isEmpty(mInitMsg) ? "" : mInitMsg);
                break;
            case 0:
            default:
                break;
        }
        // Cleared so that a later call with another name does not replay the same init result.
        initState = 0;
        // A login asked for while the name was unset is sent now. loginState is cleared first, and
        // requestLogin sets it to 1 again.
        if (loginState == 1) {
            loginState = 0;
            requestLogin();
        }
    }
    ///
    /// 请求登陆
    public void requestLogin() {
        Tools.SDKLog("登陆请求");
        // Marks the login as pending until a successful onLoginFinished. The init callback and
        // setUnityGameObjectName check this flag to send it again.
        loginState = 1;
        // SDK初始化失败时重新初始化
        if (initFailed == 1) {
            InitQuickGameManager();
            return;
        }
        QuickGameManager.getInstance().login(this);

    }
    ///
    /// 请求支付
    public void requestPay(
            String goodsId,
            String orderSubject,
            String productPrice,
            String productQuality,
            String productOrderId,
            String callbackUrl,
            String extrasParams,
            String productName,
            String amount,
            String zoneId,
            String zoneName,
            String serviceId,
            String roleName,
            String roleId,
            String productDesc,
            String vipLevel,
            String roleLevel,
            String sign,
            String currencyName
    ) {
        QGOrderInfo orderInfo = new QGOrderInfo();
        orderInfo.setOrderSubject(orderSubject);
        orderInfo.setProductOrderId(productOrderId);
        orderInfo.setExtrasParams(extrasParams);
        // Float.parseFloat throws on a null or non-numeric amount, and pay is then never reached.
        // For example, "6.99" becomes 6.99f.
        orderInfo.setAmount(Float.parseFloat(amount)); //必填项
        orderInfo.setCallbackURL(callbackUrl);
        orderInfo.setGoodsId(goodsId); //必填项


        //roleInfo
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        // The role's server name comes from the zoneName argument.
        roleInfo.setServerName(zoneName);
        roleInfo.setVipLevel(vipLevel);

        Tools.SDKLog("orderInfo:" + orderInfo.toString());
        Tools.SDKLog("roleInfo:" + roleInfo.toString());

        // Each outcome is logged with the SDK order id, the game's productOrderId and the SDK
        // message.
        QuickGameManager.getInstance().pay(this, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
            @Override
            public void onPaySuccess(String orderId, String productOrderId, String msg) {
                Tools.SDKLog(String.format("支付成功:%s  %s  %s", orderId, productOrderId, msg));
            }

            @Override
            public void onPayCancel(String orderId, String productOrderId, String msg) {
                Tools.SDKLog(String.format("支付取消:%s  %s  %s", orderId, productOrderId, msg));
            }

            @Override
            public void onPayFailed(String orderId, String productOrderId, String msg) {
                Tools.SDKLog(String.format("支付失败:%s  %s  %s", orderId, productOrderId, msg));
            }
        });
    }

    ///
    /// 获取用户ID
    public String getUserId_2() {
        // Returns the uid of the user the SDK currently holds.
        QGUserData user = QuickGameManager.getInstance().getUser();
        String userId = user.getUid();

        Tools.SDKLog("getUserId:" + userId);
        return userId;
    }

    ///
    /// 组装角色信息并输出日志，isCreateRole为"true"时表示创建角色

    public void requestUpdateRole(String ServerId,String ServerName,String Role_name,String Role_Id,String Role_balance,String Role_vipLevel,String Role_level,String Role_partyName,String jobId,String jobName,String subJobId,String subJobName,String avataUrl,String moneyBalance,String msgBalance,String partyName,String rankId,String isCreateRole){
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setServerId(ServerId);
        roleInfo.setServerName(ServerName);
        roleInfo.setRoleName(Role_name);
        roleInfo.setRoleId(Role_Id);
        roleInfo.setRoleBalance(Role_balance);
        roleInfo.setVipLevel(Role_vipLevel);
        roleInfo.setRoleLevel(Role_level);
        roleInfo.setRolePartyName(Role_partyName);
        roleInfo.setRolePartyName(partyName);
        // True only when the text is "true", in any letter case. For example, "TRUE" gives true,
        // while "yes" or "" give false. The first two tests are already covered by the last one.
        boolean create = !TextUtils.isEmpty(isCreateRole) && !"false".equalsIgnoreCase(isCreateRole) && "true".equalsIgnoreCase(isCreateRole);// 是否要创建角色
        Tools.SDKLog("requestUpdateRole:"+Role_Id + "   isCreateRole:"+create);
    }

    public String getSDKVersion() {
        return QuickGameManager.getInstance().getSdkVersion();
    }


    ///
    /// 退出游戏
    public void exitGame() {
        // Makes the same SDK logout call as requestLogout.
        QuickGameManager.getInstance().logout(this);
    }

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String Firebase_Sender_ID = "YOUR_FIREBASE_SENDER_ID";
    /**
     * These members return fixed values. Every function id is reported as supported, the channel
     * type is 4001, the channel and config strings are empty, and callFunc returns 0.
     */
    public void init() {}
    public void requestLogout() {QuickGameManager.getInstance().logout(this);}
    public void restore() {}
    public void requestExit() {Exit();}
    public void Exit() {}
    public boolean isChannelHasExitDialog() {return true;}
    public String getChannelName() {return "";}
    public String getChannelVersion() {return "";}
    public int getChannelType() {return 4001;}
    public String getConfigValue(String key) {return "";}

    public boolean isFuncSupport(int funcID) {return true;}
    public int callFunc(int funcID) {return 0;}

    public void InitAF() {
        // Each conversion and attribution callback only writes a log line.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                Tools.SDKLog("AF onInstallConversionDataLoaded");
            }
            @Override
            public void onInstallConversionFailure(String error) {Tools.SDKLog("AF onInstallConversionFailure:" + error);}
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {Tools.SDKLog("AF onAppOpenAttribution");}
            @Override
            public void onAttributionFailure(String error) {Tools.SDKLog("AF onAttributionFailure:" + error);}
        };
        // Logs the Google Play services version code constant from the client library the app was
        // built with.
        Tools.SDKLog("---AF init:" + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Registers the dev key and listener with the application context, then starts session
        // tracking for the application.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this.getApplication());
    }
    public void InitFirebase() {
        Tools.SDKLog("---AF InitFirebase");
        // Turns on uninstall tracking with the Firebase sender ID, then calls startTracking again,
        // this time with the dev key passed in.
        AppsFlyerLib.getInstance().enableUninstallTracking(Firebase_Sender_ID);
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), AF_DEV_KEY);
    }

}
