package com.ox.av;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sylelin.xvideo.bean.SpeedBean;
import com.sylelin.xvideo.video.speed.SpeedConfig;
import com.zentetec.common.log.DLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * The first step of every editor save: cuts the video, turns it and plays its speed segments, in
 * one FFmpeg pass.
 * <p>
 * trimMode 0 keeps the whole video, 1 keeps beginTime to endTime (ms), 2 cuts beginTime to
 * endTime out and joins the rest. rotation is the display rotation the output must have, in
 * degrees clockwise: the source's own rotation (which the decoder already applies) plus the
 * user's turn. The segments of {@link SpeedConfig} are then applied on the trimmed timeline, as
 * {@link AVMuxerTool} does for its branch: a segment at speed 2 plays in half the time.
 */
public class VideoTrimDevice {
    private static final String TAG = "VideoTrimDevice";
    /**
     * End of a piece that runs to the end of the video.
     */
    static final long OPEN_END = Long.MAX_VALUE;

    private final File mInFile;
    private final File mOutFile;
    private final int mRotation;
    private final long mBeginTime;
    private final long mEndTime;
    private final int mTrimMode;
    private final ResultCallback mCallback;

    public VideoTrimDevice(File inFile, File outFile, int rotation, long beginTime, long endTime,
                           int trimMode, ResultCallback callback) {
        mInFile = inFile;
        mOutFile = outFile;
        mRotation = rotation;
        mBeginTime = beginTime;
        mEndTime = endTime;
        mTrimMode = trimMode;
        mCallback = callback;
    }

    /**
     * Reads the source on a thread of its own and hands the command to the FFmpeg layer, which
     * delivers the result on the main thread.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sourceDegree = 0;
                boolean hasAudio = false;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(mInFile.getAbsolutePath());
                    String degree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (!TextUtils.isEmpty(degree)) {
                        sourceDegree = Integer.parseInt(degree);
                    }
                    hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onError();
                        }
                    });
                    return;
                }
                List<long[]> pieces = getPieces(mTrimMode, mBeginTime, mEndTime,
                        new ArrayList<>(SpeedConfig.getInstance().getDatas()));
                String[] command = buildCommand(mInFile.getAbsolutePath(), mOutFile.getAbsolutePath(),
                        pieces, mRotation - sourceDegree, hasAudio);
                DLog.d(TAG, TextUtils.join(" ", command));
                mOutFile.delete();
                RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        mCallback.onSuccess(mOutFile);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                    }

                    @Override
                    public void onCancel() {
                        mCallback.onError();
                    }

                    @Override
                    public void onError(String message) {
                        DLog.e(TAG, "trim failed: " + message);
                        mCallback.onError();
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * The source spans the output is made of, in order, as {start ms, end ms (OPEN_END: to the
     * end), speed * 1000}. The trim mode picks the kept spans of the source; the speed segments,
     * whose times are on the timeline after the trim, split them further. Example: mode 2 cutting
     * 2000 to 6000 of a video with a 2x segment from 1000 to 3000 gives {0, 1000, 1x},
     * {1000, 2000, 2x}, {6000, 7000, 2x}, {7000, end, 1x}.
     */
    static List<long[]> getPieces(int trimMode, long beginTime, long endTime, List<SpeedBean> speedBeans) {
        // kept spans of the source, each with its start on the trimmed timeline
        List<long[]> kept = new ArrayList<>();
        if (trimMode == 1) {
            kept.add(new long[]{beginTime, endTime, 0});
        } else if (trimMode == 2) {
            kept.add(new long[]{0, beginTime, 0});
            kept.add(new long[]{endTime, OPEN_END, beginTime});
        } else {
            kept.add(new long[]{0, OPEN_END, 0});
        }
        Collections.sort(speedBeans, new Comparator<SpeedBean>() {
            @Override
            public int compare(SpeedBean o1, SpeedBean o2) {
                return Long.compare(o1.getStartTime(), o2.getStartTime());
            }
        });

        List<long[]> pieces = new ArrayList<>();
        for (long[] span : kept) {
            long shift = span[0] - span[2];
            long from = span[2];
            long to = span[1] == OPEN_END ? OPEN_END : span[1] - shift;
            long cursor = from;
            for (SpeedBean bean : speedBeans) {
                if (bean.getEndTime() <= cursor) {
                    continue;
                }
                if (bean.getStartTime() >= to) {
                    break;
                }
                if (bean.getStartTime() > cursor) {
                    addPiece(pieces, cursor, bean.getStartTime(), shift, 1f);
                    cursor = bean.getStartTime();
                }
                long pieceEnd = Math.min(bean.getEndTime(), to);
                addPiece(pieces, cursor, pieceEnd, shift, bean.getSpeed());
                cursor = pieceEnd;
            }
            if (cursor < to) {
                addPiece(pieces, cursor, to, shift, 1f);
            }
        }
        return pieces;
    }

