/*
 * Sends custom analytics events to Umeng's MobclickAgent and then hands each one to
 * printEventDetails. The key-value overloads wrap their pairs in a new HashMap and go through the
 * map form, which reports with onEventObject. The plain form uses onEvent and passes no
 * parameters.
 */
package com.sylelin.xvideo.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义的事件统计
 */

public class StatAgent {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
        printEventDetails(eventId, null);
    }

    public static void onEvent(Context context, String eventId, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);

        onEvent(context, eventId, map);
    }

    public static void onEvent(Context context, String eventId, String key1, String value1, String key2, String value2) {
        Map<String, Object> map = new HashMap<>();
        // If key1 equals key2, value2 replaces value1 and only one pair is sent.
        map.put(key1, value1);
        map.put(key2, value2);

        onEvent(context, eventId, map);
    }

    public static void onEvent(Context context, String eventId, Map<String, Object> parameters) {
        MobclickAgent.onEventObject(context, eventId, parameters);
        printEventDetails(eventId, parameters);
    }

    private static void printEventDetails(String eventId, Map<String, Object> data) {
    }

}
