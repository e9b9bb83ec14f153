/*
 * Runs an FFmpeg command through RxFFmpeg and relays its lifecycle to an OnStatusChangedListener.
 * executeFFmpegCmd creates a new inner subscriber, signals onBegin, resets the handleComplete and
 * error flags, then subscribes to the command's stream. The inner subscriber shares those public
 * flags with the outer class, setting them on finish or string error, so callers can poll them. It
 * forwards progress and disposes the current subscriber on finish or cancel.
 */
package com.sylelin.xvideo.handler;

import android.util.Log;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class FFmpegHandler2 {

    public boolean error=false;
    public boolean handleComplete;
    /**
     * Replaced on every run; the callbacks dispose whatever subscriber this field holds when they
     * fire.
     */
    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;
    private final OnStatusChangedListener onStatusChangedListener;

    public FFmpegHandler2(OnStatusChangedListener onStatusChangedListener) {
        this.onStatusChangedListener = onStatusChangedListener;
    }

    public void executeFFmpegCmd(String[] command) {
        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
        onStatusChangedListener.onBegin();
        // Reset only after onBegin and before subscribing, so a rerun never sees the previous
        // run's flags.
        handleComplete = false;
        error=false;
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(myRxFFmpegSubscriber);
    }

    class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        @Override
        public void onFinish() {
            handleComplete = true;
            onStatusChangedListener.onComplete();
            myRxFFmpegSubscriber.dispose();
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            Log.i("--rxffmpeg--", "progress = " + progress + "-- progressTime = " + progressTime);
            // negative progress values are reported as zero
                if (progress < 0) {
                    progress = 0;
                }
                onStatusChangedListener.onProgress(progress, progressTime);
        }

        @Override
        public void onCancel() {
            myRxFFmpegSubscriber.dispose();
        }

        @Override
        public void onError(Throwable e) {
            // Only defers to the base class; unlike the string variant, it neither sets error nor
            // notifies the listener.
            super.onError(e);
        }

        @Override
        public void onError(String message) {
            Log.i("--rxffmpeg--", "message = " + message);
            // The listener's onError ends the caller's progress and tells the user.
            error=true;
            onStatusChangedListener.onError(message);
            // The listener is told first, then the library's running FFmpeg is asked to exit.
            RxFFmpegInvoke.getInstance().exit();
        }
    }
}
