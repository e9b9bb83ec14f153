package com.sylelin.xvideo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sample media for tests, made at test time with the machine's ffmpeg (lavfi test sources), and
 * ffprobe read-outs of results.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /** An H.264/AAC mp4 of the test pattern with a 440 Hz tone. */
    public static File video(File dir, String name, int seconds, int width, int height) {
        File out = new File(dir, name);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getPath());
        return out;
    }

    /** An audio file of a 440 Hz tone; the codec follows the name's extension (.mp3, .m4a, .wav). */
    public static File audio(File dir, String name, int seconds) {
        File out = new File(dir, name);
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, out.getPath());
        return out;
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
        return run(args).trim();
    }

    private static void ffmpeg(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        run(command);
    }

    private static String run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException(command + " failed: " + out);
            }
            return out.toString("UTF-8");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
