// Stand-in for the GroMore mediation SDK (com.bytedance.msdk, ByteDance repository only): it loads
// nothing and reports "no ad" at once, so every caller carries on.
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.NoAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

/**
 * Every load answers "onInterstitialLoadFail" with no ad; isReady stays false, so nothing is ever shown.
 */
public class GMInterstitialAd {
    private boolean destroyed;

    public GMInterstitialAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotInterstitial adSlot, GMInterstitialAdLoadCallback callback) {
        NoAd.post(() -> {
            if (!destroyed) {
                callback.onInterstitialLoadFail(NoAd.error());
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void setAdInterstitialListener(GMInterstitialAdListener listener) {
    }

    public void showAd(Activity activity) {
    }

    public void destroy() {
        destroyed = true;
    }
}
