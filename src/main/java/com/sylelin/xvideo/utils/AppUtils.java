package com.sylelin.xvideo.utils;

import android.content.Context;

/**
 * App state checks.
 */
public class AppUtils {

    /**
     * True when no screen of this app is in front any more, e.g. after Home was pressed. Another
     * screen of the app covering this one still counts as foreground.
     */
    public static boolean isApplicationAtBackground(Context context) {
        return !com.blankj.utilcode.util.AppUtils.isAppForeground();
    }
}
