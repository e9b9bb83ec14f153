/*
 * Base view for a media control bar that turns millisecond play and total times into label text
 * and seek bar progress, and passes pause clicks and seek bar changes on to the caller's
 * listeners. Subclasses supply the seek bar, the time labels, the pause button and the
 * tenths-of-second choice through abstract getters. Each setter here does nothing when the
 * matching getter returns null. The constructor builds one shared StringBuilder and Formatter and
 * then calls initView, so the subclass views exist once construction returns.
 */
package com.sylelin.xvideo.ui.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

public abstract class BaseMediaController extends FrameLayout {

    public Context mContext;
    private Formatter mFormatter;
    private StringBuilder mStringBuilder;

    public BaseMediaController(Context context) {
        this(context, null);
    }

    public BaseMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        mStringBuilder = new StringBuilder();
        mFormatter = new Formatter(mStringBuilder, Locale.getDefault());
        // initView runs inside this constructor, before the subclass's own field initializers. A
        // subclass field set in initView must therefore have no initializer of its own, or it is
        // reset afterwards.
        initView();
    }

    protected abstract void initView();

    //设置播放时间和音乐总时间
    public void setTime(int playTime, int totalTime) {
        // A total of zero or less skips both the seek bar and the labels, so nothing changes until
        // the duration is known.
        if (totalTime > 0) {
            // Progress gets the raw playTime, so the seek bar max must be set in the same unit
            // through setMax for the thumb to track.
            setProgress(playTime);
            setTextView(playTime, totalTime);
        }
    }

    public void setTextView(int curTime, int totalTime) {
        TextView textView = getTotalTimeTextView();
        if (textView != null) {
            textView.setText(format(totalTime));
        }

        textView = getPlayTimeTextView();

        if (textView != null) {
            textView.setText(format(curTime));
        }
    }

    public void setPlayTime(int playTime){
        TextView textView = getPlayTimeTextView();
        if (textView != null) {
            textView.setText(format(playTime));
        }
    }

    //设置播放进度
    public void setProgress(int progress) {
        SeekBar seekBar = getProgressSeekBar();
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public String format(int timeMs) {
        // Example with showFloatSecond true: 3725450 ms gives 3725 s, tenths digit 4, seconds 5,
        // minutes 2 and hours 1, so "1:02:05.4". 65300 ms gives "01:05.3".
        int totalSeconds = timeMs / 1000;

        int milliSeconds = timeMs / 100 % 10;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to the shared builder, so the builder is emptied first. Without
        // this, each result would carry the previous text in front of it.
        mStringBuilder.setLength(0);

        if (showFloatSecond()) {
            if (hours > 0) {
                return mFormatter.format("%d:%02d:%02d.%1d", hours, minutes, seconds, milliSeconds).toString();
            } else {
                return mFormatter.format("%02d:%02d.%1d", minutes, seconds, milliSeconds).toString();
            }
        } else {
            if (hours > 0) {
                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        }
    }

    public void setMax(int max) {
        SeekBar seekBar = getProgressSeekBar();
        if (seekBar != null) {
            seekBar.setMax(max);
        }
    }

    public int getMax() {
        SeekBar seekBar = getProgressSeekBar();
        if (seekBar != null) {
            return seekBar.getMax();
        }
        // -1 signals that the subclass has no seek bar.
        return -1;
    }



    public void setOnPauseClickListener(View.OnClickListener listener) {
        ImageView iv = getPauseButton();
        if (iv != null) {
            iv.setOnClickListener(listener);
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        SeekBar seekBar = getProgressSeekBar();
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }

    public abstract SeekBar getProgressSeekBar();

    protected abstract boolean showFloatSecond();

    protected abstract TextView getTotalTimeTextView();//获取总时间的TextView

    protected abstract TextView getPlayTimeTextView();//获取播放的时间的TextView

    protected abstract ImageView getPauseButton();//获得暂停和继续播放button

    protected abstract void setPlayState(boolean isPlaying);

    public void setPlayEnd(){}
}
