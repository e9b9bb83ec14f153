package com.sylelin.xvideo.utils;

import com.zentetec.common.log.DLog;

/**
 * One-argument log for the app's own code; goes through DLog, so it prints only in debug builds.
 */
public class LogUtil {
    private static final String TAG = "xvideo";

    public static void i(String msg) {
        DLog.i(TAG, msg);
    }
}
