package com.sylelin.xvideo.video.videotrimmer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The range selector that OnRangeSeekBarListener reports on.
 */
public class VideoLengthSelector extends View {

    public VideoLengthSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
