/*
 * Shows short or long toasts from the application context, keeping only the latest Toast so that
 * each new message cancels the previous one first.
 */
package com.sylelin.xvideo.utils;

import android.widget.Toast;

import com.sylelin.xvideo.App;

/**
 * 简单实现短时间显示和长时间显示。
 * 注意：显示前取消上一个 toast，避免重复显示。
 */
public class ToastUtils {
    private static Toast toast;

    public static void showShort(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(App.mContext, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showShort(int resId) {
        // Resolves the resource id to a string and reuses the text path, so it also cancels the
        // previous toast.
        showShort(App.mContext.getString(resId));
    }

    public static void showLong(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(App.mContext, text, Toast.LENGTH_LONG);
        toast.show();
    }
}
