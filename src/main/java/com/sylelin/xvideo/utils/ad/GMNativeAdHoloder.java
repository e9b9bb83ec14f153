/*
 * Shows one express native ad in a given container. initConfig loads at once, or waits for the SDK
 * config callback. loadNativeAd then asks for an ad of the stored width, takes the first ad it
 * gets, sets a render listener on it and renders it. When rendering succeeds, the ad view replaces
 * the container's children. When no ad comes, the load fails or rendering fails, the container is
 * hidden. destroy unregisters the config callback and frees the ad.
 */
package com.sylelin.xvideo.utils.ad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.ft.ads.utils.LogUtils;

import java.util.List;

/**
 * 信息流(模板)广告: loads one express native ad of the given width (px) into the container. The
 * container is shown once the ad has rendered and hidden when there is no ad.
 */
public class GMNativeAdHoloder extends GMUnifiedNativeAd {

    private final FrameLayout mContainer;
    private final int mWidth;
    private GMNativeAd mNativeAd;

    public GMNativeAdHoloder(Context context, String adUnitId, int width, FrameLayout container) {
        super(context, adUnitId);
        mWidth = width;
        mContainer = container;
    }

    /**
     * 初始化配置: loads at once if the SDK config is ready, otherwise when it arrives.
     */
    public void initConfig() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadNativeAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    /**
     * Held in one field so the same object is passed both to registerConfigCallback and to
     * unregisterConfigCallback in destroy.
     */
    private final GMSettingConfigCallback mSettingConfigCallback = this::loadNativeAd;

    private void loadNativeAd() {
        GMAdSlotNative adSlot = new GMAdSlotNative.Builder()
                .setImageAdSize(mWidth, 0) // 高度0: 自适应
                .build();
        loadAd(adSlot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    mContainer.setVisibility(View.GONE);
                    return;
                }
                // Only the first ad is used. It is kept so onRenderSuccess can take its view and
                // destroy can free it.
                mNativeAd = ads.get(0);
                mNativeAd.setNativeAdListener(new GMNativeExpressAdListener() {
                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        mContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRenderSuccess(float width, float height) {
                        // Clearing first means the container holds only this ad view, never older
                        // children beside it.
                        mContainer.removeAllViews();
                        mContainer.addView(mNativeAd.getExpressView());
                        mContainer.setVisibility(View.VISIBLE);
                    }
                });
                mNativeAd.render();
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                LogUtils.i("onAdLoadedFail " + adError.code + "--" + adError.message);
                mContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Unregister first so a late config callback cannot start a load after destroy.
     */
    @Override
    public void destroy() {
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        // Still null when no ad has loaded yet, e.g. when loading failed.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        super.destroy();
    }
}
