// Stand-in for com.ox.gpuimg.GPUImageDynamicFilter (GPUImage fork, absent): an overlay filter
// whose picture changes with the video time; a subclass supplies the picture for a time.
package com.ox.gpuimg;

import android.graphics.Bitmap;

public abstract class GPUImageDynamicFilter extends GPUImageFilter {

    private boolean mNeedRecycle = true;

    protected abstract Bitmap getCurrentBitmap(long time);

    /** Whether the picture may be recycled once it has been drawn. */
    public void setNeedRecycle(boolean needRecycle) {
        mNeedRecycle = needRecycle;
    }

    /** The overlay picture for a video time (read by the app's VideoFilterDevice). */
    public Bitmap getBitmapAt(long time) {
        return getCurrentBitmap(time);
    }
}
