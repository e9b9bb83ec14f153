package com.sylelin.xvideo.utils;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;

public class BitmapUtil {

    /**
     * Stack blur. With canReuseInBitmap the given bitmap itself is blurred (when it can be
     * changed), otherwise a blurred copy is returned.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        return ImageUtils.stackBlur(sentBitmap, radius, canReuseInBitmap && sentBitmap.isMutable());
    }
}
