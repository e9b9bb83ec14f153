package com.sylelin.xvideo.utils.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.ft.ads.utils.LogUtils;

/**
 * 开屏广告的加载和展示: a loaded splash is shown in the container; a failed or timed-out load is
 * reported as onAdShowFail, so the splash page can finish.
 */
public class GMSplashAdHolder extends GMSplashAd {

    private final ViewGroup mContainer;

    public GMSplashAdHolder(Activity activity, String adUnitId, ViewGroup container) {
        super(activity, adUnitId);
        mContainer = container;
    }

    public void loadSplashAd(GMSplashAdListener listener) {
        setAdSplashListener(listener);
        // The ad fills the container, so its size is asked for in px.
        GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(mContainer.getResources().getDisplayMetrics().widthPixels,
                        mContainer.getResources().getDisplayMetrics().heightPixels)
                .build();
        loadAd(adSlot, new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadFail(AdError adError) {
                LogUtils.i("onSplashAdLoadFail " + adError.code + "--" + adError.message);
                listener.onAdShowFail(adError);
            }

            @Override
            public void onSplashAdLoadSuccess() {
                showAd(mContainer);
            }

            @Override
            public void onAdLoadTimeout() {
                listener.onAdShowFail(new AdError(-1, "timeout"));
            }
        });
    }
}
