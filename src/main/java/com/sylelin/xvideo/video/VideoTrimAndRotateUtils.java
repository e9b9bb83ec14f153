/*
 * Writes a new MP4 from a source video without re-encoding. It copies compressed samples of the
 * first video track and, if there is one, the first audio track into a MediaMuxer, sets the output
 * rotation hint, and keeps, drops or re-times each sample by its time according to the trim type.
 * All video samples are written before any audio. The video loop polls VideoEditActivity.mIsSaving
 * and returns false once it becomes false. Any exception also returns false after the muxer and
 * extractors are released.
 */
package com.sylelin.xvideo.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.sylelin.xvideo.video.trim.TrimType;
import com.zentetec.common.log.DLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoTrimAndRotateUtils {

    /**
     * startPoint and endPoint are milliseconds while sample times are microseconds, so they are
     * scaled by 1000 in comparisons. Returns true only when the muxer was stopped normally.
     */
    public static boolean trimAndRotate(String srcVideoPath, String desVideoPath, int rotation, long startPoint, long endPoint, int trimType) {
        MediaMuxer mediaMuxer = null;
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        try {
            // Length of the trimmed span in ms. Example: start 2000, end 5000 gives 3000, so with
            // CUT_CENTER a sample at 6,000,000 us is written at 3,000,000 us.
            long mTimeline = endPoint - startPoint;
            mediaMuxer = new MediaMuxer(desVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mediaMuxer.setOrientationHint(rotation);
            // Video and audio use separate extractors, so each reads its own selected track from
            // start to end.
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(srcVideoPath);
            MediaFormat videoFormat = null;
            int videoTrackIndex = 0;
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                MediaFormat format = videoExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    videoFormat = format;
                    videoExtractor.selectTrack(i);
                    break;
                }
            }
            videoTrackIndex = mediaMuxer.addTrack(videoFormat);
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(srcVideoPath);
            MediaFormat audioFormat = null;
            int audioTrackIndex = 0;
            for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                MediaFormat format = audioExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    audioFormat = format;
                    audioExtractor.selectTrack(i);
                    break;
                }
            }
            if (audioFormat != null) {
                audioTrackIndex = mediaMuxer.addTrack(audioFormat);
            }
            // MediaMuxer takes no new tracks after start, so both tracks are added first.
            mediaMuxer.start();
            //按视频宽高分配读取缓冲区
            int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // The same buffer is reused for the audio samples.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(width * height);
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            boolean videoIsOver = false;
            //逐帧读取视频数据
            while (!videoIsOver) {
                // The cancel flag is checked once per video sample; the audio loop does not check
                // it.
                if (!VideoEditActivity.mIsSaving) {
                    DLog.e("save", "saveCanceled");
                    releaseQuietly(mediaMuxer, videoExtractor, audioExtractor);
                    return false;
                }
                ((Buffer) byteBuffer).clear();
                int chunkSize = videoExtractor.readSampleData(byteBuffer, 0);
                long presentationTimeUs = videoExtractor.getSampleTime();
                //当数据量小于0说明读取完毕
                if (chunkSize < 0) {
                    videoIsOver = true;
                } else {
                    videoBufferInfo.presentationTimeUs = presentationTimeUs;
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    videoBufferInfo.size = chunkSize;
                    ((Buffer) byteBuffer).limit(chunkSize);
                    if (checkTimeBound(presentationTimeUs, trimType, startPoint, endPoint)) {
                        // For CUT_CENTER, samples from endPoint on move back by the cut length and
                        // earlier ones keep their time. For RETAIN_CENTER, every kept sample moves
                        // back by startPoint, so the output starts near zero. NONE_TRIM keeps all
                        // times.
                        if (trimType == TrimType.CUT_CENTER && presentationTimeUs >= endPoint * 1000) {
                            videoBufferInfo.presentationTimeUs = presentationTimeUs - mTimeline * 1000;
                        } else if (trimType == TrimType.RETAIN_CENTER) {
                            videoBufferInfo.presentationTimeUs = presentationTimeUs - startPoint * 1000;
                        }
                        mediaMuxer.writeSampleData(videoTrackIndex, byteBuffer, videoBufferInfo);
                    }
                    // Advance happens whether or not the sample was written, so dropped samples
                    // are skipped.
                    videoExtractor.advance();
                }
            }
            if (audioFormat != null) {
                MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
                boolean audioIsOver = false;
                while (!audioIsOver) {
                    ((Buffer) byteBuffer).clear();
                    int chunkSize = audioExtractor.readSampleData(byteBuffer, 0);
                    long presentationTimeUs = audioExtractor.getSampleTime();
                    if (chunkSize < 0) {
                        audioIsOver = true;
                    } else {
                        audioBufferInfo.presentationTimeUs = presentationTimeUs;
                        audioBufferInfo.flags = audioExtractor.getSampleFlags();
                        audioBufferInfo.size = chunkSize;
                        ((Buffer) byteBuffer).limit(chunkSize);
                        if (checkTimeBound(presentationTimeUs, trimType, startPoint, endPoint)) {
                            if (trimType == TrimType.CUT_CENTER && presentationTimeUs >= endPoint * 1000) {
                                audioBufferInfo.presentationTimeUs = presentationTimeUs - mTimeline * 1000;
                            } else if (trimType == TrimType.RETAIN_CENTER) {
                                audioBufferInfo.presentationTimeUs = presentationTimeUs - startPoint * 1000;
                            }
                            mediaMuxer.writeSampleData(audioTrackIndex, byteBuffer, audioBufferInfo);
                        }
                        audioExtractor.advance();
                    }
                }
            }
            // stop finishes the MP4 file; the releases after it free the codecs and file handles.
            mediaMuxer.stop();
            mediaMuxer.release();
            audioExtractor.release();
            videoExtractor.release();
        } catch (Exception e) {
            e.printStackTrace();
            releaseQuietly(mediaMuxer, videoExtractor, audioExtractor);
            return false;
        }
        return true;
    }

    /**
     * Errors from the muxer release are swallowed so cleanup can go on, and null extractors are
     * skipped, since a failure may come before they are created.
     */
    private static void releaseQuietly(MediaMuxer muxer, MediaExtractor... extractors) {
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception ignored) {
            }
        }
        for (MediaExtractor extractor : extractors) {
            if (extractor != null) {
                extractor.release();
            }
        }
    }


    /**
     * Tells whether a sample at pts microseconds is kept. CUT_CENTER drops the range from
     * startPoint up to but not including endPoint, RETAIN_CENTER keeps startPoint through endPoint
     * inclusive, and an unknown type returns false, dropping every sample. Example with 2000 to
     * 5000: 4,999,999 us becomes 4999 ms and CUT_CENTER drops it, while 5,000,000 us is kept.
     */
    public static boolean checkTimeBound(long pts, int trimType, long startPoint, long endPoint) {
        // Integer division truncates, so all times within the same millisecond compare alike.
        long ms = pts / 1000; // us 转换为 ms
        switch (trimType) {
            case TrimType.CUT_CENTER://去掉中间段
                return !(ms >= startPoint && ms < endPoint);
            case TrimType.NONE_TRIM://不裁剪
                return true;
            case TrimType.RETAIN_CENTER://保留中间段
                return !(ms < startPoint || ms > endPoint);
        }
        return false;
    }
}
