/*
 * Sends HTTP requests to the SDK's API hosts through HttpConnector and always returns a
 * JSONObject, building one with result false and an error message when no response arrives. The
 * base URLs come from JVM system properties with built-in defaults. postRequest tries the stored
 * base URL first, moves through the rest of accessUrls in a ring, and remembers the base that
 * answered. One instance is shared through getInstance, so that remembered index carries over from
 * one call to the next.
 */
package com.torrora.android.sdk.connect;

import android.util.Base64;
import android.util.Log;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.utils.log.LogReporter;

import java.util.Map;

import org.json.JSONObject;

/**
 * 功能模块名字:访问地址管理
 */
public class QGConnectManager {

    /**
     * Base URLs tried in order by postRequest. The array holds one entry unless it is replaced,
     * since it is public, static and not final. The path is appended with no separator, so the
     * trailing slash on the default value is what divides host from path.
     */
    public static String[] accessUrls = {System.getProperty("qg.accessUrl", "http://api.alphaplay.example/")};

    /**
     * Index into accessUrls where postRequest starts. It changes only after a request succeeds on
     * another index.
     */
    private int currentUrlIndex = 0;


    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this class, and
     * class initialization makes sure that happens only once.
     */
    private static class InstanceHolder {
        private static QGConnectManager INSTANCE = new QGConnectManager();
    }

    private QGConnectManager() {

    }

    public static QGConnectManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Asks the backup-domain service about the fixed default host. The host goes in as Base64 text
     * in the host query parameter. Both the service URL and the host value are built here, each
     * time it is called.
     */
    public JSONObject fetchBackupDomain() {
        Log.d("QGConnectManager", "开始获取备用域名地址...");

        String defaultUrl = "http://api.alphaplay.example";
        // NO_WRAP keeps the encoded value on one line, so no newline ends up inside the query
        // string.
        String base64Url = Base64.encodeToString(defaultUrl.getBytes(), Base64.NO_WRAP);
        Log.d("QGConnectManager", "Base64---->" + base64Url);
        String finalURL = System.getProperty("qg.backupDomainUrl", "http://203.0.113.10:89/api/serverlist?host=") + base64Url;
        Log.d("QGConnectManager", "final url = " + finalURL);
        JSONObject result = HttpConnector.request(finalURL);
        // A null from HttpConnector means no usable response. It is turned into the same failure
        // object postRequest returns, so callers test the result flag and never test for null.
        if (result == null) {
            Log.d("QGConnectManager", "result is null!");
            try {
                result = new JSONObject();
                result.put("result", false);
                result.put("error", "Connection failed, please check your network.");
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }

        }


        return result;

    }

    /**
     * Posts params to base URL + path and returns the first non-null response. The retry loop
     * below decides how many attempts each base gets. When every attempt fails, the caller gets a
     * failure JSONObject.
     */
    public JSONObject postRequest(String path, Map<String, String> params) {

        // LogReporter is started only for paths containing postGooglePlayVerify, and only when the
        // primary host matches these names. The same test at the end stops it again.
        if (path.contains("postGooglePlayVerify")) {
            if (accessUrls[0].contains("alphaplay") || accessUrls[0].contains("betaplay")) {
                LogReporter.getInstance(QuickGameSDKImpl.getInstance().getCurrentActivity()).startLogging();
            }
        }

        for (int i = 0; i < accessUrls.length; i++) {
            Log.d("Overseas", "ACCESS_URLS = " + accessUrls[i]);
        }


        int index = currentUrlIndex;
        int counter = 0;
        JSONObject result = null;

        // Trace with two bases and currentUrlIndex 0. Passes 1 and 2 post to index 0. On pass 3
        // counter passes 2, so index moves to 1 and counter resets to 0. Index 1 then gets passes
        // with counter 0, 1 and 2. With a single base, pass 3 wraps index back to 0 and breaks, so
        // there are two attempts in total.
        do {
            counter++;
            if (counter > 2) {
                index++;
                if (index >= accessUrls.length) {
                    index = 0;
                }

                // Coming back to the starting index means every base has had its turns. This is
                // the loop's only exit other than a success.
                if (index == currentUrlIndex) {
                    break;
                }

                counter = 0;
            }

            if (index >= accessUrls.length) {
                index = 0;
            }

            String url = String.format("%s%s", accessUrls[index], path);
            Log.d("QGConnectManager", "post request===" + url);

            //按主域名选择不同的请求方法
            if (accessUrls[0].contains("alphaplay") || accessUrls[0].contains("betaplay")) {
                // The post method is chosen from accessUrls[0] and not from the URL being tried,
                // so every base in one call uses the same method.
                result = HttpConnector.postAlternate(url, params);
            } else {
                result = HttpConnector.postDefault(url, params);
            }

            if (result != null) {
                break;
            }
        } while (true);

        // If every base failed, the caller gets the same result/error shape as fetchBackupDomain.
        if (result == null) {
            try {
                result = new JSONObject();
                result.put("result", false);
                result.put("error", "Connection failed, please check your network.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Saving the base that answered lets the next call start there and skip bases that
            // just failed.
            if (index != currentUrlIndex) {
                currentUrlIndex = index;
            }
        }

        // Pairs with the startLogging at the top. It runs on success and on failure, because the
        // loop always ends here.
        if (path.contains("postGooglePlayVerify")) {
            if (accessUrls[0].contains("alphaplay") || accessUrls[0].contains("betaplay")) {
                LogReporter.getInstance(QuickGameSDKImpl.getInstance().getCurrentActivity()).stopLogging();
            }
        }
        return result;
    }
}
