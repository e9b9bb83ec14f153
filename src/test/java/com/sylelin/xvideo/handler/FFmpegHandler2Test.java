/*
 * Runs real ffmpeg commands through FFmpegHandler2 and checks which listener callbacks reach the
 * caller when a run fails and when it is killed part-way. The listener writes one tag per callback
 * into a shared text log, and the handler's own error and handleComplete flags are read alongside
 * it. waitFor polls a condition while running tasks queued on the main looper, so callbacks posted
 * there are delivered during the wait.
 */
package com.sylelin.xvideo.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

/**
 * The failure and cancel paths of an FFmpeg run (RxFFmpeg stand-in on the machine's ffmpeg) as
 * FFmpegHandler2 reports them to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FFmpegHandler2Test {

    /**
     * Callback log in call order; onContinue writes nothing, so the log holds only begin,
     * progress, complete and error entries.
     */
    private final StringBuilder events = new StringBuilder();

    private final OnStatusChangedListener listener = new OnStatusChangedListener() {
        @Override public void onBegin() { events.append("begin;"); }
        @Override public void onContinue() { }
        @Override public void onProgress(int progress, long progressTime) { events.append("progress;"); }
        @Override public void onComplete() { events.append("complete;"); }
        @Override public void onError(String message) { events.append("error:").append(message).append(';'); }
    };

    @Test
    public void failingCommandReportsErrorNotCompletion() {
        FFmpegHandler2 handler = new FFmpegHandler2(listener);
        handler.executeFFmpegCmd("ffmpeg -i /nonexistent/in.mp4 /nonexistent/out.mp4".split(" "));
        // Returns once the handler has set its error flag; the listener's tags are checked only
        // after that.
        waitFor(() -> handler.error);

        assertFalse(handler.handleComplete);
        // The error text must carry the system message for the missing input path.
        assertTrue(events.toString(), events.toString().contains("No such file or directory"));
        assertFalse(events.toString().contains("complete;"));
    }

    @Test
    public void exitKillsTheRunningCommandWithoutCompletionOrError() {
        FFmpegHandler2 handler = new FFmpegHandler2(listener);
        // -re makes ffmpeg read the 60 s test source at its native rate, so the run lasts about a
        // minute and is still going when exit is called.
        handler.executeFFmpegCmd("ffmpeg -re -f lavfi -i testsrc=duration=60 -f null -".split(" "));
        waitFor(() -> events.toString().contains("progress;"));

        RxFFmpegInvoke.getInstance().exit();
        // Waits until no child process of the test JVM has a command ending in ffmpeg, which means
        // the killed process has ended.
        waitFor(() -> ProcessHandle.current().descendants().noneMatch(p -> p.info().command().orElse("").endsWith("ffmpeg")));
        // Extra idle passes let any callback posted after the kill run, so a late onComplete or
        // onError would show up in the asserts below.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(handler.handleComplete);
        assertFalse(events.toString(), handler.error);
        assertEquals(-1, events.indexOf("complete;"));
        assertEquals(-1, events.indexOf("error:"));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Deadline of 20 s wall time; each pass runs the main looper's queued tasks and then
        // sleeps 20 ms before checking again.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of carrying on with the wait cut
                // short.
                throw new AssertionError(e);
            }
        }
    }
}
