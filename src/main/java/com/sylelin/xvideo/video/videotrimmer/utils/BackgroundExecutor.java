/*
 * Delayed tasks wait on one scheduler thread and are then handed to a shared cached pool, so a
 * long task never holds up the timer for other delayed tasks. Tasks without a delay go straight to
 * the pool, which adds a thread whenever every existing thread is busy.
 */
package com.sylelin.xvideo.video.videotrimmer.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the UI thread, after an optional delay.
 */
public final class BackgroundExecutor {
    private static final ScheduledExecutorService DELAY_EXECUTOR = Executors.newSingleThreadScheduledExecutor();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private BackgroundExecutor() {
    }

    public static void execute(final Task task) {
        // A delay of zero or less runs the task at once.
        if (task.delay > 0) {
            DELAY_EXECUTOR.schedule(new Runnable() {
                @Override
                public void run() {
                    // The scheduler thread only forwards the task, which keeps it free for the
                    // next timer.
                    EXECUTOR.execute(task);
                }
            }, task.delay, TimeUnit.MILLISECONDS);
        } else {
            EXECUTOR.execute(task);
        }
    }

    public static abstract class Task implements Runnable {
        private final String id;
        private final long delay;
        private final String serial;

        public Task(String id, long delay, String serial) {
            this.id = id;
            this.delay = delay;
            this.serial = serial;
        }

        @Override
        public void run() {
            // Subclasses write execute(), and run() forwards to it.
            execute();
        }

        public abstract void execute();
    }
}
