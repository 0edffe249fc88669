/*
 * Static logging wrapper over android.util.Log with one process-wide switch: d and i check it, e
 * and exception do not. Messages pass through String.valueOf, so a null message logs as "null"
 * instead of failing.
 */
package com.welbetec.gaeagame.lib.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK 日志：d/i 只在开启日志时输出，e 与 exception 总是输出
 */
public class GaeaLog {

    /**
     * Off until setLoggingEnabled(true) is called; getDebugFlag only reports the build flag and
     * does not change this.
     */
    private static boolean loggingEnabled = false;

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean getDebugFlag(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (loggingEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (loggingEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void exception(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
