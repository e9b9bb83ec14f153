/*
 * Static access point for ad slot ids: init stores a context and the AdIdAppStore mapping, and
 * each getter passes that context to it. init must run before any getter or getAnalyticValue,
 * since before then both fields are null.
 */
package com.ft.ads.utils;

import android.content.Context;

import com.sylelin.net.bean.UserInfoModel;

public class AdUtils {
    private static AdChannelId adChannelId;
    private static Context mContext;

    public static void init(Context context)
    {
        mContext = context;
        adChannelId=new AdIdAppStore();
    }

    public static String getSplashId() {
        return adChannelId.getSplashId(mContext);
    }

    public static String getRewardId() {
        return adChannelId.getRewardId(mContext);
    }

    public static String getDrawId() {
        return adChannelId.getDrawId(mContext);
    }

    public static String getBannerId() {
        return adChannelId.getBannerId(mContext);
    }

    public static String getBannerId2() {
        return adChannelId.getBannerId2(mContext);
    }

    /**
     * Appends the user type after an underscore, so action "open" with user type T gives "open_T".
     */
    public static String getAnalyticValue(String action){
        return action+"_"+ UserInfoModel.getInstance(mContext).userType();
    }

    public static boolean showAd;

    public static void setShowAd(boolean showAd) {
        AdUtils.showAd = showAd;
    }

    public static boolean isShowAd() {
        return true;
    }

}
