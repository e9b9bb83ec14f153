package com.sylelin.xvideo.video.videotrimmer.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts tasks to the UI thread, after an optional delay.
 */
public final class UiThreadExecutor {

    private UiThreadExecutor() {
    }

    public static void runTask(String id, Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
