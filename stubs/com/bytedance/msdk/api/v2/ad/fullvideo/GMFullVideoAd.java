// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.NoAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

/**
 * Every load answers "onFullVideoLoadFail" with no ad; isReady stays false, so nothing is ever shown.
 */
public class GMFullVideoAd {
    private boolean destroyed;

    public GMFullVideoAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotFullVideo adSlot, GMFullVideoAdLoadCallback callback) {
        NoAd.post(() -> {
            if (!destroyed) {
                callback.onFullVideoLoadFail(NoAd.error());
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
    }

    public void showFullAd(Activity activity) {
    }

    public void destroy() {
        destroyed = true;
    }
}
