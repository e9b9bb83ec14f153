// Stand-in for RxFFmpeg's RxFFmpegProgress (io.microshow:rxffmpeg, native, not served): one
// progress report of a running command.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {

    public static final int STATE_RUNNING = 0;
    public static final int STATE_CANCEL = -100;

    public int state;
    /** Percent of the input's duration done, 0..100. */
    public int progress;
    /** Output position reached, in microseconds. */
    public long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
