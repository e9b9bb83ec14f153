// Stand-in for the user-account module com.xqb.user (not in the first commit): there is no account
// server, so no user is ever signed in.
package com.xqb.user.net.engine;

import android.content.Context;

import com.xqb.user.bean.UserInfo;

public class UserAgent {
    private static UserAgent sInstance;

    public static synchronized UserAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserAgent();
        }
        return sInstance;
    }

    /**
     * The signed-in user, or null for a guest.
     */
    public UserInfo getUserInfo() {
        return null;
    }
}
