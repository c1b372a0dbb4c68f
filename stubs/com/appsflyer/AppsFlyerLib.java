// Stand-in for the AppsFlyer SDK (com.appsflyer, not served by any registry): records the dev key,
// the conversion listener, the uninstall sender id, tracking starts and each event it is given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public String uninstallSenderId;
    public int trackingStarts;
    /** Each event: its name and a copy of its values. */
    public final List<Map.Entry<String, Map<String, Object>>> events =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void startTracking(Application application) {
        trackingStarts++;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        trackingStarts++;
    }

    public void enableUninstallTracking(String senderId) {
        uninstallSenderId = senderId;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(eventName,
                new HashMap<String, Object>(eventValues)));
    }
}
