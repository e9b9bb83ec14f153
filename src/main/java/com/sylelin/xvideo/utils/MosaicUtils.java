package com.sylelin.xvideo.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes the mosaic picture the mosaic brush paints with: the source cut into square blocks, each
 * filled with the average colour of its pixels. The picture is built once and kept until reset(),
 * so later strokes keep sampling the same mosaic.
 */
public class MosaicUtils {

    /** Edge of one mosaic block in dp. */
    private static final int BLOCK_SIZE_DP = 10;

    private final int mBlockSize;
    private Bitmap mMosaicBitmap;

    public MosaicUtils(Context context) {
        mBlockSize = Math.max(1, Math.round(BLOCK_SIZE_DP * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Returns the kept mosaic if there is one, otherwise builds it from the bitmap at its size.
     */
    public Bitmap getMosaicImage(Bitmap bitmap) {
        if (mMosaicBitmap != null && !mMosaicBitmap.isRecycled()) {
            return mMosaicBitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int top = 0; top < height; top += mBlockSize) {
            for (int left = 0; left < width; left += mBlockSize) {
                int right = Math.min(left + mBlockSize, width);
                int bottom = Math.min(top + mBlockSize, height);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * width + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                int n = (right - left) * (bottom - top);
                int average = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = average;
                    }
                }
            }
        }
        mMosaicBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return mMosaicBitmap;
    }

    /**
     * Drops the kept mosaic so the next getMosaicImage builds it again. It is not recycled: strokes
     * already drawn may still paint with it.
     */
    public void reset() {
        mMosaicBitmap = null;
    }
}
