package com.sylelin.xvideo.utils;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.blankj.utilcode.util.ImageUtils;

public class BitmapUtil {

    /**
     * Stack blur. With canReuseInBitmap the given bitmap itself is blurred (when it can be
     * changed), otherwise a blurred copy is returned.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        return ImageUtils.stackBlur(sentBitmap, radius, canReuseInBitmap && sentBitmap.isMutable());
    }

    /**
     * Hue rotation by tone degrees about the red, green and blue axes in turn.
     */
    public static ColorMatrix toneMatrix(float tone) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setRotate(0, tone);
        ColorMatrix rotateG = new ColorMatrix();
        rotateG.setRotate(1, tone);
        matrix.postConcat(rotateG);
        ColorMatrix rotateB = new ColorMatrix();
        rotateB.setRotate(2, tone);
        matrix.postConcat(rotateB);
        return matrix;
    }
}
