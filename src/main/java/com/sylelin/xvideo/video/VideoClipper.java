package com.sylelin.xvideo.video;

import android.text.TextUtils;

import com.ox.gpuimg.MagicFilterType;
import com.zentetec.common.log.DLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Writes a part of a video again with a colour filter on every frame, through FFmpeg. The picture
 * keeps its size, the sound is copied as it is.
 */
public class VideoClipper {
    private static final String TAG = "VideoClipper";

    private String mInputVideoPath;
    private String mOutputVideoPath;
    private MagicFilterType mFilterType = MagicFilterType.NONE;
    private OnVideoCutFinishListener mListener;

    public void setInputVideoPath(String inputVideoPath) {
        mInputVideoPath = inputVideoPath;
    }

    public void setOutputVideoPath(String outputVideoPath) {
        mOutputVideoPath = outputVideoPath;
    }

    public void setFilterType(MagicFilterType filterType) {
        mFilterType = filterType;
    }

    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        mListener = listener;
    }

    /**
     * Starts the job on the FFmpeg worker; the listener hears when the output is written, or when
     * the run fails.
     * Returns false, starting nothing, when the input is missing.
     *
     * @param startUs    where the part starts, in microseconds
     * @param durationUs how long it runs, in microseconds
     */
    public boolean clipVideo(long startUs, long durationUs) {
        if (TextUtils.isEmpty(mInputVideoPath) || !new File(mInputVideoPath).exists()) {
            return false;
        }
        String[] command = buildCommand(mInputVideoPath, mOutputVideoPath, mFilterType, startUs, durationUs);
        DLog.d(TAG, TextUtils.join(" ", command));
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (mListener != null) {
                    mListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onFail();
                }
            }

            @Override
            public void onError(String message) {
                DLog.e(TAG, "filter failed: " + message);
                if (mListener != null) {
                    mListener.onFail();
                }
            }
        });
        return true;
    }

    static String[] buildCommand(String inputPath, String outputPath, MagicFilterType type, long startUs,
                                 long durationUs) {
        List<String> command = new ArrayList<>();
        Collections.addAll(command, "ffmpeg", "-y",
                "-ss", String.format(Locale.US, "%.3f", startUs / 1000000f),
                "-t", String.format(Locale.US, "%.3f", durationUs / 1000000f),
                "-i", inputPath,
                "-vf", getFilterGraph(type),
                "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
                "-c:a", "copy", outputPath);
        return command.toArray(new String[0]);
    }

    /**
     * The FFmpeg filters of each filter of the list, as the list names them.
     */
    static String getFilterGraph(MagicFilterType type) {
        switch (type) {
            case ANTIQUE:
                // 黄昏, dusk: warm orange light, a little darker
                return "colortemperature=temperature=4000,eq=brightness=-0.06:gamma=0.9";
            case INKWELL:
                // 黑白, black and white: only the grey level is kept
                return "format=gray,format=yuv420p";
            case BRANNAN:
                // 胶片日记, film diary: faded vintage film colours with grain
                return "curves=preset=vintage,noise=alls=8:allf=t";
            case N1977:
                // 黑金, black gold: dark, contrasty, colour turned into black and gold
                return "colorchannelmixer=.5:.4:.1:0:.4:.35:.1:0:.15:.15:.05:0,eq=contrast=1.3";
            case FREUD:
                // 甜美, sweet: soft pink, brighter
                return "colorchannelmixer=rr=1:gg=0.85:bb=0.95,eq=brightness=0.06";
            case HEFE:
                // 柠檬, lemon: fresh yellow
                return "colorchannelmixer=rr=1:gg=1:bb=0.7,eq=saturation=1.2";
            case HUDSON:
                // 清新, fresh: light and a little cool
                return "colortemperature=temperature=8000,eq=brightness=0.06";
            case NASHVILLE:
                // 港风, Hong Kong film: warm highlights, magenta shadows, strong contrast
                return "colorbalance=rs=0.1:bs=0.15:rh=0.15:gh=0.05:bh=-0.15,eq=contrast=1.25:saturation=1.3";
            case COOL:
                // 夏天, summer: bright, vivid and cool blue
                return "colortemperature=temperature=11000,eq=saturation=1.4:brightness=0.03";
            case NONE:
            default:
                return "null";
        }
    }

    public interface OnVideoCutFinishListener {
        void onFinish();

        /** The run failed or was cancelled; no output was written. */
        void onFail();
    }
}
