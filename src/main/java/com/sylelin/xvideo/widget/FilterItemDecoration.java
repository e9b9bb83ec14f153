package com.sylelin.xvideo.widget;

import android.content.Context;

/**
 * Spacing of the horizontal filter list: a 10dp gap before every item and after the last one.
 */
public class FilterItemDecoration extends MusicLabelItemDecoration {

    public FilterItemDecoration(Context context) {
        super((int) (context.getResources().getDisplayMetrics().density * 10));
    }
}
