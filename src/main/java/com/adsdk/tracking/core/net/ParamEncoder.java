/*
 * Packs a parameter map into the two-field form that ApiRequestFactory posts.
 */
package com.adsdk.tracking.core.net;

import com.adsdk.tracking.core.util.SdkUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// A report's form: "data" = the params as JSON, AES-encrypted (Base64); "sign" = SdkUtils.buildSignedQuery(params).
public class ParamEncoder {
    /**
     * The key passed to SdkUtils.aesEncrypt for the data field.
     */
    public static final String AES_KEY = "YOUR_AES_KEY_16B";

    public static Map<String, String> encode(HashMap<String, Object> params) throws Exception {
        Map<String, String> form = new HashMap<>();
        // new JSONObject(params) serialises the map; any encryption failure propagates as the
        // declared Exception.
        form.put("data", SdkUtils.aesEncrypt(new JSONObject(params).toString(), AES_KEY));
        form.put("sign", SdkUtils.buildSignedQuery(params));
        return form;
    }
}
