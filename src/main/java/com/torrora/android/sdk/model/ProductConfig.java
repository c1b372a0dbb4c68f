/*
 * Fetches the product's configuration from the init endpoint and answers the later configuration
 * requests. requestProductInfo turns one init answer into two things: process-wide static switches
 * (which sign-in options show, the region code) and a ProductConfig instance holding the pay mode,
 * version info and customer-service state. It also fills the tracking AppConfig fields and sends
 * the init report. requestPayment later replaces that instance's pay fields and sets the static
 * url or paymentError, which callers read after it returns. requestExtraInfo and
 * requestBackupDomain each make one request and store or return one or two values.
 */
package com.torrora.android.sdk.model;

import android.content.Context;
import android.util.Log;

import com.adsdk.tracking.core.callback.AdIdCallback;
import com.adsdk.tracking.core.util.AppConfig;
import com.adsdk.tracking.core.util.ReportClient;
import com.adsdk.tracking.core.util.SdkUtils;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.WalletInfo;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.QGConnectManager;
import com.torrora.android.sdk.connect.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能模块名字:产品配置 (初始化接口的结果) 与配置类请求
 */
public class ProductConfig {

    private static final String TAG = "ProductConfig";

    /**
     * These statics keep their defaults until an init succeeds. A failed init returns before any
     * assignment, so they keep whatever an earlier successful call wrote.
     */
    public static boolean isGoogleEnabled = false;
    public static boolean isFacebookEnabled = false;
    public static boolean isLineEnabled = false;
    public static boolean isVkEnabled = false;
    public static boolean isTwitterEnabled = false;
    public static boolean isNaverEnabled = false;
    public static boolean isGuestMode = false;
    public static boolean isEmailLoginHidden = false;
    public static String regionCode = "";
    /**
     * url and paymentError are written only by requestPayment, url on success and paymentError on
     * refusal. Neither is cleared on the other branch, so each keeps the value from the last call
     * that set it.
     */
    public static String url = "";
    public static String paymentError = "";

    /**
     * payWay and payFast are filled by init and replaced by requestPayment. walletInfo is set only
     * by requestPayment, so it is null until a payment answer is read.
     */
    private ServerConfig serverConfig;
    private CustomerServiceConfig customerServiceConfig;
    private WalletInfo walletInfo;
    private String payWay;
    private String payFast;

    public static class CustomerServiceConfig {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** the init answer, or null when the server can't be reached or refuses the product */
    public static ProductConfig requestProductInfo(Context context) {
        try {
            // Any exception from the request or from the JSON reads below ends in the catch and
            // yields null. That includes a missing "data" object, because getJSONObject throws
            // where optJSONObject would not.
            JSONObject response = PayApi.requestInit(RequestBuilder.buildParams(context, null));
            // optBoolean gives false when "result" is missing or unreadable, so such an answer
            // counts as a refusal.
            if (!response.optBoolean("result")) {
                Log.d(TAG, "init failed: " + response);
                return null;
            }
            JSONObject data = response.getJSONObject("data");
            JSONObject login = data.optJSONObject("loginConfig");
            // An empty object stands in for a missing loginConfig, so every flag below reads
            // optInt's 0 and comes out false instead of throwing.
            if (login == null) {
                login = new JSONObject();
            }
            // Only the exact value 1 turns an option on. A 0, a 2, a missing key or a non-number
            // all turn it off.
            isGoogleEnabled = login.optInt("google") == 1;
            isFacebookEnabled = login.optInt("facebook") == 1;
            isLineEnabled = login.optInt("line") == 1;
            isVkEnabled = login.optInt("vk") == 1;
            isTwitterEnabled = login.optInt("twitter") == 1;
            isNaverEnabled = login.optInt("naver") == 1;
            isGuestMode = login.optInt("guest") == 1;
            isEmailLoginHidden = login.optInt("hideEmail") == 1;
            regionCode = data.optString("regionCode");

            ProductConfig config = new ProductConfig();
            config.payWay = data.optString("payWay");
            config.payFast = data.optString("payFast");
            // serverConfig stays null when the answer has no "version" object, so getServerConfig
            // can return null.
            if (data.optJSONObject("version") != null) {
                config.serverConfig = new ServerConfig(data.getJSONObject("version"));
            }
            // Unlike serverConfig, customerServiceConfig is always set. It is enabled only when
            // the object exists and its "enabled" is 1.
            config.customerServiceConfig = new CustomerServiceConfig();
            JSONObject cs = data.optJSONObject("customerService");
            config.customerServiceConfig.enabled = cs != null && cs.optInt("enabled") == 1;

            // The product code and app version are set before reportInit below, so the init report
            // can carry them.
            AppConfig.productCode = QuickGameSDKImpl.getInstance().getProductId();
            AppConfig.gameVersionCode = SdkUtils.getVersionCode(context);
            AppConfig.gameVersion = SdkUtils.getVersionName(context);
            // AppConfig.adId keeps its earlier value until this callback runs.
            SdkUtils.fetchAdIdAsync(context, new AdIdCallback() { // 先于 init 上报 (同一个上报线程)
                @Override
                public void onAdIdReceived(String adId) {
                    AppConfig.adId = adId;
                }
            });
            ReportClient.reportInit(context, AppConfig.productCode);
            return config;
        } catch (Exception e) {
            Log.e(TAG, "init answer unreadable", e);
            return null;
        }
    }

