/*
 * Requests one Pangle express banner for a slot id and relays its lifecycle to a TTAdListener.
 * load builds an AdSlot sized from the constructor's width and height and asks the SDK for a
 * banner. It keeps the first ad returned, wires its interaction and dislike callbacks to the
 * listener, reports loadSuccess and then renders. The rendered view arrives later through
 * onRenderSuccess. destroy releases the kept ad and clears the field.
 */
package com.ft.ads;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ft.ads.listeners.TTAdListener;

import java.util.List;

/**
 * Pangle express banner. The rendered banner view reaches the caller through
 * TTAdListener.onRenderSuccess; no ad, or a failed render, reaches it as loadError.
 */
public class TTBannerAd implements TTAd {
    private final Activity mActivity;
    /**
     * Express sizes in px; a height of 0 lets the ad choose its height.
     */
    private final int mExpressViewWidth;
    private final float mExpressViewHeight;
    /**
     * Null until an ad arrives, and null again after destroy.
     */
    private TTNativeExpressAd mBannerAd;

    public TTBannerAd(Activity activity, int expressViewWidth, float expressViewHeight) {
        this.mActivity = activity;
        this.mExpressViewWidth = expressViewWidth;
        this.mExpressViewHeight = expressViewHeight;
    }

    @Override
    public void load(String adId, final TTAdListener adListener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1条
                .setExpressViewAcceptedSize(mExpressViewWidth, mExpressViewHeight)
                .build();
        // The SDK answers asynchronously, and the outcome is reported through either onError or
        // onNativeExpressAdLoad.
        TTAdSdk.getAdManager().createAdNative(mActivity).loadBannerExpressAd(adSlot, new com.bytedance.sdk.openadsdk.TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                adListener.loadError(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty answer goes to loadError with code 0 and "no ad", the same callback
                // that carries SDK errors.
                if (ads == null || ads.isEmpty()) {
                    adListener.loadError(0, "no ad");
                    return;
                }
                // Only the first ad is used, matching setAdCount(1).
                mBannerAd = ads.get(0);
                mBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        adListener.onAdClicked(view, type);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        adListener.onAdShow(view, type);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // loadSuccess has already been reported by the time rendering fails, so
                        // one load can reach the listener as both loadSuccess and loadError.
                        adListener.loadError(code, msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        adListener.onRenderSuccess(view, width, height);
                    }
                });
                // The user's "not interested" choice closes the banner.
                mBannerAd.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Every selected reason closes the banner, whatever the enforce flag says.
                        adListener.close();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // Success is reported before render starts, so the view does not exist yet; it
                // comes through onRenderSuccess.
                adListener.loadSuccess();
                mBannerAd.render();
            }
        });
    }

    @Override
    public void destroy() {
        // The null check makes destroy do nothing before any ad has loaded or on a second call.
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
    }
}
