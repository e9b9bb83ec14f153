// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.NoAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

/**
 * Every load answers onAdLoadedFail with no ad.
 */
public class GMUnifiedNativeAd {
    private boolean destroyed;

    public GMUnifiedNativeAd(Context context, String adUnitId) {
    }

    public void loadAd(GMAdSlotNative adSlot, GMNativeAdLoadCallback callback) {
        NoAd.post(() -> {
            if (!destroyed) {
                callback.onAdLoadedFail(NoAd.error());
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
