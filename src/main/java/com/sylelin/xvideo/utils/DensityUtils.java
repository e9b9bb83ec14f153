package com.sylelin.xvideo.utils;

import android.content.Context;

import com.zentetec.common.utils.DeviceUtils;

/**
 * sp to pixels for views that size their own text.
 */
public class DensityUtils {

    /**
     * Rounds down DeviceUtils.sp2pxF, which already adds the half pixel: 10sp at scaled density
     * 2.0 gives 20.
     */
    public static int sp2px(Context context, float sp) {
        return (int) DeviceUtils.sp2pxF(context, sp);
    }
}
