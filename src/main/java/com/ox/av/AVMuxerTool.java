/*
 * Builds a new MPEG-4 file from the video track of one file and the audio track of another,
 * optionally trimming the audio and remapping timestamps for a speed change. The constructor reads
 * duration and rotation up front. startMix then starts a HandlerThread whose handler runs prepare,
 * which opens both extractors, adds both tracks and starts the muxer, and then launches one writer
 * thread per track. Both writers share the muxer and the volatile cancel flag, and each posts a
 * completion message back to the handler, which finishes the muxer once both have reported.
 * Listener callbacks run on that worker thread, and an instance can be started only once.
 */
package com.ox.av;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sylelin.xvideo.video.VideoTrimAndRotateUtils;
import com.sylelin.xvideo.video.speed.SpeedConfig;
import com.sylelin.xvideo.video.trim.TrimType;
import com.zentetec.common.log.DLog;
import com.zentetec.common.utils.FileUtil;

import java.io.File;
import java.nio.ByteBuffer;

public class AVMuxerTool {

    private String TAG = "AVMuxerTool";

    /**
     * Source of the video track; on the failure path this file is also passed to FileUtil.copyFile
     * with the destination path.
     */
    private String mVideoFliePath;
    private String mAudioFilePath;
    private String mDestFilePath;

    private MediaExtractor mVideoExtractor;
    private MediaExtractor mAudioExtractor;

    private MediaMuxer mMuxer;
    /**
     * Track indices returned by addTrack; they stay -1 until prepare reaches them.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    /**
     * Heap buffer sizes for each writer, taken from KEY_MAX_INPUT_SIZE or left at the defaults set
     * in prepare.
     */
    private int mVideoMaxAllocate;
    private int mAudioMaxAllocate;

    private OnMixResultListener mResultListener;

    private HandlerThread mWorker;
    private Handler mHandler;

    /**
     * Message codes handled by CallbackHandler, numbered 0 to 7; they only need to stay distinct.
     */
    private final int MSG_START = 0;
    private final int MSG_STOP = MSG_START + 1;
    private final int MSG_ERROR = MSG_STOP + 1;
    private final int MSG_SUCCESS = MSG_ERROR + 1;
    private final int MSG_VIDEO_SUCCESS = MSG_SUCCESS + 1;
    private final int MSG_VIDEO_FAIL = MSG_VIDEO_SUCCESS + 1;
    private final int MSG_AUDIO_SUCCESS = MSG_VIDEO_FAIL + 1;
    private final int MSG_AUDIO_FAIL = MSG_AUDIO_SUCCESS + 1;

    /**
     * Written and read only inside handleMessage on the worker looper, so they need no
     * synchronization; together they gate MSG_SUCCESS.
     */
    private boolean mVideoCompleted = false;
    private boolean mAudioCompleted = false;
    /**
     * Volatile because cancel() sets it on the caller's thread and the video writer sets it on its
     * own thread, while both writer loops and the handler read it.
     */
    private volatile boolean mCancel = false;

    /**
     * Rotation in degrees, passed to setOrientationHint before the muxer starts.
     */
    private int mDegree = 0;
    /**
     * Duration in milliseconds; the audio speed path multiplies it by 1000 and drops samples
     * stamped past it.
     */
    private long mVideoDuration;

    //裁剪相关
    private int mTrimType;
    /**
     * Trim bounds in milliseconds; the audio writer multiplies them by 1000 to compare against
     * extractor times in microseconds.
     */
    private long mTrimStartMs;
    private long mTrimEndMs;
    //变速相关
    private boolean mVideoNeedSpeed = false;
    private boolean mAudioNeedSpeed = false;

