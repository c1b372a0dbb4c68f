package com.adsdk.tracking.core.util;

import android.content.Context;
import android.util.Log;

import com.adsdk.tracking.core.net.ApiRequestFactory;
import com.adsdk.tracking.core.net.ParamEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportClient {
    private static Context appContext;

    public static void reportInit(final Context context, String appKey) {
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Log.d("qk.ad.sdk.aiu", "it");
                if (context == null) {
                    Log.d("qk.ad.sdk.aiu", "it context is null error, return");
                    return;
                }

                appContext = context;

                DeviceInfo instance = DeviceInfo.from(context);

                HashMap<String, Object> map = new HashMap<>();
                map.put("deviceName", instance.getDeviceName());
                map.put("ismobiledevice", instance.isMobileDevice());
                map.put("isjailbroken", "0");
                map.put("pushToken", "");
                map.put("flashversion", "");
                map.put("countryCode", instance.getCountryCode());
                map.put("osVersion", instance.getOsVersion());
                map.put("javasupport", "1");
                map.put("osName", instance.getOsName());
                map.put("wifimac", instance.getWifiMac());
                map.put("defaultbrowser", "");
                map.put("osLanguage", instance.getOsLanguage());
                map.put("dpi", instance.getDpi());
                map.put("imsi", "");
                map.put("screenHeight", instance.getScreenHeight());
                map.put("screenWidth", instance.getScreenWidth());
                map.put("latitude", "0");
                map.put("longitude", "0");
                map.put("netType", "");
                map.put("packageName", context.getPackageName());
                HashMap<String, Object> map2 = addCommonParams(map);
                doRequest(context, "init", map2);
            }
        });
    }


    public static void reportRegister(String uid2, String username2) {

        final String uid = uid2;
        final String username = username2;

        ThreadPool.getInstance().execute(new Runnable() {

            public void run() {
                Log.d("qk.ad.sdk.aiu", "rs");

                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("username", username);
                HashMap<String, Object> map2 = addCommonParams(map);
                doRequest(appContext, "register", map2);
            }
        });
    }


    public static void reportLogin(String uid2, String username2) {

        final String uid = uid2;
        final String username = username2;

        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Log.d("qk.ad.sdk.aiu", "ls");

                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("username", username);
                HashMap<String, Object> map2 = addCommonParams(map);
                doRequest(appContext, "login", map2);
            }
        });
    }


    public static void reportRoleInfo(Boolean isCreate2, String gameRoleId2, String gameRoleName2, String gameRoleLevel2, String gameRoleServerId2, String gameRoleServerName2, String gameRoleBalance2, String vipLevel2, String partyName2, String uid2, String username2) {

        final Boolean isCreate = isCreate2;
        final String gameRoleId = gameRoleId2;
        final String gameRoleName = gameRoleName2;
        final String gameRoleLevel = gameRoleLevel2;
        final String gameRoleServerId = gameRoleServerId2;
        final String gameRoleServerName = gameRoleServerName2;
        final String gameRoleBalance = gameRoleBalance2;
        final String vipLevel = vipLevel2;
        final String partyName = partyName2;
        final String uid = uid2;
        final String username = username2;

        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Log.d("qk.ad.sdk.aiu", "uri");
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
                HashMap<String, Object> map2 = addCommonParams(map);
                doRequest(appContext, "updateRoleInfo", map2);
            }
        });
    }


    public static void reportPayment(String orderAmount, String cpOrderNo, String goodsID, String goodsName, String uid, String username, String currency, String gameRoleId, String gameRoleName, String gameRoleLevel, String gameRoleServerId, String gameRoleServerName) {

        final String orderAmount2 = orderAmount;
        final String cpOrderNo2 = cpOrderNo;
        final String goodsID2 = goodsID;
        final String goodsName2 = goodsName;
        final String uid2 = uid;
        final String username2 = username;
        final String currency2 = currency;
        final String gameRoleId2 = gameRoleId;
        final String gameRoleName2 = gameRoleName;
        final String gameRoleLevel2 = gameRoleLevel;
        final String gameRoleServerId2 = gameRoleServerId;
        final String gameRoleServerName2 = gameRoleServerName;

        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Log.d("qk.ad.sdk.aiu", "ps");

                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid2);
                map.put("username", username2);
                map.put("orderAmount", orderAmount2);
                map.put("cpOrderNo", cpOrderNo2);
                map.put("goodsID", goodsID2);
                map.put("goodsName", goodsName2);
                map.put("currency", currency2);
                map.put("gameRoleId", gameRoleId2);
                map.put("gameRoleName", gameRoleName2);
                map.put("gameRoleLevel", gameRoleLevel2);
                map.put("gameRoleServerId", gameRoleServerId2);
                map.put("gameRoleServerName", gameRoleServerName2);

                HashMap<String, Object> map2 = addCommonParams(map);
                doRequest(appContext, "paySuccess", map2);
            }
        });
    }



    public static void doRequest(Context context, String requestType, HashMap<String, Object> mapValue) {
        try {
            if (mapValue == null) {
                Log.e("qk.ad.sdk.aiu", "doRequest but mapValue is null");
                return;
            }
            JSONObject ret = null;
            Map<String, String> encodeParamsMap = ParamEncoder.encode(mapValue);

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
        map.put("time", System.currentTimeMillis());
        map.put("channelCode", "");
        map.put("adSdkVersion", "1.0.1");
        map.put("androidId", DeviceInfo.from(appContext).getAndroidId(appContext));
        return map;
    }
}
