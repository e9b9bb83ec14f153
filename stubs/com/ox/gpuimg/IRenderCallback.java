// Stand-in for com.ox.gpuimg.IRenderCallback (GPUImage fork, absent).
package com.ox.gpuimg;

import android.graphics.SurfaceTexture;

public interface IRenderCallback {

    /** The texture the video decoder should draw into is ready. */
    void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

    void onFrameAvaliable(long timestamp);
}