    /**
     * A degree of -1 means the rotation is read from the metadata; trimType is compared against
     * TrimType constants by the audio writer.
     */
    public AVMuxerTool(String videoFilePath, String audioFilePath, String dest, int degree, long trimStartMs,
                       long trimEndMs, int trimType, boolean speed, boolean isAudioSpeed) {
        mVideoFliePath = videoFilePath;

        mAudioFilePath = audioFilePath;
        mDestFilePath = dest;
        mTrimStartMs = trimStartMs;
        mVideoNeedSpeed = speed;
        mAudioNeedSpeed = isAudioSpeed;

        // 通过MediaMetadataRetriever 获取原视频时长以及角度信息
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // With video speed on, duration and rotation come from the audio path instead of the
            // video path.
            if (!mVideoNeedSpeed) {
                retr.setDataSource(mVideoFliePath);
            } else {
                retr.setDataSource(mAudioFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure it waits two seconds and retries once with the other path; a second
            // failure is only printed.
            try {
                Thread.sleep(2000);
                if (!mVideoNeedSpeed) {
                    retr.setDataSource(mAudioFilePath);
                } else {
                    retr.setDataSource(mVideoFliePath);
                }
            } catch (Exception b) {
                b.printStackTrace();
            }
        }
        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (degree == -1) {  //如果外界指定则取外界的
            String degreeS = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(degreeS)) {
                // Integer.valueOf throws NumberFormatException on a non-numeric string, which
                // would abort the constructor.
                mDegree = Integer.valueOf(degreeS);
            }
        } else {
            mDegree = degree;
        }
        try {
            retr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty duration leaves mVideoDuration at 0.
        if (!TextUtils.isEmpty(duration)) {
            mVideoDuration = Long.valueOf(duration);
        }

        // Only when both tracks are speed-changed is the duration shortened by the SpeedConfig
        // delta, which then caps the audio samples written.
        if (mVideoNeedSpeed && mAudioNeedSpeed) {
            mVideoDuration = mVideoDuration - SpeedConfig.getInstance().getDeltaTime();
        }

        mTrimEndMs = trimEndMs;
        mTrimType = trimType;
    }

    public void startMix() {
        // A second call throws, because mWorker is never reset.
        if (mWorker != null) {
            throw new IllegalStateException();
        }
        mWorker = new HandlerThread(TAG);
        mWorker.start();
        // The handler runs on the worker looper, so every message is handled serially on that one
        // thread.
        mHandler = new CallbackHandler(mWorker.getLooper());
        mHandler.sendEmptyMessage(MSG_START);
    }

    private boolean prepare() {
        try {
            // Deleting and recreating gives the muxer an empty file at the destination path.
            File file = new File(mDestFilePath);
            file.delete();
            file.createNewFile();
            String destFilePath = file.getAbsolutePath();

            mVideoExtractor = new MediaExtractor();
            mVideoExtractor.setDataSource(mVideoFliePath);

            mAudioExtractor = new MediaExtractor();
            mAudioExtractor.setDataSource(mAudioFilePath);

            mMuxer = new MediaMuxer(destFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMuxer.setOrientationHint(mDegree);

            // An extractor returns samples from readSampleData only for selected tracks, so each
            // chosen track is selected right after its format is read.
            int index = MoviePlayer.selectTrack(mVideoExtractor, "video/");
            MediaFormat formatVideo = mVideoExtractor.getTrackFormat(index);
            mVideoExtractor.selectTrack(index);
            formatVideo.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            mVideoMaxAllocate = 1024 * 1024; //default
            // MediaFormat.getInteger throws when the key is absent, which keeps the default.
            try {
                mVideoMaxAllocate = formatVideo.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All tracks must be added before MediaMuxer.start; addTrack is not allowed
            // afterwards.
            mVideoTrack = mMuxer.addTrack(formatVideo);

            index = MoviePlayer.selectTrack(mAudioExtractor, "audio/");
            MediaFormat formatAudio = mAudioExtractor.getTrackFormat(index);
            mAudioExtractor.selectTrack(index);
            formatAudio.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            mAudioMaxAllocate = 512000; //default
            try {
                mAudioMaxAllocate = formatAudio.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAudioTrack = mMuxer.addTrack(formatAudio);
            mMuxer.start();

        } catch (Exception e) {
            if (mVideoExtractor != null) {
                mVideoExtractor.release();
            }
            if (mAudioExtractor != null) {
                mAudioExtractor.release();
            }
            return false;
        }
        return true;
    }

    /**
     * Only raises the flag. Each writer checks it at the top of its loop, so the sample in
     * progress finishes, and the handler then turns the run into a failure.
     */
    public void cancel() {
        mCancel = true;
    }

    public void setOnMixResultListener(OnMixResultListener listener) {
        mResultListener = listener;
    }

    private class CallbackHandler extends Handler {

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // prepare runs on the worker thread; the two writers then run in parallel on their
                // own threads against the same muxer, each with buffer offset 0.
                case MSG_START: {
                    if (AVMuxerTool.this.prepare()) {
                        new WriteVideoThread(mMuxer, mVideoExtractor, mVideoTrack, mVideoMaxAllocate, 0).start();
                        new WriteAudioThread(mMuxer, mAudioExtractor, mAudioTrack, mAudioMaxAllocate, mTrimType,
                                mTrimStartMs, mTrimEndMs, 0).start();
                    } else {
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }
                }
                break;

                case MSG_STOP:
                // Shared by stop and error; MSG_STOP is handled here too.
                case MSG_ERROR: {
                    if (mMuxer != null) {
                        try {
                            try {
                                // stop can throw, for example if the muxer was never started; the
                                // exception is swallowed so release still runs.
                                mMuxer.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mMuxer.release();
                            // The copy is attempted only when a muxer exists, so a failure before
                            // it was created skips it.
                            FileUtil.copyFile(mVideoFliePath, mDestFilePath, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // onFail is reported even when the copy succeeds.
                    if (mResultListener != null) {
                        mResultListener.onFail();
                    }
                    if (mWorker != null) {
                        // quitSafely lets messages already queued finish before the looper exits.
                        mWorker.quitSafely();
                    }
                }
                break;

                case MSG_SUCCESS: {
                    if (mCancel) {
                        // A run stopped by cancel or by a rejected video sample is a failure.
                        mHandler.sendEmptyMessage(MSG_ERROR);
                        break;
                    }
                    // stop can throw IllegalStateException, which turns a finished run into onFail
                    // after releasing the muxer.
                    try {
                        mMuxer.stop();
                        mMuxer.release();
                        if (mResultListener != null) {
                            mResultListener.onSuccess();
                        }
                        if (mWorker != null) {
                            mWorker.quitSafely();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        mMuxer.release();
                        if (mResultListener != null) {
                            mResultListener.onFail();
                        }
                        if (mWorker != null) {
                            mWorker.quitSafely();
                        }
                    }
                }
                break;

                case MSG_VIDEO_SUCCESS: {
                    // Each writer posts its completion message even after a cancel, so this pair
                    // reaches MSG_SUCCESS in every run that got past prepare.
                    mVideoCompleted = true;
                    if (mVideoCompleted && mAudioCompleted) {
                        mHandler.sendEmptyMessage(MSG_SUCCESS);
                    }
                }
                break;

                case MSG_AUDIO_SUCCESS: {
                    mAudioCompleted = true;
                    if (mVideoCompleted && mAudioCompleted) {
                        mHandler.sendEmptyMessage(MSG_SUCCESS);
                    }
                }
                break;

                case MSG_VIDEO_FAIL:
                // Both failure codes are routed to the shared error handling.
                case MSG_AUDIO_FAIL: {
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }
                break;

                default:
                    break;
            }
        }
    }

    private class WriteVideoThread extends Thread {

        private MediaMuxer muxer;
        private MediaExtractor videoExtractor;
        private int trackIndex;
        private int videoMaxInputSize;
        private int offset;

        /**
         * Last accepted sample time in microseconds; samples older than it are skipped.
         */
        private long prevTimestamp = -1; //防止时间戳重复

        public WriteVideoThread(MediaMuxer muxer, MediaExtractor videoExtractor, int trackIndex, int allocate,
                         int offset) {
            this.muxer = muxer;
            this.videoExtractor = videoExtractor;
            this.trackIndex = trackIndex;
            this.videoMaxInputSize = allocate;
            this.offset = offset;
        }

        @Override
        public void run() {
            boolean eof = false;
            ByteBuffer buffer = ByteBuffer.allocate(videoMaxInputSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // The video track is copied from the start with no trimming; only the audio is
            // trimmed.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            while (!eof && !mCancel) {
                bufferInfo.offset = offset;
                bufferInfo.size = videoExtractor.readSampleData(buffer, offset);
                if (bufferInfo.size < 0) {
                    DLog.d("VideooTimeLog", "      size < 0        ");
                    eof = true;
                    bufferInfo.size = 0;
                } else {
                    long currentTimeUs = videoExtractor.getSampleTime();
                    DLog.d("VideooTimeLog", "              " + currentTimeUs);
                    // The comparison is strict, so a sample with the same time as the previous one
                    // is still written.
                    if (currentTimeUs < prevTimestamp) {
                        videoExtractor.advance();
                        continue;
                    }
                    prevTimestamp = currentTimeUs;
                    //变速
                    if (mVideoNeedSpeed) {
                        // SpeedConfig maps the original time to the sped-up time; frames keep
                        // their data and flags.
                        currentTimeUs = SpeedConfig.getInstance().calSpeededTimestamp(currentTimeUs);
                    }
                    bufferInfo.presentationTimeUs = currentTimeUs;
                    DLog.d("VideoTimeLog", " " + bufferInfo.presentationTimeUs);
                    bufferInfo.flags = videoExtractor.getSampleFlags();
                    try {
                        muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        // A rejected write raises mCancel, which stops both writers and makes the
                        // run end as a failure.
                        mCancel = true;
                    }
                    videoExtractor.advance();
                }
            }
            // Released on this thread after the loop; the completion message follows whether the
            // loop ended at end of stream or by cancel.
            videoExtractor.release();
            mHandler.sendEmptyMessage(MSG_VIDEO_SUCCESS);
        }
    }

    private class WriteAudioThread extends Thread {
        private MediaMuxer muxer;
        private MediaExtractor audioExtractor;
        private int trackIndex;
        private int audioMaxInputSize;
        private long trimStartMs;
        private long trimEndMs;
        private int trimType;
        private int offset;

        private long prevTimestamp = -1; //防止时间戳重复
        /**
         * Last timestamp produced by the speed path, used to keep repeated audio frames strictly
         * increasing.
         */
        private long prevInnerTimestamp = -1; //变速补音频使用

        public WriteAudioThread(MediaMuxer muxer, MediaExtractor extractor, int trackIndex, int allocate, int trimType,
                         long startMs, long endMs, int offset) {
            this.muxer = muxer;
            this.audioExtractor = extractor;
            this.trackIndex = trackIndex;
            this.audioMaxInputSize = allocate;
            this.trimType = trimType;
            this.trimStartMs = startMs;
            this.trimEndMs = endMs;
            this.offset = offset;
        }

        @Override
        public void run() {
            boolean eof = false;

            // seek only once
            boolean bookSeek = true;

            ByteBuffer buffer = ByteBuffer.allocate(audioMaxInputSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // Length of the trimmed region in microseconds, e.g. trimStartMs 2000 and trimEndMs
            // 5000 give 3,000,000.
            long maxInput = (trimEndMs - trimStartMs) * 1000;

            while (!eof && !mCancel) {

                // Converted to milliseconds to compare with the trim bounds before reading.
                long sampleTime = audioExtractor.getSampleTime() / 1000;

                if (trimType == TrimType.RETAIN_CENTER) {
                    // RETAIN_CENTER: if the first sample lies before the start, jump once to the
                    // sync sample closest to the start.
                    if (sampleTime < trimStartMs && bookSeek) {
                        audioExtractor.seekTo(trimStartMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        bookSeek = false;
                        DLog.d("seekLog", "muxer tool " + audioExtractor.getSampleTime() / 1000 + " start " + trimStartMs);
                    }

                } else if (trimType == TrimType.CUT_CENTER) {
                    // CUT_CENTER: the first time a sample falls strictly inside the cut region,
                    // jump to the end of it.
                    if (sampleTime > trimStartMs && sampleTime < trimEndMs && bookSeek) {
                        audioExtractor.seekTo(trimEndMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        bookSeek = false;
                    }
                }

                bufferInfo.offset = offset;
                bufferInfo.size = audioExtractor.readSampleData(buffer, offset);
                if (bufferInfo.size < 0) {
                    eof = true;
                    bufferInfo.size = 0;
                } else {
                    long currentTimeUs = audioExtractor.getSampleTime();
                    // Samples older than the last accepted one, as can happen after a seek lands
                    // on an earlier sync sample, are skipped.
                    if (currentTimeUs < prevTimestamp) {
                        audioExtractor.advance();
                        continue;
                    }
                    prevTimestamp = currentTimeUs;
                    long timeAfterTrim = currentTimeUs;
                    // Only samples for which checkTimeBound returns true are written; the rest are
                    // just advanced past.
                    if (VideoTrimAndRotateUtils.checkTimeBound(currentTimeUs, trimType, trimStartMs, trimEndMs)) {
                        // Closes the gap left by the cut: with a cut of 2000 to 5000 ms, a sample
                        // at 6,000,000 µs becomes 3,000,000 µs.
                        if (trimType == TrimType.CUT_CENTER && currentTimeUs >= trimEndMs * 1000) {
                            timeAfterTrim = currentTimeUs - maxInput;
                        } else if (trimType == TrimType.RETAIN_CENTER) {
                            // Shifts kept audio to start at zero: with trimStartMs 2000, a sample
                            // at 2,500,000 µs becomes 500,000 µs.
                            timeAfterTrim = timeAfterTrim - 1000 * trimStartMs;
                        }
                        if (mAudioNeedSpeed) {
                            SpeedConfig.AudioFrameResult audioFrameResult = SpeedConfig.getInstance().doWithAudioFrame(timeAfterTrim);
                            // state is how many copies of this frame to write; copy i is stamped
                            // timestamp plus i×300 µs, so a timestamp of 1,000,000 and a state of
                            // 3 give 1,000,000, 1,000,300 and 1,000,600.
                            if (audioFrameResult.state > 0) {
                                for (int i = 0; i < audioFrameResult.state; i++) {
                                    bufferInfo.presentationTimeUs = audioFrameResult.timestamp + i * 300;
                                    bufferInfo.flags = audioExtractor.getSampleFlags();
                                    DLog.d("AudioTimeLog", " " + bufferInfo.presentationTimeUs);
                                    if (bufferInfo.presentationTimeUs <= mVideoDuration * 1000) {
                                        // A copy is written only if it is later than the last
                                        // stamped copy; prevInnerTimestamp advances even for
                                        // skipped copies, as long as they fall within the
                                        // duration.
                                        if (bufferInfo.presentationTimeUs > prevInnerTimestamp) {
                                            try {
                                                // Audio write failures are only printed and, unlike
                                                // video, do not cancel the run.
                                                muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        prevInnerTimestamp = bufferInfo.presentationTimeUs;
                                    }
                                }
                            }
                        } else {
                            bufferInfo.presentationTimeUs = timeAfterTrim;
                            bufferInfo.flags = audioExtractor.getSampleFlags();
                            try {
                                muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // Advancing after every kept or dropped sample moves the loop towards end of
                    // stream.
                    audioExtractor.advance();
                }
            }
            // Released on this thread; completion is reported the same way as for video.
            audioExtractor.release();
            mHandler.sendEmptyMessage(MSG_AUDIO_SUCCESS);
        }
    }

    /**
     * Both callbacks run on the worker HandlerThread, not on the thread that called startMix.
     */
    public interface OnMixResultListener {
        void onSuccess();

        void onFail();
    }
}
