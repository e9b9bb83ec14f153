/*
 * Lets an activity's content draw under a transparent status bar with dark status bar icons, on
 * API 21 and later; older versions are left unchanged.
 */
package com.sylelin.xvideo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class StatusBarUtils {

    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = activity.getWindow().getDecorView();
            //让应用内容占据状态栏，状态栏文字为深色
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // Replaces every other system UI flag the decor view had, rather than adding to them.
            decorView.setSystemUiVisibility(option);
            //设置状态栏颜色为透明
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
