package com.sylelin.xvideo.utils;

/**
 * The name some screens use for ScreenUtil.
 */
public class ScreenUtils extends ScreenUtil {
}
