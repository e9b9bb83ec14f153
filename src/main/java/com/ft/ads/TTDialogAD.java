package com.ft.ads;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ft.ads.listeners.TTAdListener;

import java.util.List;

/**
 * Pangle express interstitial shown as a dialog once it has rendered; no ad reaches the caller
 * as loadError.
 */
public class TTDialogAD implements TTAd {
    private final Activity mActivity;
    private TTNativeExpressAd mDialogAd;

    public TTDialogAD(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void load(String adId, final TTAdListener adListener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 300)
                .build();
        TTAdSdk.getAdManager().createAdNative(mActivity).loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                adListener.loadError(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    adListener.loadError(0, "no ad");
                    return;
                }
                mDialogAd = ads.get(0);
                mDialogAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
                        adListener.loadError(code, msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        adListener.loadSuccess();
                        mDialogAd.showInteractionExpressAd(mActivity);
                    }
                });
                mDialogAd.render();
            }
        });
    }

    @Override
    public void destroy() {
        if (mDialogAd != null) {
            mDialogAd.destroy();
            mDialogAd = null;
        }
    }
}
