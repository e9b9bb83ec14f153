package com.sylelin.xvideo.video.trim;

/**
 * Int values for setType; only RETAIN_CENTER is drawn differently.
 */
public class TrimType {

    /**
     * No trim
     */
    public static final int NONE_TRIM = 0;
    /**
     * Retain video center part
     */
    public static final int RETAIN_CENTER = 1;
    /**
     * Cut video center part
     */
    public static final int CUT_CENTER = 2;

}
