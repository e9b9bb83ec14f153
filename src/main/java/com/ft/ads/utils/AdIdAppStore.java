/*
 * Maps each placement to a fixed slot id string. It picks a new-user variant for splash, reward,
 * draw and second banner when UserInfoModel reports a new user for the context. The first banner
 * id has no variant and is the same for every user. Each call looks the user up again, so the
 * result follows the user's current state.
 */
package com.ft.ads.utils;

import android.content.Context;

import com.sylelin.net.bean.UserInfoModel;

public class AdIdAppStore implements AdChannelId {
    @Override
    public String getSplashId(Context context) {
        if (UserInfoModel.getInstance(context).isNewUser()) {
            return "SPLASH_AD_ID_NEW_USER";
        }
        return "SPLASH_AD_ID";
    }

    @Override
    public String getRewardId(Context context) {
        if (UserInfoModel.getInstance(context).isNewUser()) {
            return "REWARD_AD_ID_NEW_USER";
        }
        return "REWARD_AD_ID";
    }

    @Override
    public String getDrawId(Context context) {
        if (UserInfoModel.getInstance(context).isNewUser()) {
            return "DRAW_AD_ID_NEW_USER";
        }
        return "DRAW_AD_ID";
    }

    @Override
    public String getBannerId2(Context context) {
        if (UserInfoModel.getInstance(context).isNewUser()) {
            return "BANNER2_AD_ID_NEW_USER";
        }
        return "BANNER2_AD_ID";
    }

    @Override
    public String getBannerId(Context context) {
        return "BANNER_AD_ID";
    }
}
