// Stand-in for com.ox.gpuimg.GPUImageCropBgOESFilter (GPUImage fork, absent): the external-texture
// filter that draws the cropped video over a background; the stand-in renderer draws nothing.
package com.ox.gpuimg;

public class GPUImageCropBgOESFilter extends GPUImageOESFilter {
}
