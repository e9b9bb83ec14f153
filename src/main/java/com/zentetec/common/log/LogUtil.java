package com.zentetec.common.log;

import android.util.Log;

/**
 * Backend of DLog and RLog: writes to android.util.Log. The trace level is a bit mask, one bit
 * per priority, Log.VERBOSE at bit 1 up to Log.ERROR at bit 5 (RLog's 62 lets all through); a priority whose bit is clear is dropped.
 */
public class LogUtil {

    private static int sTraceLevel = 0xFF;

    public static void setTraceLevel(int level) {
        sTraceLevel = level;
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        if ((sTraceLevel & (1 << (priority - 1))) == 0) {
            return;
        }
        Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    /**
     * android.util.Log writes at once, so there is nothing buffered to flush.
     */
    public static void flush() {
    }
}
