/*
 * Holds string constants used as statistics event names and parameter keys for ads, saving and
 * function clicks; the class has no behaviour of its own.
 */
package com.sylelin.xvideo.utils;

public class UmengStat {
    //广告位展示
    public static final String AD_SHOW = "adshow";
    //广告点击
    public static final String AD_CLICK = "adclick";

    public static final String CLICK_REMOVE_ONLINE = "click_remove_online";//去在线点击

    //去在线结果
    public static final String REMOVE_ONLINE_RESULT = "remove_online_result";

    //结果
    public static final String RESULT = "result";

    //保存点击
    public static final String SAVE_CLICK = "save_click";
    //保存取消
    public static final String SAVE_CANCEL = "save_cancel";
    //保存成功
    public static final String SAVE_SUCCESS = "save_success";
    //保存失败
    public static final String SAVE_FAIL = "save_fail";

    //功能点击
    public static final String FUNCTION_CLICK = "function_click";

    //广告类型
    public static final String AD_TYPE = "ad_type";

    //功能类型
    public static final String FUNCTION_TYPE = "function_type";

    //广告场景
    public static final String AD_SCENE = "ad_scene";

    public static final String VIDEOAD_CLOSE = "videoad_close";//视频广告关闭
}