    /** the notice shown after init */
    public static void requestExtraInfo(Context context) {
        // Nothing here catches exceptions, so anything thrown by the request, or a null answer,
        // reaches the caller. On a refused answer the notice fields keep their previous values.
        JSONObject response = PayApi.requestExtraInfo(RequestBuilder.buildParams(context, null));
        JSONObject data = response.optJSONObject("data");
        if (response.optBoolean("result") && data != null) {
            QuickGameSDKImpl.showNotice = data.optInt("showNotice");
            QuickGameSDKImpl.noticeContent = data.optString("notice");
        }
    }

    /** a backup access URL from the domain list server, or null */
    public static String requestBackupDomain(Context context) {
        // The context argument is not used. An empty "domain" string is treated like a missing one
        // and gives null.
        JSONObject response = QGConnectManager.getInstance().fetchBackupDomain();
        JSONObject data = response.optJSONObject("data");
        if (!response.optBoolean("result") || data == null || data.optString("domain").length() == 0) {
            return null;
        }
        return data.optString("domain");
    }

    /** asks the server how this order is to be paid; false (with paymentError) when it refuses */
    public static boolean requestPayment(Context context, QGOrderInfo orderInfo, QGRoleInfo roleInfo, ProductConfig productInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("goodsId", orderInfo.getGoodsId());
        params.put("amount", orderInfo.getAmount());
        params.put("productOrderNo", orderInfo.getProductOrderId());
        params.put("serverName", roleInfo.getServerName());
        params.put("roleId", roleInfo.getRoleId());
        JSONObject response = PayApi.requestPayment(RequestBuilder.buildParams(context, params));
        JSONObject data = response.optJSONObject("data");
        // On refusal the message is taken from error.message when "error" is an object, and
        // otherwise from "error" as a string, which is empty when absent. For example,
        // {"result":false,"error":{"message":"x"}} sets paymentError to "x".
        if (!response.optBoolean("result") || data == null) {
            JSONObject error = response.optJSONObject("error");
            paymentError = error != null ? error.optString("message") : response.optString("error");
            return false;
        }
        productInfo.payWay = data.optString("payWay");
        productInfo.payFast = data.optString("payFast");
        // walletInfo is reset to null when this answer has no wallet, so a wallet from an earlier
        // order is not carried over.
        productInfo.walletInfo = data.optJSONObject("wallet") == null ? null : new WalletInfo(data.optJSONObject("wallet"));
        url = data.optString("url");
        return true;
    }

    public ServerConfig getServerConfig() { return serverConfig; }
    public CustomerServiceConfig getCustomerServiceConfig() { return customerServiceConfig; }
    public WalletInfo getWalletInfo() { return walletInfo; }
    public String getPayWay() { return payWay; }
    public String getPayFast() { return payFast; }
}
