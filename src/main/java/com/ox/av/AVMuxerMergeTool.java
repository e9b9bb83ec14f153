/*
 * Merges one video file with one or more audio files into a single MPEG-4 file. The constructor
 * reads the video's duration and rotation. startMix starts a worker HandlerThread, whose
 * CallbackHandler runs prepare to open the extractors, add one video track and one audio track to
 * a MediaMuxer, and start it. Two writer threads then copy samples into the muxer in parallel; the
 * audio writer plays the listed audio files back to back and drops audio past the video's end.
 * Each writer posts a completion message to the handler, which finalizes the muxer once both have
 * reported, or copies the source video to the destination and reports failure through
 * OnMixResultListener.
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

import com.zentetec.common.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class AVMuxerMergeTool {
    private String TAG = "AVMuxerTool";

    /**
     * Shared by both writer threads; it is started in prepare, and only the handler stops and
     * releases it.
     */
    private MediaMuxer mMuxer;
    private MediaExtractor mVideoExtractor;
    private MediaExtractor mAudioExtractor;
    /**
     * Muxer track indexes returned by addTrack, -1 until prepare has added the tracks.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    /**
     * Sample buffer sizes for the writers, taken from each track's KEY_MAX_INPUT_SIZE when the
     * format has one.
     */
    private int mVideoMaxAllocate, mAudioMaxAllocate;
    private HandlerThread mWorker;
    private Handler mHandler;

    /**
     * Message codes handled by CallbackHandler: the writers report with the VIDEO and AUDIO codes,
     * and the handler itself moves on to MSG_SUCCESS or MSG_ERROR.
     */
    private final int MSG_START = 0;
    private final int MSG_STOP = 1;
    private final int MSG_ERROR = 2;
    private final int MSG_SUCCESS = 3;
    private final int MSG_VIDEO_SUCCESS = 4;
    private final int MSG_VIDEO_FAIL = 5;
    private final int MSG_AUDIO_SUCCESS = 6;
    private final int MSG_AUDIO_FAIL = 7;

    private String mVideoFliePath;
    private List<String> mAudioFilePaths;
    private String mDestFilePath;

    /**
     * Video length in milliseconds, as METADATA_KEY_DURATION gives it; the writers multiply it by
     * 1000 to compare it with sample times in microseconds.
     */
    private long mVideoDuration;

    /**
     * Read and written only inside handleMessage on the worker thread, so the two writers'
     * completions are combined without locking.
     */
    private boolean mVideoCompleted = false;
    private boolean mAudioCompleted = false;
    /**
     * Volatile because cancel and either writer's failure handling set it from other threads while
     * both writer loops read it.
     */
    private volatile boolean mCancel = false;
    // 视频拍摄当前设备时，视频图像旋转角度
    private int mDegree = 0;

    /**
     * A degree of -1 means the rotation is read from the video's own metadata; any other value is
     * used as the orientation hint as given.
     */
    public AVMuxerMergeTool(String videoPath, List<String> audioFilePaths,
                            String destFilePath, int degree) throws IllegalArgumentException {
        mVideoFliePath = videoPath;
        mAudioFilePaths = audioFilePaths;
        mDestFilePath = destFilePath;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (degree == -1) {
                // A missing rotation or duration value makes valueOf throw, and the catch below
                // turns that into IllegalArgumentException, so a constructed tool always has a
                // duration.
                mDegree = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } else {
                mDegree = degree;
            }

            mVideoDuration = Long.valueOf(duration);
        } catch (Exception e) {
            throw new IllegalArgumentException();
        } finally {
            try {
                // The retriever is released whether or not reading succeeded; a failure to release
                // is only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mWorker is assigned only here and never cleared, so a second call throws
     * IllegalStateException even after the first run has ended.
     */
    public void startMix() {
        if (mWorker != null) {
            throw new IllegalStateException();
        }

        mWorker = new HandlerThread(TAG);
        mWorker.start();
        // The handler is bound to the worker's looper, so prepare and every result message run on
        // that thread, not the caller's.
        mHandler = new CallbackHandler(mWorker.getLooper());
        mHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * Returns false on any exception, and the MSG_START case turns that into MSG_ERROR; fields
     * assigned before the failure stay set so the error path can release them.
     */
    private boolean prepare() {
        try {
            File dest = new File(mDestFilePath);
            // Deleting before creating leaves an empty output file even when the destination
            // already existed.
            dest.delete();
            dest.createNewFile();
            String destPath = dest.getAbsolutePath();

            mVideoExtractor = new MediaExtractor();
            // When the video file is absent, this extractor is left without a data source.
            if (new File(mVideoFliePath).exists()) {
                mVideoExtractor.setDataSource(mVideoFliePath);
            }

            mAudioExtractor = new MediaExtractor();
            // Only the first audio file is opened here, and the audio writer opens the rest in
            // order; an empty list makes get(0) throw, so prepare returns false.
            mAudioExtractor.setDataSource(mAudioFilePaths.get(0));

            mMuxer = new MediaMuxer(destPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMuxer.setOrientationHint(mDegree);

            // 混合视频
            int videoTrack = MoviePlayer.selectTrack(mVideoExtractor, "video/");
            MediaFormat videoFormat = mVideoExtractor.getTrackFormat(videoTrack);
            mVideoExtractor.selectTrack(videoTrack);
            // Set before addTrack so that the value is part of the format given to the muxer.
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            // Default size used when the format has no KEY_MAX_INPUT_SIZE; getInteger then throws,
            // and the catch keeps this 1 MiB value.
            mVideoMaxAllocate = 1024 * 1024;

            try {
                int maxInput = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                mVideoMaxAllocate = maxInput;
            } catch (Exception e) {
                e.printStackTrace();
            }

            mVideoTrack = mMuxer.addTrack(videoFormat);

            // 混合音频
            int audioTrack = MoviePlayer.selectTrack(mAudioExtractor, "audio/");
            MediaFormat audioFormat = mAudioExtractor.getTrackFormat(audioTrack);
            mAudioExtractor.selectTrack(audioTrack);
            // Same fallback for audio, with 500 KiB.
            mAudioMaxAllocate = 500 * 1024;

            try {
                int maxInput = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                mAudioMaxAllocate = maxInput;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both tracks are added before start, and these indexes are the ones the writers pass
            // to writeSampleData.
            mAudioTrack = mMuxer.addTrack(audioFormat);
            mMuxer.start();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public void cancel() {
        mCancel = true;
    }

    public interface OnMixResultListener {
        void onProgress(float progress);

        void onSuccess();

        void onFail();
    }

    private OnMixResultListener mResultListener;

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
                case MSG_START:
                    // Both writers share one muxer and run at the same time; how their writes
                    // interleave is left to MediaMuxer.
                    if (prepare()) {
                        new WriteVideoThread(mMuxer, mVideoExtractor, mVideoTrack,
                                mVideoMaxAllocate, 0).start();
                        new WriteAudioThread(mMuxer, mAudioExtractor, mAudioTrack,
                                mAudioMaxAllocate, 0).start();
                    } else {
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }
                    break;
                // A failure reported by either writer goes to the shared error path.
                case MSG_VIDEO_FAIL:
                case MSG_AUDIO_FAIL:
                    mHandler.sendEmptyMessage(MSG_ERROR);
                    break;
                // Whichever writer finishes second triggers MSG_SUCCESS, so the order of the two
                // completions does not matter.
                case MSG_VIDEO_SUCCESS:
                    mVideoCompleted = true;
                    if (mVideoCompleted && mAudioCompleted) {
                        mHandler.sendEmptyMessage(MSG_SUCCESS);
                    }
                    break;
                case MSG_AUDIO_SUCCESS:
                    mAudioCompleted = true;
                    if (mVideoCompleted && mAudioCompleted) {
                        mHandler.sendEmptyMessage(MSG_SUCCESS);
                    }
                    break;
                case MSG_SUCCESS:
                    if (mCancel) {
                        // A cancelled or aborted run ends here too and is reported as a failure.
                        mHandler.sendEmptyMessage(MSG_ERROR);
                        break;
                    }
                    try {
                        // stop finalizes the MPEG-4 file; if it throws IllegalStateException, the
                        // catch below releases the muxer and reports onFail instead of onSuccess.
                        mMuxer.stop();
                        mMuxer.release();

                        if (mResultListener != null) {
                            mResultListener.onSuccess();
                        }
                        if (mWorker != null) {
                            mWorker.quitSafely();
                        }

                        // The source video is deleted only after a successful stop, so the error
                        // path can still copy it.
                        File v = new File(mVideoFliePath);
                        if (v.exists()) {
                            v.delete();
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
                    break;
                case MSG_STOP:
                case MSG_ERROR:
                    // mMuxer is null only when prepare failed before creating it; stop can throw
                    // on a muxer that never started, so it has its own try, apart from release.
                    if (mMuxer != null) {
                        try {
                            mMuxer.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mMuxer.release();
                            // On failure the destination gets a copy of the unmerged source video.
                            FileUtil.copyFile(mVideoFliePath, mDestFilePath, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mVideoExtractor != null) {
                        mVideoExtractor.release();
                    }
                    if (mAudioExtractor != null) {
                        mAudioExtractor.release();
                    }

                    if (mResultListener != null) {
                        mResultListener.onFail();
                    }
                    if (mWorker != null) {
                        // quitSafely lets messages already queued be handled before the worker's
                        // looper stops.
                        mWorker.quitSafely();
                    }
                    break;
            }
        }
    }

    /**
     * Copies each sample of the selected video track into the muxer and reports progress in the
     * band from 0.8 to 1.0.
     */
    private class WriteVideoThread extends Thread {
        private MediaMuxer muxer;
        private MediaExtractor videoExtractor;
        private int trackIndex;
        private int videoMaxInputSize;
        private int offset;
        /**
         * Starting at -1 lets the first sample, whose time is 0 or more, pass the ordering check.
         */
        private long prevTimestamp = -1;

        private int progress = 0;
        /**
         * Video progress is scaled to maxProgress steps and shifted up by progressOffset percent.
         */
        private int maxProgress = 20;
        private int progressOffset = 80;

        public WriteVideoThread(MediaMuxer muxer, MediaExtractor source,
                                int muxerTrackIndex, int maxInputSize, int offset) {
            this.muxer = muxer;
            this.videoExtractor = source;
            this.trackIndex = muxerTrackIndex;
            this.videoMaxInputSize = maxInputSize;
            this.offset = offset;
        }

        @Override
        public void run() {
            ByteBuffer buf = ByteBuffer.allocate(videoMaxInputSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int sampleSize = 0;
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            boolean done = false;

            // mCancel is checked once per sample, so a cancel stops the loop after the current
            // sample.
            while ((!done) && (!mCancel)) {
                bufferInfo.offset = offset;
                sampleSize = videoExtractor.readSampleData(buf, offset);
                if (sampleSize >= 0) {
                    long pts = videoExtractor.getSampleTime();
                    // Samples whose time goes backwards are skipped, so the written times never
                    // decrease.
                    if (pts < prevTimestamp) {
                        videoExtractor.advance();
                        continue;
                    } else {
                        prevTimestamp = pts;
                    }

                    bufferInfo.size = sampleSize;
                    bufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    bufferInfo.flags = videoExtractor.getSampleFlags();

                    try {
                        muxer.writeSampleData(trackIndex, buf, bufferInfo);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        // A failed write cancels the whole run, and that stops the audio writer as
                        // well.
                        mCancel = true;
                    }

                    // Example: for a 10000 ms video and a sample at 5,000,000 µs, value is 5e6 /
                    // 1e7 * 20 = 10, reported as (10 + 80) / 100 = 0.9; the listener is called
                    // only when value rises.
                    int value = (int) (((float) bufferInfo.presentationTimeUs /
                            (mVideoDuration * 1000)) * maxProgress);
                    if (progress < value && mResultListener != null) {
                        mResultListener.onProgress(((float) (value + progressOffset)) / 100);
                        progress = value;
                    }

                    videoExtractor.advance();
                } else {
                    // readSampleData returns a negative size at the end of the track.
                    done = true;
                    bufferInfo.size = 0;
                }
            }

            videoExtractor.release();

            // This is sent after a cancel as well, so a cancelled run still reaches MSG_SUCCESS
            // once both writers stop, and is reported there as a failure.
            mHandler.sendEmptyMessage(MSG_VIDEO_SUCCESS);
        }
    }

    /**
     * Writes the audio files one after another into one muxer track, shifting each file's times so
     * that it continues from the last sample written.
     */
    private class WriteAudioThread extends Thread {
        private MediaMuxer muxer;
        private MediaExtractor audioExtractor;
        private int trackIndex;
        private int audioMaxInputSize;
        private int offset;
        private long prevTimestamp = -1;
        /**
         * Index into mAudioFilePaths of the file being read; it starts at 0 because prepare opened
         * the first file.
         */
        private int currSourceIndex = 0;

        public WriteAudioThread(MediaMuxer muxer, MediaExtractor source,
                                int muxerTrackIndex, int maxInputSize, int offset) {
            this.muxer = muxer;
            this.audioExtractor = source;
            this.trackIndex = muxerTrackIndex;
            this.audioMaxInputSize = maxInputSize;
            this.offset = offset;
        }

        @Override
        public void run() {
            ByteBuffer buf = ByteBuffer.allocate(audioMaxInputSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            // done marks the end of the current file and next marks that no file is left; the loop
            // runs until both are set or the run is cancelled.
            boolean done = false, next = false;
            // presentationTimeUs is the offset added to the current file's times, and
            // lastPresentationTimeUs is the last time actually written.
            long presentationTimeUs = 0, lastPresentationTimeUs = 0;

            while ((!done || !next) && (!mCancel)) {
                bufferInfo.offset = offset;
                try {
                    // The buffer is rewound before reading and again before writing, so the muxer
                    // reads the sample from position 0.
                    buf.rewind();
                    bufferInfo.size = audioExtractor.readSampleData(buf, offset);
                    if (bufferInfo.size >= 0) {
                        long pts = audioExtractor.getSampleTime();
                        if (pts < prevTimestamp) {
                            audioExtractor.advance();
                            continue;
                        } else {
                            prevTimestamp = pts;
                        }

                        bufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                        bufferInfo.flags = audioExtractor.getSampleFlags();

                        // Example: if the first file's last written sample was at 3,000,000 µs, a
                        // sample at 20,000 µs in the second file is written at 3,020,000 µs.
                        bufferInfo.presentationTimeUs += presentationTimeUs;

                        // 超出视频时长的音频不写入
                        if (bufferInfo.presentationTimeUs <= mVideoDuration * 1000) {
                            try {
                                lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                                buf.rewind();
                                muxer.writeSampleData(trackIndex, buf, bufferInfo);
                            } catch (IllegalStateException e) {
                                // A failed audio write is only logged, and the loop goes on
                                // without cancelling.
                                e.printStackTrace();
                            }
                        }

                        audioExtractor.advance();
                    } else {
                        // 切换到下一个音频文件，时间戳接续上一段
                        if (currSourceIndex < mAudioFilePaths.size() - 1) {
                            // The offset is the last time written, not the file's length, so audio
                            // dropped past the video's end adds nothing to it.
                            presentationTimeUs = lastPresentationTimeUs;
                            currSourceIndex++;

                            // Reset so the new file's times, which start again from near zero,
                            // pass the ordering check.
                            prevTimestamp = -1;
                            done = false;

                            try {
                                bufferInfo.size = 0;
                                audioExtractor.release();
                                audioExtractor = new MediaExtractor();
                                audioExtractor.setDataSource(mAudioFilePaths.get(currSourceIndex));
                                int audioTrack = MoviePlayer.selectTrack(audioExtractor, "audio/");
                                MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrack);
                                audioExtractor.selectTrack(audioTrack);
                                // The buffer is reallocated to the new file's own maximum input
                                // size.
                                audioMaxInputSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                                buf = ByteBuffer.allocate(audioMaxInputSize);
                                audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A file that cannot be opened ends the audio loop and, through
                                // mCancel, the video writer too.
                                mCancel = true;
                                done = true;
                                next = true;
                                continue;
                            }

                            next = false;
                            continue;
                        }

                        // With no file left, setting both flags ends the loop.
                        next = true;
                        done = true;
                        bufferInfo.size = 0;
                    }

                } catch (Exception e) {
                    // Any other exception while reading skips the current sample by advancing, and
                    // the loop keeps going.
                    e.printStackTrace();
                    audioExtractor.advance();
                }
            }

            audioExtractor.release();

            // Posted even when the loop ended on a cancel or a failed open; the handler decides
            // between success and failure from mCancel.
            mHandler.sendEmptyMessage(MSG_AUDIO_SUCCESS);
        }
    }
}
