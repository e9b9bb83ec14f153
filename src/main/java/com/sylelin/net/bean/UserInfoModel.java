package com.sylelin.net.bean;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The local user's standing. A user counts as new during the first day after the app was
 * installed on this device; ad ids and analytics labels are split on that.
 */
public class UserInfoModel {
    private static final long NEW_USER_PERIOD_MS = 24 * 60 * 60 * 1000L;
    private static UserInfoModel sInstance;

    private final long firstInstallTime;

    private UserInfoModel(Context context) {
        long installTime;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installTime = System.currentTimeMillis();
        }
        firstInstallTime = installTime;
    }

    public static synchronized UserInfoModel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserInfoModel(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean isNewUser() {
        return System.currentTimeMillis() - firstInstallTime < NEW_USER_PERIOD_MS;
    }

    /**
     * "new" or "old", appended to analytics values.
     */
    public String userType() {
        return isNewUser() ? "new" : "old";
    }
}
