package com.sylelin.xvideo.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the FFmpeg tool tests (issues 4, 5): sample clips made with the machine's ffmpeg,
 * frames read back as 8-bit luma, and waiting for the background FFmpeg run while the main
 * looper works off its callbacks.
 */
public final class DMedia {

    public static final int W = 320;
    public static final int H = 240;

    private DMedia() {
    }

    /**
     * A grey clip whose brightness counts the frames (16 + frame number), with a tone, so its first
     * and last frames are told apart at a glance.
     */
    public static File counterVideo(File dir, String name, int seconds) {
        return make(new File(dir, name), "-f", "lavfi", "-i", "color=c=black:size=" + W + "x" + H + ":rate=25:duration=" + seconds
                + ",geq=lum='16+N':cb=128:cr=128", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
    }

    /** The test pattern with a white 40x40 square burned in at (200, 40). */
    public static File squareVideo(File dir, String name, int seconds) {
        return make(new File(dir, name), "-f", "lavfi", "-i", "testsrc2=size=" + W + "x" + H + ":rate=25:duration=" + seconds,
                "-vf", "drawbox=x=200:y=40:w=40:h=40:color=white:t=fill", "-c:v", "libx264", "-pix_fmt", "yuv420p");
    }

    /** Luma of the frame at 1 s, or of the first (-1) or last (-2) frame; width x height bytes. */
    public static byte[] luma(File video, double at) {
        List<String> args = new ArrayList<>();
        if (at == -2) {
            args.addAll(Arrays.asList("-sseof", "-0.3"));
        } else if (at >= 0) {
            args.addAll(Arrays.asList("-ss", String.valueOf(at)));
        }
        args.addAll(Arrays.asList("-i", video.getPath()));
        if (at != -2) {
            args.addAll(Arrays.asList("-frames:v", "1"));
        }
        args.addAll(Arrays.asList("-f", "rawvideo", "-pix_fmt", "gray", "-"));
        byte[] all = run(args);
        int frame = W * H;
        return Arrays.copyOfRange(all, all.length - frame, all.length);
    }

    /** Mean luma of the rectangle [x0,x1) x [y0,y1). */
    public static double mean(byte[] luma, int x0, int x1, int y0, int y1) {
        long sum = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                sum += luma[y * W + x] & 0xff;
            }
        }
        return sum / (double) ((x1 - x0) * (y1 - y0));
    }

    /** Mean absolute difference of two frames in rows [y0,y1). */
    public static double diff(byte[] a, byte[] b, int y0, int y1) {
        long sum = 0;
        for (int i = y0 * W; i < y1 * W; i++) {
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum / (double) ((y1 - y0) * W);
    }

    /**
     * Works off the main looper until the condition holds (background FFmpeg, Glide), letting the
     * looper's clock run along so delayed posts come due.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static File make(File out, String... args) {
        List<String> list = new ArrayList<>(Arrays.asList("-y"));
        list.addAll(Arrays.asList(args));
        list.add(out.getPath());
        run(list);
        return out;
    }

    private static byte[] run(List<String> args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error"));
        command.addAll(args);
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException(command + " failed");
            }
            return out.toByteArray();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
