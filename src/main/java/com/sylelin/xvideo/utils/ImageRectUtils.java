/*
 * Turns a view's position on screen and its size into a RectF.
 */
package com.sylelin.xvideo.utils;

import android.graphics.RectF;
import android.view.View;

public class ImageRectUtils {

    /**
     * The view's bounds in screen coordinates.
     */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        // location receives x, then y, of the view's top-left corner.
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }
}
