// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;

import com.bytedance.msdk.api.NoAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

/**
 * Every load answers "onSplashAdLoadFail" with no ad; isReady stays false, so nothing is ever shown.
 */
public class GMSplashAd {
    private boolean destroyed;

    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotSplash adSlot, GMSplashAdLoadCallback callback) {
        NoAd.post(() -> {
            if (!destroyed) {
                callback.onSplashAdLoadFail(NoAd.error());
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
    }

    public void showAd(android.view.ViewGroup container) {
    }

    public void destroy() {
        destroyed = true;
    }
}
