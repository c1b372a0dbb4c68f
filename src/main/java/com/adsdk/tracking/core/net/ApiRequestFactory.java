/*
 * Sends form-encoded POST requests and parses each reply as JSON. Every public method names one
 * endpoint path (init, register, login, role, pay) and passes its map to a single shared post
 * routine. That routine URL-encodes the map into a body, appends the path to the base URL, writes
 * the body and reads the whole reply. It returns a JSONObject only for HTTP 200; any other status
 * becomes an IOException.
 */
package com.adsdk.tracking.core.net;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

// POSTs each report's form to the ad-tracking backend (base URL: system property "adtracking.url") and answers its JSON.
public class ApiRequestFactory {

    public static JSONObject createInitRequest(Map<String, String> params) throws Exception {
        return post("init", params);
    }

    public static JSONObject createRegisterRequest(Map<String, String> params) throws Exception {
        return post("register", params);
    }

    public static JSONObject createLoginRequest(Map<String, String> params) throws Exception {
        return post("login", params);
    }

    public static JSONObject createUpdateRoleInfoRequest(Map<String, String> params) throws Exception {
        return post("role", params);
    }

    public static JSONObject createPaySuccessRequest(Map<String, String> params) throws Exception {
        return post("pay", params);
    }

    /**
     * The body is built in the map's own iteration order, so a HashMap gives no fixed field order;
     * e.g. {"k":"a b"} encodes to k=a+b.
     */
    private static JSONObject post(String path, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Adds the separator only before the second and later pairs, so the body never starts
            // with '&'.
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as an empty value, e.g. k=.
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        URL url = new URL(System.getProperty("adtracking.url", "http://adtrack.example/") + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which may be null;
            // the read loop below allows for that.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads until read returns -1 at end of stream; a null stream leaves the buffer empty.
            for (int n; in != null && (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            // Any status other than 200, including other 2xx codes such as 204, throws with the
            // status and body in the message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("ad-tracking " + path + " answered " + code + ": " + buf.toString("UTF-8"));
            }
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            // Runs on success and on every exception, including the IOException above.
            conn.disconnect();
        }
    }
}
