package com.sylelin.xvideo.utils.audio;

import android.media.MediaFormat;

import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Puts background music under a video through FFmpeg and writes an mp4 to the output path.
 */
public class VideoMuxer {

    private final String mOutputPath;

    private VideoMuxer(String outputPath) {
        mOutputPath = outputPath;
    }

    public static VideoMuxer createVideoMuxer(String outputPath) {
        return new VideoMuxer(outputPath);
    }

    /**
     * The video stream is copied unchanged. The audio is the raw PCM music from MusicCutter (its
     * sample rate and channel count are those of info.musicPath) at info.musicVolume, mixed with
     * the video's own sound at info.videoVolume when mixVideoAudio is set and the video has
     * sound. Music shorter than the video is followed by silence; the output ends with the video.
     * Returns false when FFmpeg fails. The callback may be null.
     */
    public boolean mixRawAudio(File videoFile, File rawAudioFile, boolean mixVideoAudio,
                               VideoEditPlayerInfo.MusicInfoBean info, OnMp4MuxerCompleteCallBack callBack) throws IOException {
        MediaFormat musicFormat = AndroidAudioDecoder.getAudioFormat(info.musicPath);
        if (musicFormat == null) {
            throw new IOException("no audio track in " + info.musicPath);
        }
        boolean withVideoAudio = mixVideoAudio && AndroidAudioDecoder.getAudioFormat(videoFile.getPath()) != null;
        String musicVolume = String.format(Locale.US, "%.2f", info.musicVolume);
        String filter = withVideoAudio
                ? String.format(Locale.US, "[0:a]volume=%.2f[va];[1:a]volume=%s,apad[ma];[va][ma]amix=inputs=2:duration=first[a]",
                info.videoVolume, musicVolume)
                : "[1:a]volume=" + musicVolume + ",apad[a]";
        String[] command = {"ffmpeg", "-y", "-i", videoFile.getPath(),
                "-f", "s16le", "-ar", String.valueOf(musicFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)),
                "-ac", String.valueOf(musicFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)), "-i", rawAudioFile.getPath(),
                "-filter_complex", filter, "-map", "0:v:0", "-map", "[a]",
                "-c:v", "copy", "-c:a", "aac", "-shortest", "-f", "mp4", mOutputPath};
        new File(mOutputPath).delete();
        return AndroidAudioDecoder.runFFmpeg(command);
    }

    /**
     * Passed by AddBgmUtils.save, always as null.
     */
    public interface OnMp4MuxerCompleteCallBack {
    }
}
