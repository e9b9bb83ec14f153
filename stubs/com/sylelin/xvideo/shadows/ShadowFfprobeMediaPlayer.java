// Stand-in for the media framework's MediaPlayer under Robolectric (whose own shadow refuses any
// source a test has not described): a file path gets its real duration from the machine's ffprobe,
// a missing file fails with IOException as on a device, other sources are left to Robolectric.
// Nothing is decoded or heard. Registered in src/test/resources/robolectric.properties (tests and the start command).
package com.sylelin.xvideo.shadows;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(MediaPlayer.class)
public class ShadowFfprobeMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        if (new File(path).isFile()) {
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(durationMs(path), 0));
        } else if (!path.contains("://")) {
            throw new FileNotFoundException(path);
        }
        super.setDataSource(path);
    }

    private static int durationMs(String path) throws IOException {
        byte[] out = ShadowFfmpegMediaMetadataRetriever.run(Arrays.asList("ffprobe", "-v", "error",
                "-show_entries", "format=duration", "-of", "csv=p=0", path));
        if (out == null) {
            throw new IOException("ffprobe failed for " + path);
        }
        try {
            return (int) Math.round(Double.parseDouble(new String(out, StandardCharsets.UTF_8).trim()) * 1000);
        } catch (NumberFormatException e) {
            throw new IOException("no duration for " + path, e);
        }
    }
}
