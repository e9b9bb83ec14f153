// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.v2;

import android.content.Context;

import com.bytedance.msdk.api.NoAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The config counts as loaded once initialize ran; callbacks registered before that run then.
 */
public class GMMediationAdSdk {
    private static boolean sConfigLoaded;
    private static final List<GMSettingConfigCallback> sCallbacks = new ArrayList<>();

    public static void initialize(Context context, GMAdConfig config) {
        sConfigLoaded = true;
        NoAd.post(() -> {
            for (GMSettingConfigCallback callback : new ArrayList<>(sCallbacks)) {
                callback.configLoad();
            }
            sCallbacks.clear();
        });
    }

    public static boolean configLoadSuccess() {
        return sConfigLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        sCallbacks.add(callback);
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        sCallbacks.remove(callback);
    }
}
