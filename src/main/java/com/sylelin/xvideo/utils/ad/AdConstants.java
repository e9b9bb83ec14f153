/*
 * Holds the identifiers used to configure the ad mediation SDK and its ad units, plus Chinese
 * scene labels for the app's editing features.
 */
package com.sylelin.xvideo.utils.ad;

public class AdConstants {
    /**
     * Passed as the application id in GMAdManagerHolder.buildConfig.
     */
    public static final String AD_APP_ID = "YOUR_AD_APP_ID";

    public static final String SPLASH_ID = "YOUR_SPLASH_ID";
    public static final String SPLASH_DEFAULT_ID = "YOUR_SPLASH_DEFAULT_ID";
    public static final String SPLASH_DEFAULT_ID_HUAWEI = "YOUR_SPLASH_DEFAULT_ID_HUAWEI";
    public static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_ID";
    public static final String NATIVE_ID = "YOUR_NATIVE_ID";
    public static final String REWARD_ID = "YOUR_REWARD_ID";

    /**
     * The scene labels name, in order: video duration clipping, video size clipping, adding a
     * watermark to a picture, removing a watermark via a link, removing a watermark by hand, and
     * adding a watermark to a video.
     */
    public static final String AD_SCENE_VIDEO_TIME_CUT = "视频时长剪辑";
    public static final String AD_SCENE_REMOVE_SIZE_CLIP = "视频尺寸剪辑";
    public static final String AD_SCENE_PIC_ADD_WATERMARK = "图片加水印";
    public static final String AD_SCENE_REMOVE_WATERMARK_ONLINE = "链接去水印";
    public static final String AD_SCENE_REMOVE_WATERMARK_BY_HAND = "手动去水印";
    public static final String AD_SCENE_ADD_WATERMARK_IN_VIDEO = "视频添加水印";


}
