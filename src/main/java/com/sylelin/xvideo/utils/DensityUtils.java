package com.sylelin.xvideo.utils;

import android.content.Context;

import com.zentetec.common.utils.DeviceUtils;

/**
 * sp to pixels for views that size their own text.
 */
public class DensityUtils {

    /**
     * Rounds DeviceUtils.sp2pxF to the nearest pixel: 10sp at scaled density 2.0 gives 20.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (DeviceUtils.sp2pxF(context, sp) + 0.5F);
    }
}
