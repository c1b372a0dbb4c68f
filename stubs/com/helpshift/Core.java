// Stand-in for Helpshift's Core (com.helpshift, not served by any registry): records the provider and the
// install credentials (api key, domain, app id) and config; refuses empty credentials as the real install does.
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;

public class Core {
    public static All provider;
    public static String apiKey;
    public static String domain;
    public static String appId;
    public static InstallConfig installConfig;

    public static void init(All all) {
        provider = all;
    }

    public static void install(Application application, String key, String domainName, String id, InstallConfig config)
            throws InstallException {
        if (key == null || key.isEmpty() || domainName == null || domainName.isEmpty() || id == null || id.isEmpty()) {
            throw new InstallException("apiKey, domain and appId must be set");
        }
        apiKey = key;
        domain = domainName;
        appId = id;
        installConfig = config;
    }
}
