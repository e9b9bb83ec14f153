/*
 * Adapts the ad SDK's interstitial callbacks to a single close callback. Every event except
 * onInterstitialClosed is ignored, and that one is forwarded to the OnInterstitialAdCloseListener
 * passed to the constructor.
 */
package com.sylelin.xvideo.listener;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;

public class SupportInterstitialListener implements GMInterstitialAdListener {

    private OnInterstitialAdCloseListener mListener;

    public SupportInterstitialListener(OnInterstitialAdCloseListener listener) {
        mListener = listener;
    }

    @Override
    public void onInterstitialShowFail(AdError adError) {
    }

    @Override
    public void onInterstitialShow() {
    }

    @Override
    public void onInterstitialAdClick() {
    }

    @Override
    public void onInterstitialClosed() {
        // A null listener is allowed; the close event is then dropped.
        if (mListener != null)
            mListener.onInterstitialAdClose();
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdOpened() {
    }

    public interface OnInterstitialAdCloseListener {
        void onInterstitialAdClose();
    }

}
