package com.sylelin.xvideo.video.videotrimmer.utils;

import com.sylelin.xvideo.handler.FFmpegHandler2;
import com.sylelin.xvideo.handler.OnStatusChangedListener;
import com.sylelin.xvideo.utils.FFmpegUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Joins videos of the same format end to end with FFmpeg's concat demuxer (no re-encoding): it
 * writes the list of inputs next to the output, runs FFmpegUtil.jointVideo through
 * FFmpegHandler2 and reports to a VideoCombineListener.
 */
public class VideoCombiner implements OnStatusChangedListener {

    private final List<String> mVideoList;
    private final String mDestPath;
    private final VideoCombineListener mListener;
    private File mListFile;

    public VideoCombiner(List<String> videoList, String destPath, VideoCombineListener listener) {
        mVideoList = videoList;
        mDestPath = destPath;
        mListener = listener;
    }

    public void combineVideo() {
        mListener.onCombineStart();
        mListFile = new File(mDestPath + ".txt");
        try {
            writeList(mListFile, mVideoList);
        } catch (IOException e) {
            e.printStackTrace();
            mListener.onCombineFinished(false);
            return;
        }
        List<String> cmd = new ArrayList<>(Arrays.asList(FFmpegUtil.jointVideo(mListFile.getAbsolutePath(), mDestPath)));
        // The destination may carry a temporary name (".temp", renamed by the caller once done),
        // so the container is named instead of guessed from the extension.
        cmd.addAll(cmd.size() - 1, Arrays.asList("-f", "mp4"));
        new FFmpegHandler2(this).executeFFmpegCmd(cmd.toArray(new String[0]));
    }

    /**
     * One "file '<path>'" line per input, in order; a quote in a path is written as '\''.
     */
    static void writeList(File listFile, List<String> videoList) throws IOException {
        FileWriter writer = new FileWriter(listFile);
        try {
            for (String path : videoList) {
                writer.write("file '" + path.replace("'", "'\\''") + "'\n");
            }
        } finally {
            writer.close();
        }
    }

    @Override
    public void onBegin() {
        mListener.onCombineProcessing(0, mVideoList.size());
    }

    @Override
    public void onContinue() {
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        mListener.onProgress(progress / 100f);
    }

    @Override
    public void onComplete() {
        mListFile.delete();
        mListener.onCombineProcessing(mVideoList.size(), mVideoList.size());
        mListener.onCombineFinished(true);
    }

    @Override
    public void onError(String message) {
        mListFile.delete();
        mListener.onCombineFinished(false);
    }

    public interface VideoCombineListener {
        void onCombineStart();

        /**
         * @param current inputs joined so far
         * @param sum     number of inputs
         */
        void onCombineProcessing(int current, int sum);

        void onCombineFinished(boolean success);

        /**
         * @param progress 0..1
         */
        void onProgress(float progress);
    }
}
