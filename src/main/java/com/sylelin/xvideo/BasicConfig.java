package com.sylelin.xvideo;

import android.content.Context;

import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DebugUtil;

/**
 * The app-wide Context and debug flag, read from what App.onCreate set up.
 */
public class BasicConfig {
    private static final BasicConfig INSTANCE = new BasicConfig();

    public static BasicConfig getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return ComponentContext.getContext();
    }

    public boolean isDebuggable() {
        return DebugUtil.isDebuggable(ComponentContext.getContext());
    }
}
