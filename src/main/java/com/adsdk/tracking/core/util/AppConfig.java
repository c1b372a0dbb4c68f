package com.adsdk.tracking.core.util;

// The game's facts that every report carries; the host SDK fills them in before reporting.
public class AppConfig {
    public static String gameVersionCode = "";
    public static String gameVersion = "";
    public static String adId = "";
    public static String productCode = "";
}
