/*
 * Builds a video with background music. It trims the chosen music range to the video window, then
 * has MusicCutter write the cut, speed-scaled music to a raw file. VideoMuxer then mixes that file
 * with the silent video into the output path. A false return means null info, no audio track, a
 * failed cut or mix, or an IOException.
 */
package com.sylelin.xvideo.video.music;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.utils.audio.MusicCutter;
import com.sylelin.xvideo.utils.audio.VideoMuxer;

import java.io.File;
import java.io.IOException;

public class AddBgmUtils {
    public static boolean save(VideoEditPlayerInfo.MusicInfoBean info, String rawNoAudioFile, String rawCutMusicPath,
                               String rawAudioFile, String addmusicVideoPath, VideoMuxer.OnMp4MuxerCompleteCallBack callBack) {
        if(info == null) return false;
        try {
            //压缩音频，剪去用不到的音频
            long positionDuration = info.positionRight - info.positionLeft;
            long musicDuration = info.musicEndTime - info.musicStartTime;
            long musicEndTime = info.musicEndTime;
            if(positionDuration < musicDuration ) {
                musicEndTime = info.musicStartTime + positionDuration;
            }
            musicDuration = (int) (musicEndTime - info.musicStartTime);//最终的音频长度
            // Without looping, a window longer than the music shrinks to the music length, keeping
            // the scale at 1.0. With looping, a 10000 window over 4000 of music gives a scale of
            // 2.5.
            if(!info.looper) {//不循环，截取视频正常长度的音乐
                if(positionDuration > musicDuration) {
                    positionDuration = musicDuration;
                }
            }
            float videoSpeedScale = positionDuration * 1.0f / musicDuration;

            //拿到音频文件的声道和采样率
            MediaExtractor extractor = new MediaExtractor();
            MediaFormat musicMediaFormat = null;
            try {
                // Only the first track whose MIME type starts with audio/ is used; its channel
                // count and sample rate configure MusicCutter.
                extractor.setDataSource(info.musicPath);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) {
                        musicMediaFormat = trackFormat;
                        extractor.selectTrack(i);
                        break;
                    }
                }
            } finally {
                // Releases the extractor even when setDataSource throws; the format already read
                // is still used afterwards.
                extractor.release();
            }
            if (musicMediaFormat == null) {
                return false;
            }
            int channelCount = musicMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int sampleRate = musicMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

            MusicCutter musicCutter = new MusicCutter(rawCutMusicPath, rawAudioFile,
                    info.musicPath,
                    sampleRate, channelCount);

            // The window start is passed divided by 1000, while the music start and end times are
            // passed as they are.
            boolean cutResult = musicCutter.cut(info.positionLeft / 1000f, videoSpeedScale,
                    info.musicStartTime, musicEndTime);
            if(!cutResult){
                return false;
            }

            VideoMuxer videoMuxer = VideoMuxer.createVideoMuxer(addmusicVideoPath);
            // The callback goes to the muxer; this method's return value only reports whether the
            // mix call succeeded.
            boolean mixRawResult = videoMuxer.mixRawAudio(new File(rawNoAudioFile), new File(rawCutMusicPath),
                    true,
                    info, callBack);
            if(!mixRawResult){
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
