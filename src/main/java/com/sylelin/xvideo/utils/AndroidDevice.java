/*
 * Two static lookups: the new-user flag, taken from UserInfoModel with the shared component
 * context, and this package's versionCode from PackageManager.
 */
package com.sylelin.xvideo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sylelin.net.bean.UserInfoModel;
import com.zentetec.common.ComponentContext;

/**
 * Facts about this install.
 */
public class AndroidDevice {

    /**
     * The one "new user" notion of the app: UserInfoModel's.
     */
    public static boolean isNewUser() {
        return UserInfoModel.getInstance(ComponentContext.getContext()).isNewUser();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get 0 instead of an exception when the package lookup fails.
            return 0;
        }
    }
}
