package com.zentetec.common;

import android.content.Context;

/**
 * Holds the application Context for code that has no Context of its own. App.onCreate sets it
 * before anything else runs.
 */
public class ComponentContext {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Also the FileProvider authority ShareUtils uses.
     */
    public static String getPackageName() {
        return sContext.getPackageName();
    }
}
