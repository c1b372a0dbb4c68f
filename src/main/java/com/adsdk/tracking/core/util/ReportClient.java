/*
 * Sends analytics events (init, register, login, role update and payment) to a backend, each on a
 * ThreadPool worker so that callers return at once. Every event builds a parameter map, adds
 * shared fields through addCommonParams, and passes the map to doRequest. doRequest encodes the
 * values with ParamEncoder and chooses the ApiRequestFactory call by request type. appContext is
 * static state shared by every event and is set only inside the init task. Any event whose task
 * runs before that assignment gets null from addCommonParams and is logged and dropped by
 * doRequest.
 */
package com.adsdk.tracking.core.util;

import android.content.Context;
import android.util.Log;

import com.adsdk.tracking.core.net.ApiRequestFactory;
import com.adsdk.tracking.core.net.ParamEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportClient {
    /**
     * Set when the reportInit task runs, and read by every later event and by addCommonParams.
     */
    private static Context appContext;

    public static void reportInit(final Context context, String appKey) {
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Log.d("qk.ad.sdk.aiu", "it");
                // Returning here leaves appContext unset, so every later event keeps being
                // dropped.
                if (context == null) {
                    Log.d("qk.ad.sdk.aiu", "it context is null error, return");
                    return;
                }

                // Assigned before the map is built, because addCommonParams below returns null
                // until appContext is set.
                appContext = context;

                DeviceInfo deviceInfo = DeviceInfo.from(context);

                HashMap<String, Object> map = new HashMap<>();
                map.put("deviceName", deviceInfo.getDeviceName());
                map.put("ismobiledevice", deviceInfo.isMobileDevice());
                // Several fields are sent as fixed strings rather than read from the device.
                map.put("isjailbroken", "0");
                map.put("pushToken", "");
                map.put("flashversion", "");
                map.put("countryCode", deviceInfo.getCountryCode());
                map.put("osVersion", deviceInfo.getOsVersion());
                map.put("javasupport", "1");
                map.put("osName", deviceInfo.getOsName());
                map.put("wifimac", deviceInfo.getWifiMac());
                map.put("defaultbrowser", "");
                map.put("osLanguage", deviceInfo.getOsLanguage());
                map.put("dpi", deviceInfo.getDpi());
                map.put("imsi", "");
                map.put("screenHeight", deviceInfo.getScreenHeight());
                map.put("screenWidth", deviceInfo.getScreenWidth());
                map.put("latitude", "0");
                map.put("longitude", "0");
                map.put("netType", "");
                map.put("packageName", context.getPackageName());
                doRequest(context, "init", addCommonParams(map));
            }
        });
    }


    /**
     * uid and username are captured as given; the context comes from the earlier init call.
     */
    public static void reportRegister(final String uid, final String username) {

        ThreadPool.getInstance().execute(new Runnable() {

            public void run() {
                Log.d("qk.ad.sdk.aiu", "rs");

                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("username", username);
                doRequest(appContext, "register", addCommonParams(map));
            }
        });
    }


    public static void reportLogin(final String uid, final String username) {

        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Log.d("qk.ad.sdk.aiu", "ls");

                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("username", username);
                doRequest(appContext, "login", addCommonParams(map));
            }
        });
    }


    public static void reportRoleInfo(final Boolean isCreate, final String gameRoleId, final String gameRoleName, final String gameRoleLevel, final String gameRoleServerId, final String gameRoleServerName, final String gameRoleBalance, final String vipLevel, final String partyName, final String uid, final String username) {

        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Log.d("qk.ad.sdk.aiu", "uri");
                // isCreate is unboxed inside the pool task, so a null Boolean throws
                // NullPointerException there and the event is never sent.
                String isCreateStr = isCreate.booleanValue() ? "1" : "0";
                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("username", username);
                map.put("isCreate", isCreateStr);
                map.put("gameRoleId", gameRoleId);
                map.put("gameRoleName", gameRoleName);
                map.put("gameRoleLevel", gameRoleLevel);
                map.put("gameRoleServerId", gameRoleServerId);
                map.put("gameRoleServerName", gameRoleServerName);
                map.put("gameRoleBalance", gameRoleBalance);
                map.put("vipLevel", vipLevel);
                map.put("partyName", partyName);
                doRequest(appContext, "updateRoleInfo", addCommonParams(map));
            }
        });
    }


    /**
     * Amount and currency are passed through as strings, with no parsing or checking.
     */
    public static void reportPayment(final String orderAmount, final String cpOrderNo, final String goodsID, final String goodsName, final String uid, final String username, final String currency, final String gameRoleId, final String gameRoleName, final String gameRoleLevel, final String gameRoleServerId, final String gameRoleServerName) {

        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Log.d("qk.ad.sdk.aiu", "ps");

                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("username", username);
                map.put("orderAmount", orderAmount);
                map.put("cpOrderNo", cpOrderNo);
                map.put("goodsID", goodsID);
                map.put("goodsName", goodsName);
                map.put("currency", currency);
                map.put("gameRoleId", gameRoleId);
                map.put("gameRoleName", gameRoleName);
                map.put("gameRoleLevel", gameRoleLevel);
                map.put("gameRoleServerId", gameRoleServerId);
                map.put("gameRoleServerName", gameRoleServerName);

                doRequest(appContext, "paySuccess", addCommonParams(map));
            }
        });
    }



    /**
     * Never throws: a null map is logged and ignored, and any exception from encoding or the
     * request is printed and swallowed.
     */
    public static void doRequest(Context context, String requestType, HashMap<String, Object> mapValue) {
        try {
            if (mapValue == null) {
                Log.e("qk.ad.sdk.aiu", "doRequest but mapValue is null");
                return;
            }
            JSONObject ret = null;
            Map<String, String> encodeParamsMap = ParamEncoder.encode(mapValue);

            // Types are matched by substring in this order, so a type containing both "init" and
            // "login" takes the init branch. A type that matches none leaves ret null, which is
            // only logged.
            if (requestType.contains("init")) {
                ret = ApiRequestFactory.createInitRequest(encodeParamsMap);

            } else if (requestType.contains("register")) {
                ret = ApiRequestFactory.createRegisterRequest(encodeParamsMap);

            } else if (requestType.contains("login")) {
                ret = ApiRequestFactory.createLoginRequest(encodeParamsMap);

            } else if (requestType.contains("updateRoleInfo")) {
                ret = ApiRequestFactory.createUpdateRoleInfoRequest(encodeParamsMap);

            } else if (requestType.contains("paySuccess")) {
                ret = ApiRequestFactory.createPaySuccessRequest(encodeParamsMap);
            }
            Log.d("qk.ad.sdk.aiu", "doRequest reqType:" + requestType + ", ret:" + ret);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the shared fields to the given map in place and returns that same map, or a new one
     * when map is null. It returns null whenever appContext has not been set, whatever map is
     * passed in.
     */
    public static HashMap<String, Object> addCommonParams(HashMap<String, Object> map) {
        if (appContext == null) {
            return null;
        }

        if (map == null) {
            map = new HashMap();
        }
        map.put("gameVersionCode", AppConfig.gameVersionCode);
        map.put("gameVersion", AppConfig.gameVersion);
        map.put("deviceId", DeviceInfo.from(appContext).getDeviceId());
        map.put("adId", AppConfig.adId);
        map.put("platform", "1");
        map.put("productCode", AppConfig.productCode);
        // Epoch milliseconds, stored as a Long rather than a string.
        map.put("time", System.currentTimeMillis());
        map.put("channelCode", "");
        map.put("adSdkVersion", "1.0.1");
        map.put("androidId", DeviceInfo.from(appContext).getAndroidId(appContext));
        return map;
    }
}
