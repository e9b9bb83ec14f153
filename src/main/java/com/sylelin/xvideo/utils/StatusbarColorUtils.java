package com.sylelin.xvideo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Status bar icon colour.
 */
public class StatusbarColorUtils {

    /**
     * Dark icons (for a light status bar) when the given icon colour is dark, light icons
     * otherwise. Other system UI flags are kept.
     */
    public static void setStatusBarDarkIcon(Activity activity, int color) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isDark(color)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    private static boolean isDark(int color) {
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128 * 1000;
    }
}
