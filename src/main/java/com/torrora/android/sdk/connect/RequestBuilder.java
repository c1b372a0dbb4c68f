/*
 * Builds the parameter map for server requests. It adds the caller's values as strings; the
 * product, channel, device and SDK version fields; the signed-in uid and token when present; and a
 * time in seconds. It adds a sign computed over all the other entries last.
 */
package com.torrora.android.sdk.connect;

import android.content.Context;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.utils.DeviceUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 功能模块名字:请求参数, 加上公共参数和签名
 */
public class RequestBuilder extends HashMap<String, String> {

    public static RequestBuilder buildParams(Context context, Map<String, Object> params) {
        RequestBuilder builder = new RequestBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Null values become empty strings, and sign later leaves such entries out of the
                // hash.
                builder.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        // Put after the caller's values, so these common fields overwrite caller entries under the
        // same keys, unlike uid below.
        builder.put("productCode", QuickGameSDKImpl.getInstance().getProductId());
        builder.put("channelCode", QuickGameSDKImpl.getInstance().getChannelId());
        builder.put("deviceId", DeviceUtils.getDeviceId(context));
        builder.put("sdkVersion", QuickGameManager.getInstance().getSdkVersion());
        LoginSession session = GameSessionManager.getInstance().getLoginSession();
        QGUserData userData = session == null ? null : session.getUserData();
        // A uid passed by the caller wins over the session's uid.
        if (userData != null && !builder.containsKey("uid")) {
            builder.put("uid", userData.getUid());
        }
        if (session != null && session.getToken() != null) {
            builder.put("authToken", session.getToken());
        }
        // Whole seconds, e.g. 12345678 ms gives "12345".
        builder.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Must come last because it covers every other entry; anything put after it would not be
        // signed.
        builder.put("sign", sign(builder, QuickGameManager.getInstance().getProductKey()));
        return builder;
    }

    /** md5 of the sorted non-empty "key=value&" pairs followed by the product key */
    static String sign(Map<String, String> params, String productKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order, so e.g. {b=2, a=1, c=""} with key K hashes
        // "a=1&b=2&K".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && e.getValue().length() > 0) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append(productKey);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            // Pads to 32 lowercase hex digits, because BigInteger drops leading zeros.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }
}
