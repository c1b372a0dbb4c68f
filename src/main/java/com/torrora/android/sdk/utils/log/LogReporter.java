/*
 * Buffers SDK log lines in memory only while a capture is open. The package-private record call
 * appends a timestamped line while capturing and otherwise does nothing. startLogging clears the
 * buffer and opens a capture, and stopLogging closes it, writes the buffer out and clears it. The
 * buffer, the flag and the file write are all guarded by the lock on the static list.
 */
package com.torrora.android.sdk.utils.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能模块名字:支付校验期间记录 SDK 日志, 结束时追加写入 files/qg_verify.log
 */
public class LogReporter {

    private static LogReporter instance;
    private static final List<String> lines = new ArrayList<String>();
    private static boolean logging = false;
    private Context context;

    public static synchronized LogReporter getInstance(Context context) {
        if (instance == null) {
            instance = new LogReporter();
        }
        // Only the application context is kept, so passing an Activity does not hold on to it. A
        // null context leaves any earlier one in place.
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    static void record(String level, String tag, String msg) {
        synchronized (lines) {
            if (logging) {
                lines.add(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg);
            }
        }
    }

    public void startLogging() {
        synchronized (lines) {
            lines.clear();
            logging = true;
        }
    }

    public void stopLogging() {
        synchronized (lines) {
            logging = false;
            // If getInstance was never given a context, the lines are not written. They stay in
            // the list until the next startLogging clears them.
            if (context == null || lines.isEmpty()) {
                return;
            }
            // The file is opened in append mode, so each capture adds to it. A failed write is
            // logged, and the lines are cleared anyway.
            try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "qg_verify.log"), true)) {
                for (String line : lines) {
                    writer.write(line + "\n");
                }
            } catch (Exception e) {
                android.util.Log.e("LogReporter", "write failed", e);
            }
            lines.clear();
        }
    }
}
