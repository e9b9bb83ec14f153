package com.sylelin.xvideo.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Waits for the editors' background work (FFmpeg runs, media scans) while running the main
 * looper, and reads frames of results with the machine's ffmpeg.
 */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the call gives a non-null,
     * non-false value (60 s at most).
     */
    public static <T> T waitFor(String what, Callable<T> call) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = call.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The frame at the given second as 8-bit grey values. */
    public static byte[] grayFrame(File video, double second) {
        return frame(video, second, "gray");
    }

    /** The frame at the given second as interleaved R, G, B bytes. */
    public static byte[] rgbFrame(File video, double second) {
        return frame(video, second, "rgb24");
    }

    /** Mean absolute difference of two frames of the same size, 0 to 255. */
    public static double difference(byte[] a, byte[] b) {
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum / (double) a.length;
    }

    /** Largest difference between the R, G and B of any pixel: 0 for a frame with no colour. */
    public static int maxChroma(byte[] rgb) {
        int max = 0;
        for (int i = 0; i < rgb.length; i += 3) {
            int r = rgb[i] & 0xff;
            int g = rgb[i + 1] & 0xff;
            int b = rgb[i + 2] & 0xff;
            max = Math.max(max, Math.max(Math.abs(r - g), Math.max(Math.abs(g - b), Math.abs(r - b))));
        }
        return max;
    }

    private static byte[] frame(File video, double second, String pixelFormat) {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-ss", String.valueOf(second),
                    "-i", video.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", pixelFormat, "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            process.waitFor();
            return out.toByteArray();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
