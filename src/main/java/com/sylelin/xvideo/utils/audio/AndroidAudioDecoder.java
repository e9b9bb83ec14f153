package com.sylelin.xvideo.utils.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.ox.av.MoviePlayer;
import com.zentetec.common.log.DLog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegProgress;

/**
 * Decodes the first audio track of a file to raw PCM through FFmpeg: 16-bit little-endian samples
 * at the track's own sample rate and channel count, the layout MusicCutter pads and loops.
 */
public class AndroidAudioDecoder {

    private static final String TAG = "AndroidAudioDecoder";
    private final String mEncodeFile;

    public AndroidAudioDecoder(String encodeFile) {
        mEncodeFile = encodeFile;
    }

    /**
     * Decodes the span from startUs to endUs, e.g. 2,000,000 to 5,000,000 gives 3 s of PCM. When
     * decoding fails there is no output file.
     */
    public void decodeToFile(String outputPath, long startUs, long endUs) {
        File outputFile = new File(outputPath);
        outputFile.delete();
        outputFile.getParentFile().mkdirs();
        String[] command = {"ffmpeg", "-y", "-ss", seconds(startUs), "-i", mEncodeFile,
                "-t", seconds(endUs - startUs), "-vn", "-acodec", "pcm_s16le", "-f", "s16le", outputPath};
        if (!runFFmpeg(command)) {
            outputFile.delete();
        }
    }

    static String seconds(long us) {
        return String.format(Locale.US, "%.3f", us / 1000000.0);
    }

    /**
     * Runs one FFmpeg command to its end and tells whether it succeeded. It waits for the result,
     * which is delivered on the main thread, so it must not be called there.
     */
    static boolean runFFmpeg(String[] command) {
        try {
            for (RxFFmpegProgress progress : RxFFmpegInvoke.getInstance().runCommandRxJava(command).blockingIterable()) {
                // -100 is RxFFmpeg's cancel state.
                if (progress.state == -100) {
                    return false;
                }
            }
            return true;
        } catch (RuntimeException e) {
            DLog.e(TAG, "ffmpeg failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Format of the file's first audio track, or null when it has none.
     */
    static MediaFormat getAudioFormat(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = MoviePlayer.selectTrack(extractor, "audio/");
            return track < 0 ? null : extractor.getTrackFormat(track);
        } finally {
            extractor.release();
        }
    }
}
