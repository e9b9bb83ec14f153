/*
 * Lets a crop rectangle report its current bounds, its size and the view behind it.
 */
package com.sylelin.xvideo.widget;

import android.graphics.RectF;
import android.view.View;

public interface ResizeCropRect {

    RectF getCurrentRect();

    float getMWidth();

    float getMHeight();

    View getRectView();
}
