/*
 * Wraps the GM SDK interstitial ad, which the superclass builds from the Activity and ad unit ID,
 * and keeps that Activity and an optional listener beside it.
 */
package com.sylelin.xvideo.utils.ad;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;

public class GMInteractionAdHolder extends GMInterstitialAd {
    /**
     * Null when the two-argument constructor is used, so code that reads it must check for null
     * first.
     */
    private GMInterstitialAdListener listener;
    private Activity activity;
    private boolean loadSuccess = false;

    public GMInteractionAdHolder(Activity activity, String adUnitId, GMInterstitialAdListener inListener) {
        super(activity, adUnitId);
        this.activity = activity;
        this.listener = inListener;
    }

    /**
     * No listener is taken here. The field stays null because nothing in this class sets it later.
     */
    public GMInteractionAdHolder(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        this.activity = activity;
        this.listener = null;
    }
}
