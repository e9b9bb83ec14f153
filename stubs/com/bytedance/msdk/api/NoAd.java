// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Helper of the stand-in: delivers the "no ad" answer on the main thread, after the caller's
 * load call has returned, as the real SDK's callbacks come.
 */
public final class NoAd {
    public static AdError error() {
        return new AdError(AdError.ERROR_CODE_NO_AD, "no ad");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private NoAd() {
    }
}
