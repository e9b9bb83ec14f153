/*
 * Inflates a controller layout with a seek bar and two time labels, and keeps them in step with
 * playback times in milliseconds. setTime moves the bar and rewrites both labels, and format turns
 * a millisecond value into clock text. One StringBuilder backs the Formatter and is cleared before
 * each format call, so each result is copied out with toString before the next call. Every update
 * goes through the three getters, so a subclass can supply other views, and an update is skipped
 * for any view that comes back null.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylelin.xvideo.R;

import java.util.Formatter;
import java.util.Locale;

public class BaseMediaController2 extends FrameLayout {

    private SeekBar mSeekBar;
    private TextView mCurTimeTv;
    private TextView mTotalTimeTv;

    /**
     * Backing buffer for mFormatter; format clears it before each use so results do not pile up.
     */
    private StringBuilder mStringBuilder;
    private Formatter mFormatter;

    public Context mContext;

    public BaseMediaController2(Context context) {
        this(context, null);
    }

    public BaseMediaController2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaController2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mStringBuilder = new StringBuilder();
        mFormatter = new Formatter(mStringBuilder, Locale.getDefault());
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_video_controller, this);

        mSeekBar = (SeekBar)findViewById(R.id.edit_media_controller_progress);
        mCurTimeTv = (TextView)findViewById(R.id.edit_media_controller_cur_time);
        mTotalTimeTv = (TextView)findViewById(R.id.edit_media_controller_total_time);
    }

    public void setPlayEnd(){

    }

    public void setTime(int position, int duration) {
        // A zero or negative duration leaves the bar and both labels unchanged.
        if (duration > 0) {
            // The raw position goes to the seek bar, so the bar's progress is in the same unit as
            // position.
            setProgress(position);
            setTextView(position, duration);
        }
    }

    public void setTextView(int position, int duration) {
        TextView total = getTotalTimeTextView();
        String durationStr = null;
        if (total != null) {
            durationStr = format(duration);
            total.setText(durationStr);
        }

        TextView current = getPlayTimeTextView();
        if (current != null) {
            String cur = format(position);
            current.setText(cur);
        }
    }

    public void setPlayTime(int position) {
        TextView current = getPlayTimeTextView();
        if (current != null) {
            String cur = format(position);
            current.setText(cur);
        }
    }

    public void setProgress(int progress) {
        SeekBar bar = getProgressSeekBar();
        if (bar != null) {
            bar.setProgress(progress);
        }
    }

    public String format(int duration) {
        String str = "";

        // p0 is tenths of a second, p1 seconds within the minute, p2 minutes within the hour, p3
        // whole hours: 3725400 ms gives p3=1, p2=2, p1=5, p0=4.
        int p0 = duration / 100 % 10;
        int p1 = duration / 1000 % 60;
        int p2 = duration / 1000 / 60 % 60;
        int p3 = duration / 1000 / 3600;

        // Without this reset the Formatter would append to the previous result.
        mStringBuilder.setLength(0);
        // With tenths shown, 3725400 gives 1:02:05.4 and 65400 gives 01:05.4; without them,
        // 1:02:05 and 01:05.
        if (showFloatSecond()) {
            if (p3 > 0) {
                str = mFormatter.format("%d:%02d:%02d.%1d", p3, p2, p1, p0).toString();
            } else {
                str = mFormatter.format("%02d:%02d.%1d", p2, p1, p0).toString();
            }
        } else {
            if (p3 > 0) {
                str = mFormatter.format("%d:%02d:%02d", p3, p2, p1).toString();
            } else {
                str = mFormatter.format("%02d:%02d", p2, p1).toString();
            }
        }

        return str;
    }

    /**
     * Subclasses can override this; here format always adds tenths of a second.
     */
    public boolean showFloatSecond() {
        return true;
    }

    /**
     * The update methods read views through these getters, not the fields, so an override that
     * returns null makes the matching update do nothing.
     */
    public TextView getPlayTimeTextView() {
        return mCurTimeTv;
    }

    public SeekBar getProgressSeekBar() {
        return mSeekBar;
    }

    public TextView getTotalTimeTextView() {
        return mTotalTimeTv;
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
        // -1 means no seek bar is available.
        return -1;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        SeekBar seekBar = getProgressSeekBar();
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }

}
