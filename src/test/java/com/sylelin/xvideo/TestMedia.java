package com.sylelin.xvideo;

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
import java.util.function.Supplier;

/**
 * Sample media for tests, made at test time with the machine's ffmpeg (lavfi test sources),
 * ffprobe read-outs and frames of results, and waiting for background work on the main looper.
 */
public final class TestMedia {

    /** Size of the counter and square clips. */
    public static final int W = 320;
    public static final int H = 240;

    private TestMedia() {
    }

    /** An H.264/AAC mp4 of the test pattern with a 440 Hz tone. */
    public static File video(File dir, String name, int seconds, int width, int height) {
        return make(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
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

    /** Runs ffmpeg with the arguments and the output file last; gives the file. */
    public static File make(File out, String... args) {
        List<String> list = new ArrayList<>(Arrays.asList("-y"));
        list.addAll(Arrays.asList(args));
        list.add(out.getPath());
        ffmpeg(list.toArray(new String[0]));
        return out;
    }

    /** Runs ffmpeg quietly; gives what it writes to stdout. */
    public static byte[] ffmpeg(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error"));
        command.addAll(Arrays.asList(args));
        return run(command);
    }

    /**
     * ffprobe's value(s) of the first video (or, with "a", audio) stream or of the format, e.g.
     * probe(f, "v", "stream=width,height") gives "320,240", probe(f, null, "format=duration") "6.000000".
     */
    public static String probe(File file, String stream, String entries) {
        List<String> args = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (stream != null) {
            args.addAll(Arrays.asList("-select_streams", stream + ":0"));
        }
        args.addAll(Arrays.asList("-show_entries", entries, "-of", "csv=p=0", file.getPath()));
        return new String(run(args)).trim();
    }

    /** The frame at the given second as 8-bit grey values; a negative second gives the last frame. */
    public static byte[] grayFrame(File video, double second) {
        return frame(video, second, "gray");
    }

    /** The frame at the given second as interleaved R, G, B bytes; a negative second gives the last frame. */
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

    /** Mean of the rectangle [x0,x1) x [y0,y1) of a W x H grey frame. */
    public static double mean(byte[] gray, int x0, int x1, int y0, int y1) {
        long sum = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                sum += gray[y * W + x] & 0xff;
            }
        }
        return sum / (double) ((x1 - x0) * (y1 - y0));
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

    /** Goertzel power of one frequency in mono 16-bit little-endian PCM. */
    public static double power(byte[] pcm, int sampleRate, double frequency) {
        double coeff = 2 * Math.cos(2 * Math.PI * frequency / sampleRate);
        double s1 = 0;
        double s2 = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            double s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) + coeff * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return s1 * s1 + s2 * s2 - coeff * s1 * s2;
    }

    /**
     * Works off the main looper, its clock going on with the real one so delayed posts come due,
     * until the call gives a non-null, non-false value (60 s at most), and gives that value.
     */
    public static <T> T waitFor(Supplier<T> call) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = call.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static byte[] frame(File video, double second, String pixelFormat) {
        // seeking from the end, the reversed run starts with the last frame
        return second < 0
                ? ffmpeg("-sseof", String.valueOf(second), "-i", video.getPath(), "-vf", "reverse", "-frames:v", "1",
                        "-f", "rawvideo", "-pix_fmt", pixelFormat, "-")
                : ffmpeg("-ss", String.valueOf(second), "-i", video.getPath(), "-frames:v", "1",
                        "-f", "rawvideo", "-pix_fmt", pixelFormat, "-");
    }

    private static byte[] run(List<String> command) {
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
