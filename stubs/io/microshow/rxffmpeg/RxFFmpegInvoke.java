// Stand-in for RxFFmpeg's RxFFmpegInvoke (io.microshow:rxffmpeg, native, not served): runs each
// command with the system's ffmpeg binary (Debian's /usr/bin/ffmpeg, found on PATH). Progress is
// read from ffmpeg's stderr ("Duration:" of the input, then "time=" of the output); exit code 0
// completes, any other fails with the last lines of stderr; exit() kills the running command and
// reports a cancel. Work runs on the io scheduler, callbacks come on the Android main thread.
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private static volatile RxFFmpegInvoke sInstance;

    private volatile Process mProcess;
    private volatile boolean mCancelled;

    public static RxFFmpegInvoke getInstance() {
        if (sInstance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (sInstance == null) {
                    sInstance = new RxFFmpegInvoke();
                }
            }
        }
        return sInstance;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.create((FlowableEmitter<RxFFmpegProgress> emitter) ->
                runCommand(command, new IFFmpegListener() {
                    @Override
                    public void onFinish() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_RUNNING, progress, progressTime));
                    }

                    @Override
                    public void onCancel() {
                        emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, 0, 0));
                    }

                    @Override
                    public void onError(String message) {
                        emitter.onError(new RuntimeException(message));
                    }
                }), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Kills the running command; its run then reports onCancel. */
    public void exit() {
        Process process = mProcess;
        if (process != null) {
            mCancelled = true;
            process.destroy();
        }
    }

    private void runCommand(String[] command, IFFmpegListener listener) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-nostdin");
        // The stub drops the command's first element, whatever it says, and runs the ffmpeg found
        // on PATH with -nostdin added in its place; the RxFFmpeg library instead hands the whole
        // array, "ffmpeg" included, to its bundled native ffmpeg inside the app's process.
        args.addAll(Arrays.asList(command).subList(1, command.length));
        ArrayDeque<String> lastLines = new ArrayDeque<>();
        int exitCode;
        mCancelled = false;
        try {
            Process process = new ProcessBuilder(args)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            mProcess = process;
            long durationUs = 0;
            Reader err = new InputStreamReader(process.getErrorStream());
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = err.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                lastLines.addLast(text);
                if (lastLines.size() > 8) {
                    lastLines.removeFirst();
                }
                Matcher m = DURATION.matcher(text);
                if (durationUs == 0 && m.find()) {
                    durationUs = toUs(m);
                }
                m = TIME.matcher(text);
                if (m.find()) {
                    long timeUs = toUs(m);
                    int percent = durationUs > 0 ? (int) Math.min(100, timeUs * 100 / durationUs) : 0;
                    listener.onProgress(percent, timeUs);
                }
            }
            if (line.length() > 0) {
                lastLines.addLast(line.toString());
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            // exit() closes the process's streams, so a cancelled read ends here too.
            mProcess = null;
            if (mCancelled) {
                listener.onCancel();
            } else {
                listener.onError(e.getMessage());
            }
            return;
        }
        mProcess = null;
        if (mCancelled) {
            listener.onCancel();
        } else if (exitCode == 0) {
            listener.onFinish();
        } else {
            listener.onError("ffmpeg exit " + exitCode + ": " + String.join("\n", lastLines));
        }
    }

    private static long toUs(Matcher m) {
        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        return (long) (seconds * 1000000);
    }

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }
}
