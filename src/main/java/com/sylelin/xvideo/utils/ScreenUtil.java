package com.sylelin.xvideo.utils;

import android.content.Context;
import android.content.res.Resources;

import com.zentetec.common.utils.DeviceUtils;

/**
 * Screen sizes for layout code; the measuring is DeviceUtils'.
 */
public class ScreenUtil {

    public static int dp2px(int dp) {
        return DeviceUtils.dip2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtils.getScreenWidthPx(context);
    }

    /**
     * True when the system draws an on-screen navigation bar (the framework's
     * config_showNavigationBar).
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && rs.getBoolean(id);
    }
}
