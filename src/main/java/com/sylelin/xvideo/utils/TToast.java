/*
 * Shows debug-only toasts through one lazily created, reused Toast, falling back to a log line
 * when no Toast is available; reset drops the cached instance so the next show builds a new one.
 */
package com.sylelin.xvideo.utils;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.Toast;

import com.sylelin.xvideo.BasicConfig;

public final class TToast {

    private static Toast sToast;

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    @SuppressLint("ShowToast")
    public static void show(String text, int duration) {
        // When the config is not debuggable, nothing is shown or logged.
        if (!BasicConfig.getInstance().isDebuggable()) {
            return;
        }

        Toast toast = getToast();
        if (toast != null) {
            toast.setDuration(duration);
            // String.valueOf turns a null text into the string "null" instead of passing null.
            toast.setText(String.valueOf(text));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + text);
        }
    }

    @SuppressLint("ShowToast")
    private static Toast getToast() {
        if (sToast == null) {
            sToast = Toast.makeText(BasicConfig.getInstance().getAppContext(), "",
                    Toast.LENGTH_SHORT);
        }
        return sToast;
    }

    /**
     * 将 sToast 置为 null。
     */
    public static void reset() {
        sToast = null;
    }
}
