package com.sylelin.xvideo.utils;

import android.content.Context;

import com.zentetec.common.utils.DeviceUtils;

public class UIUtils {

    /**
     * Height of the system status bar in px, used as top margin under a transparent status bar.
     */
    public static float getStatusBarHeight(Context context) {
        return DeviceUtils.getStatusBarHeight(context);
    }
}