    private static void addPiece(List<long[]> pieces, long from, long to, long shift, float speed) {
        if (to <= from) {
            return;
        }
        pieces.add(new long[]{from + shift, to == OPEN_END ? OPEN_END : to + shift, Math.round(speed * 1000)});
    }

    /**
     * One filter graph: every piece is cut from the source and retimed, the pieces are joined and
     * the picture is turned by turnDegree clockwise.
     */
    static String[] buildCommand(String inputPath, String outputPath, List<long[]> pieces, int turnDegree,
                                 boolean hasAudio) {
        StringBuilder graph = new StringBuilder();
        StringBuilder concatInputs = new StringBuilder();
        for (int i = 0; i < pieces.size(); i++) {
            long[] piece = pieces.get(i);
            String range = String.format(Locale.US, "start=%.3f", piece[0] / 1000f)
                    + (piece[1] == OPEN_END ? "" : String.format(Locale.US, ":end=%.3f", piece[1] / 1000f));
            float speed = piece[2] / 1000f;
            graph.append(String.format(Locale.US, "[0:v]trim=%s,setpts=(PTS-STARTPTS)/%.3f[v%d];", range, speed, i));
            concatInputs.append("[v").append(i).append("]");
            if (hasAudio) {
                graph.append(String.format(Locale.US, "[0:a]atrim=%s,asetpts=PTS-STARTPTS%s[a%d];", range, atempo(speed), i));
                concatInputs.append("[a").append(i).append("]");
            }
        }
        graph.append(concatInputs).append(String.format(Locale.US, "concat=n=%d:v=1:a=%d[vc]", pieces.size(), hasAudio ? 1 : 0))
                .append(hasAudio ? "[aout]" : "").append(";[vc]").append(transpose(turnDegree)).append("[vout]");

        List<String> command = new ArrayList<>();
        Collections.addAll(command, "ffmpeg", "-y", "-i", inputPath, "-filter_complex", graph.toString(),
                "-map", "[vout]");
        if (hasAudio) {
            Collections.addAll(command, "-map", "[aout]", "-c:a", "aac");
        }
        // the temp output has no extension, so the container is named
        Collections.addAll(command, "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
                "-f", "mp4", outputPath);
        return command.toArray(new String[0]);
    }

    /**
     * atempo takes 0.5 and up, so slower speeds are chained: 0.25 is 0.5 twice.
     */
    private static String atempo(float speed) {
        if (speed == 1f) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        while (speed < 0.5f) {
            builder.append(",atempo=0.5");
            speed /= 0.5f;
        }
        return builder.append(String.format(Locale.US, ",atempo=%.3f", speed)).toString();
    }

    private static String transpose(int turnDegree) {
        switch ((turnDegree % 360 + 360) % 360) {
            case 90:
                return "transpose=clock";
            case 180:
                return "hflip,vflip";
            case 270:
                return "transpose=cclock";
            default:
                return "null";
        }
    }

    public interface ResultCallback {
        void onSuccess(File outFile);

        void onError();
    }
}
