/*
 * Makes blocking HTTP calls with HttpURLConnection and parses the reply body as one JSON object.
 * request sends a GET, and the two post methods send form-encoded bodies built by encode. All
 * three go through send and differ only in timeout: 15000 ms, or 8000 ms for postAlternate, each
 * applied to both connect and read. A non-200 status, any exception or a body that is not a JSON
 * object gives null, so callers must check for null.
 */
package com.torrora.android.sdk.connect;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能模块名字:HTTP 请求, 结果为 JSON 对象, 失败为 null
 */
public class HttpConnector {

    private static final String TAG = "HttpConnector";

    public static JSONObject request(String url) {
        return send(url, null, 15000);
    }

    public static JSONObject postDefault(String url, Map<String, String> params) {
        return send(url, encode(params), 15000);
    }

    /** 主域名为 alphaplay/betaplay 时使用: 连接超时更短, 以便尽快切换到下一个域名 */
    public static JSONObject postAlternate(String url, Map<String, String> params) {
        return send(url, encode(params), 8000);
    }

    /**
     * Joins UTF-8 URL-encoded pairs with &, e.g. {a=1, b=x y} gives "a=1&b=x+y" in the map's
     * iteration order; null values become empty. A null map gives "" rather than null, so
     * postDefault with null params still sends an empty POST.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            } catch (Exception ignored) {
            }
        }
        return sb.toString();
    }

    private static JSONObject send(String url, String body, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Only a null body makes a GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Every status except 200, including redirects such as 302 and errors such as 500,
            // counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, url + " http " + conn.getResponseCode());
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
            // Decoded as UTF-8 whatever charset the server declares. A JSON array or plain text
            // throws here and ends in the catch.
            return new JSONObject(bos.toString("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return for a bad status.
            if (conn != null) conn.disconnect();
        }
    }
}
