/*
 * Posts work to the main looper, either at once or after a delay. Each call makes a new Handler
 * and keeps no reference to it, so nothing here can cancel a post.
 */
package com.zentetec.common.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class ThreadPool {

    public static void runUITask(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void runUITask(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
