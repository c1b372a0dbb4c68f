/*
 * Static helpers for the tracking SDK: a signed-query digest, MD5 hex encoding, AES encryption to
 * Base64, package version and manifest metadata lookups, and an asynchronous advertising-id fetch.
 * fetchAdIdAsync runs AdvertisingIdFetcher.getAdvertisingId on a ThreadPool worker, which keeps
 * that blocking lookup off the calling thread, and then always calls the callback, passing "" if
 * the lookup throws. None of the helpers keep state between calls.
 */
package com.adsdk.tracking.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.adsdk.tracking.core.callback.AdIdCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkUtils {

    // MD5 over the key-sorted "key=value&" pairs followed by the signing salt.
    public static String buildSignedQuery(HashMap<String, Object> params) {
        // A null or empty map gives null rather than the digest of the salt alone.
        if (params == null || params.size() == 0) {
            return null;
        }
        // TreeMap orders keys in natural String order, so the digest does not depend on HashMap
        // order. For example, {b=2, a=1} hashes "a=1&b=2&" followed by the salt, and a null value
        // appends as "null".
        TreeMap<String, Object> sortedParams = new TreeMap<>();
        sortedParams.putAll(params);
        StringBuffer buffer = new StringBuffer();
        for (String key : sortedParams.keySet()) {
            buffer.append(key);
            buffer.append("=");
            buffer.append(sortedParams.get(key));
            buffer.append("&");
        }
        buffer.append("YOUR_SIGN_SALT");
        return md5(buffer.toString());
    }

    /**
     * Hashes the UTF-8 bytes and returns the 16-byte digest as 32 lowercase hex characters.
     */
    public static String md5(String sBuf) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(sBuf.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] hash = digest.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            // Single-digit bytes are padded, so 0x0a becomes "0a" rather than "a", which keeps the
            // length at 32.
            if (Integer.toHexString(hash[i] & 255).length() == 1) {
                hexString.append("0");
                hexString.append(Integer.toHexString(hash[i] & 255));
            } else {
                hexString.append(Integer.toHexString(hash[i] & 255));
            }
        }
        return hexString.toString();
    }

    /**
     * Encrypts with AES in ECB mode with PKCS5 padding. The key's bytes are used directly, so they
     * must be 16, 24 or 32 bytes long. Base64.DEFAULT wraps the output with line breaks.
     */
    @SuppressLint({"TrulyRandom"})
    public static String aesEncrypt(String plainText, String key) throws Exception {
        byte[] encrypted = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            encrypted = cipher.doFinal(plainText.getBytes());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Returns the integer versionCode as a decimal string, or "" if the package lookup fails.
     */
    public static String getVersionCode(Context context) {
        String versionCode;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "";
        }
        return versionCode;
    }

    /**
     * Returns the manifest versionName, or "" if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName;
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    public static void fetchAdIdAsync(final Context context, final AdIdCallback callback){
        ThreadPool.getInstance().execute(new Runnable(){
            @Override
            public void run(){
                String adId = "";
                try{
                    adId = AdvertisingIdFetcher.getAdvertisingId(context,callback);
                }catch (Exception e) {
                    printThrowableInfo(e);
                }
                // Runs on the pool thread, not the caller's thread, with "" or the fetched or
                // cached id.
                callback.onAdIdReceived(adId);
            }
        });
    }

    /**
     * Writes the full stack trace to logcat at debug level, between begin and end marker lines.
     */
    public static void printThrowableInfo(Throwable throwable) {
        Log.d("qk.ad.sdk.su", "====printThrowableInfo begin====");
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        Log.d("qk.ad.sdk.su", stringWriter.toString());
        Log.d("qk.ad.sdk.su", "====printThrowableInfo end====");
    }
    /**
     * Returns "" when the app has no metadata bundle. Bundle.getString returns null when the key
     * is absent or its value is not a String.
     */
    public static String getMetaData(Activity activity, String key) {
        String value = "";
        try {

            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                value = metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("qk.ad.sdk.su", "metaData = " + value);

        return value;
    }


}
