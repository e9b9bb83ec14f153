/*
 * Static logging helpers that take a message string and share one fixed tag constant.
 */
package com.ft.ads.utils;

public class LogUtils {
    private  static final String TAG  = "TTAdsLog";

    public static void d(String msg) {
    }
    public static void i(String msg) {
    }
    public static void e(String msg) {
    }
}
