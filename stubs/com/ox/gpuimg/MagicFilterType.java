// Stand-in for com.ox.gpuimg.MagicFilterType (GPUImage fork, absent): the colour filter presets.
package com.ox.gpuimg;

public enum MagicFilterType {
    NONE, ANTIQUE, INKWELL, BRANNAN, N1977, FREUD, HEFE, HUDSON, NASHVILLE, COOL
}
