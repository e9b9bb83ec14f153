// Stand-in for com.ox.gpuimg.GPUImageOESFilter (GPUImage fork, absent): the pass-through filter
// of the external (decoder) texture; nothing to set.
package com.ox.gpuimg;

public class GPUImageOESFilter extends GPUImageFilter {
}
