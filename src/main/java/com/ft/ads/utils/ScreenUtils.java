package com.ft.ads.utils;

/**
 * The ad classes' name for the app's ScreenUtil.
 */
public class ScreenUtils extends com.sylelin.xvideo.utils.ScreenUtil {
}
