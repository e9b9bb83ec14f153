/*
 * GPU filter whose frame bitmap comes from the IGifLayout given at construction; the long argument
 * is passed straight through. onDestroy drops that layout after the parent's cleanup, so frames
 * cannot be requested afterwards.
 */
package com.sylelin.xvideo.video.container;

import android.graphics.Bitmap;

import com.ox.gpuimg.GPUImageDynamicFilter;

public class GifGPUImageFilter extends GPUImageDynamicFilter {

    private IGifLayout mIGifLayout;

    public GifGPUImageFilter(IGifLayout iGifLayout) {
        mIGifLayout = iGifLayout;
    }

    @Override
    protected Bitmap getCurrentBitmap(long obj) {
        return mIGifLayout.getCurrentBitmap(obj);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIGifLayout = null;
    }

    public interface IGifLayout {
        //获取当前进度图像
        Bitmap getCurrentBitmap(long audioEditPlayer);
    }
}
