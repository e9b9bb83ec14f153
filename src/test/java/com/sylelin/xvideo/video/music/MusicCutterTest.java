/*
 * Checks that the music cutter writes exactly one chosen span of a decoded tone after a stretch of
 * leading silence and then repeats that span. A one-second 8000 Hz mono 16-bit sine tone is
 * generated, so one second of PCM is 16000 bytes and every millisecond is 16 bytes. The cut runs
 * on a pool thread while the test polls for completion. The decoded span file and the output file
 * are then compared byte for byte against ffmpeg's own decode of the same source.
 */
package com.sylelin.xvideo.video.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylelin.xvideo.TestMedia;
import com.sylelin.xvideo.utils.audio.MusicCutter;
import com.sylelin.xvideo.video.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class MusicCutterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Decodes 250..750 ms, writes 0.5 s of silence, then the decoded span twice (scale 2). */
    @Test
    public void cutPadsAndLoopsTheChosenSpan() throws Exception {
        // The tone is written as 16-bit little-endian PCM in a WAV file, so ffmpeg's s16le decode
        // further down yields the same sample layout the cutter reads.
        File music = TestMedia.make(tmp.newFile("tone.wav"),
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000:duration=1", "-c:a", "pcm_s16le");
        File decoded = new File(tmp.getRoot(), "decoded");
        File cut = new File(tmp.getRoot(), "cut");
        VideoEditActivity.mIsSaving = true;
        MusicCutter cutter = new MusicCutter(cut.getPath(), decoded.getPath(), music.getPath(), 8000, 1);

        // cut declares checked exceptions, so the lambda wraps them. result.get() then raises them
        // as an ExecutionException and fails the test with the original cause attached.
        CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(() -> {
            try {
                return cutter.cut(0.5f, 2f, 250, 750);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The test polls until the future is done instead of blocking, so a cut that never
        // finishes shows up in waitFor rather than hanging the test.
        TestMedia.waitFor(result::isDone);

        assertTrue(result.get());
        byte[] span = Files.readAllBytes(decoded.toPath());
        // 750 - 250 = 500 ms, which is 4000 samples of 2 bytes each, or 8000 bytes.
        assertEquals(8000, span.length);
        byte[] source = TestMedia.ffmpeg("-i", music.getPath(), "-f", "s16le", "-");
        // 250 ms × 16 bytes per ms = 4000, and 750 ms × 16 = 12000, so the decoded span must equal
        // those source bytes.
        assertArrayEquals(Arrays.copyOfRange(source, 4000, 12000), span);
        byte[] out = Files.readAllBytes(cut.toPath());
        // 0.5 s of silence is 8000 bytes, and scale 2 adds two copies of the 8000-byte span, for
        // 24000 bytes in all.
        assertEquals(8000 + 2 * 8000, out.length);
        assertArrayEquals(new byte[8000], Arrays.copyOfRange(out, 0, 8000));
        assertArrayEquals(span, Arrays.copyOfRange(out, 8000, 16000));
        assertArrayEquals(span, Arrays.copyOfRange(out, 16000, 24000));
    }
}
