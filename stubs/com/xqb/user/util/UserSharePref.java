// Stand-in for the user-account module com.xqb.user (not in the first commit): its
// SharedPreferences store.
package com.xqb.user.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSharePref {
    private static UserSharePref sInstance;
    private final SharedPreferences sp;

    private UserSharePref(Context context) {
        sp = context.getSharedPreferences("user_share_pref", Context.MODE_PRIVATE);
    }

    public static synchronized UserSharePref getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserSharePref(context.getApplicationContext());
        }
        return sInstance;
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
