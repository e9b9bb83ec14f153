/*
 * Supplies an ad slot id for each placement type, each resolved with a Context.
 */
package com.ft.ads.utils;

import android.content.Context;

public interface AdChannelId {
    String getSplashId(Context context);
    String getRewardId(Context context);
    String getDrawId(Context context);
    String getBannerId2(Context context);
    String getBannerId(Context context);
}
