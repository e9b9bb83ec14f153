package com.ox.av;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.ox.gpuimg.GPUImageDynamicFilter;
import com.ox.gpuimg.GPUImageFilter;
import com.ox.gpuimg.GPUImageFilterGroup;
import com.sylelin.xvideo.handler.FFmpegHandler2;
import com.sylelin.xvideo.handler.OnStatusChangedListener;
import com.sylelin.xvideo.utils.FFmpegUtil;
import com.zentetec.common.log.DLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Re-encodes a video with the overlays of a filter group burnt in. Each dynamic filter of the group
 * gives the overlay picture (the size of the output frame) for a video time; the device asks it
 * for the time of every frame, keeps one picture per run of equal frames, and lays the pictures
 * over the video at their times with FFmpeg's overlay, in one pass. The audio is kept.
 */
public class VideoFilterDevice {
    private static final String TAG = "VideoFilterDevice";
    /**
     * Frame rate assumed when the video does not tell its frame count.
     */
    private static final int DEFAULT_FRAME_RATE = 30;

    private final File mInFile;
    private final File mOutFile;
    private final GPUImageFilterGroup mFilterGroup;
    private final int mWidth;
    private final int mHeight;
    private final int mDegree;
    private final int mBitRate;
    private final String[] mLocation;
    private final ResultCallback mCallback;
    private final long mDurationMs;
    private final int mFrameCount;

    public interface ResultCallback {
        void onProgress(float progress);

        void onSuccess(File outFile);

        void onError();
    }

    /**
     * width and height are the output frame size (the source as displayed), degree the source's
     * rotation, bitRate in bits per second, location {latitude, longitude} or null.
     *
     * @throws IOException when the input cannot be read as a video
     */
    public VideoFilterDevice(File inFile, File outFile, GPUImageFilterGroup filterGroup, int width, int height,
                             int degree, int bitRate, String[] location, ResultCallback callback) throws IOException {
        mInFile = inFile;
        mOutFile = outFile;
        mFilterGroup = filterGroup;
        mWidth = width;
        mHeight = height;
        mDegree = degree;
        mBitRate = bitRate;
        mLocation = location;
        mCallback = callback;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inFile.getAbsolutePath());
            mDurationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String frameCount = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            mFrameCount = !TextUtils.isEmpty(frameCount) ? Integer.parseInt(frameCount)
                    : (int) Math.max(1, mDurationMs * DEFAULT_FRAME_RATE / 1000);
        } catch (RuntimeException e) {
            throw new IOException("cannot read " + inFile, e);
        } finally {
            retriever.release();
        }
    }

    /**
     * Draws the overlays on the calling thread, then runs FFmpeg; the callback comes when FFmpeg
     * has finished.
     */
    public void start() {
        final File overlayDir = new File(mOutFile.getParentFile(), mOutFile.getName() + "_overlay");
        final File listFile = new File(overlayDir, "overlay.txt");
        try {
            writeOverlays(overlayDir, listFile);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            deleteDir(overlayDir);
            mCallback.onError();
            return;
        }
        mOutFile.delete();
        // The overlay input is the list of pictures, each with its duration (FFmpeg's concat
        // format), laid at 0:0 over the whole frame.
        List<String> cmd = new ArrayList<>(Arrays.asList(FFmpegUtil.addWaterMarkImg(mInFile.getAbsolutePath(),
                listFile.getAbsolutePath(), 1, mBitRate / 1000, 0, mOutFile.getAbsolutePath())));
        cmd.addAll(cmd.lastIndexOf("-i"), Arrays.asList("-f", "concat", "-safe", "0"));
        if (mLocation != null && mLocation.length >= 2) {
            cmd.addAll(cmd.size() - 1, Arrays.asList("-metadata", "location=" + mLocation[0] + mLocation[1] + "/"));
        }
        // The output is an mp4 whatever its name (the editor's temp files have none).
        cmd.addAll(cmd.size() - 1, Arrays.asList("-f", "mp4"));
        DLog.i(TAG, "filter " + mInFile + " (" + mWidth + "x" + mHeight + ", " + mDegree + "°) -> " + mOutFile);
        new FFmpegHandler2(new OnStatusChangedListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onContinue() {
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                mCallback.onProgress(progress / 100f);
            }

            @Override
            public void onComplete() {
                deleteDir(overlayDir);
                if (mOutFile.length() > 0) {
                    mCallback.onSuccess(mOutFile);
                } else {
                    mCallback.onError();
                }
            }

            @Override
            public void onError(String message) {
                deleteDir(overlayDir);
                mCallback.onError();
            }
        }).executeFFmpegCmd(cmd.toArray(new String[0]));
    }

    /**
     * Asks the overlay of every frame time and writes one PNG per run of equal overlays, with the
     * list that gives each its start and duration.
     */
    private void writeOverlays(File overlayDir, File listFile) throws IOException {
        deleteDir(overlayDir);
        if (!overlayDir.mkdirs()) {
            throw new IOException("cannot create " + overlayDir);
        }
        StringBuilder list = new StringBuilder("ffconcat version 1.0\n");
        Bitmap runBitmap = null;
        long runStartMs = 0;
        int index = 0;
        for (int frame = 0; frame <= mFrameCount; frame++) {
            // One step past the last frame closes the last run.
            long timeMs = frame * mDurationMs / mFrameCount;
            Bitmap overlay = frame < mFrameCount ? getOverlay(timeMs) : null;
            if (runBitmap != null && (overlay == null || !runBitmap.sameAs(overlay))) {
                File png = new File(overlayDir, index++ + ".png");
                try (OutputStream out = new FileOutputStream(png)) {
                    runBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                list.append("file '").append(png.getName()).append("'\n")
                        .append(String.format(Locale.US, "duration %.6f\n", (timeMs - runStartMs) / 1000.0));
                runBitmap.recycle();
                runBitmap = null;
            }
            if (runBitmap == null && overlay != null) {
                // The filter may hand back the same bitmap, drawn anew, for every time.
                runBitmap = overlay.copy(Bitmap.Config.ARGB_8888, false);
                runStartMs = timeMs;
            }
        }
        try (PrintWriter writer = new PrintWriter(listFile)) {
            writer.print(list);
        }
    }

    /**
     * The overlay of the group's last dynamic filter for a time, or an empty picture.
     */
    private Bitmap getOverlay(long timeMs) {
        Bitmap overlay = null;
        for (GPUImageFilter filter : mFilterGroup.getFilters()) {
            if (filter instanceof GPUImageDynamicFilter) {
                overlay = ((GPUImageDynamicFilter) filter).getBitmapAt(timeMs);
            }
        }
        if (overlay == null) {
            overlay = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        return overlay;
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }
}
