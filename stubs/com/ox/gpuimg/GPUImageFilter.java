// Stand-in for the app maker's GPUImage fork (com.ox.gpuimg, OpenGL ES, absent): base of the
// filters. No shaders: the stand-in renderer draws nothing, so a filter only carries its settings.
package com.ox.gpuimg;

public class GPUImageFilter {

    public void onDestroy() {
    }
}
