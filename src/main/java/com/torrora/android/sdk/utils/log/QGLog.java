/*
 * Sends each line to logcat and to LogReporter with a level letter; a null message prints as
 * "null" in logcat but reaches LogReporter unchanged, and exceptions are recorded as stack-trace
 * text.
 */
package com.torrora.android.sdk.utils.log;

import android.util.Log;

/**
 * 功能模块名字:SDK 日志, 校验 Google Play 订单期间由 LogReporter 记录
 */
public class QGLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        LogReporter.record("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        LogReporter.record("E", tag, msg);
    }

    public static void LogException(Throwable e) {
        Log.e("QGLog", "exception", e);
        LogReporter.record("E", "QGLog", Log.getStackTraceString(e));
    }
}
