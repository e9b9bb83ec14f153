/*
 * Base activity that loads and shows mediation-SDK ads (splash, reward video, interstitial,
 * full-screen interstitial and native) for the screens that extend it. Reward and interstitial
 * loads wait for the SDK config: if it is not loaded yet, a config callback is registered that
 * starts the load later, and onDestroy unregisters both callbacks and destroys the ad holders it
 * created. Reward and interstitial state lives in success flags plus the last listener and scene,
 * so a show request either plays a ready ad or starts a load that plays it when loading finishes.
 * onStop and onStart track whether the whole app went to the background and reopen the splash
 * screen on return.
 */
package com.sylelin.xvideo.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.ft.ads.utils.AdUtils;
import com.sylelin.xvideo.listener.OnRewardAdListener;
import com.sylelin.xvideo.listener.SupportInterstitialListener;
import com.sylelin.xvideo.listener.SupportRewardListener;
import com.sylelin.xvideo.ui.SplashAdActivity;
import com.sylelin.xvideo.utils.AppUtils;
import com.sylelin.xvideo.utils.ToastUtil;
import com.sylelin.xvideo.utils.ad.GMFullVideoAdHolder;
import com.sylelin.xvideo.utils.ad.GMInterstitialFullAdHolder;
import com.sylelin.xvideo.utils.ad.GMNativeAdHoloder;
import com.sylelin.xvideo.utils.ad.GMSplashAdHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BaseAdActivity extends com.zentetec.common.app.BaseActivity {

    private com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd mInterstitialAd;
    private SupportInterstitialListener supportInterstitialListener;
    private GMSplashAdHolder gmSplashAdHolder;
    private GMNativeAdHoloder gmNativeAdHolder;
    private GMFullVideoAdHolder gmFullVideoAdHolder;
    private GMInterstitialFullAdHolder gmInterstitialFullAdHolder;
    /**
     * Written by onStop from whether the app as a whole is in the background, and read and reset
     * by onStart; starting true means the first start never opens the splash screen.
     */
    private boolean isCurrentRunningForeground = true;
    protected boolean isSplashPage = false;
    /**
     * True only between onResume and onPause; showInteractionAd skips showing while this is false.
     */
    private boolean isResume = false;
    private GMRewardAd gmRewardAd;
    private GMAdSlotRewardVideo adSlotRewardVideo;
    /**
     * Set to true whenever a reward ad is actually shown; cleared only through setOnVisibleFromAd.
     */
    protected boolean onVisibleFromAd = false;
    /**
     * Reset to "0" by initRewardAd; nothing else in this class writes it.
     */
    protected String ecpm = "0";
    private String open_id;
    private OnRewardAdListener listener;
    /**
     * Set by load or cache callbacks and cleared at each new load or failure; checked together
     * with isReady() before any show.
     */
    private boolean loadRewardAdSuccess = false;
    private boolean loadInterstitialAdSuccess = false;
    private String rewardAdScene;
    /**
     * One shared instance reused for every reward show; its listener and scene are overwritten
     * just before each show.
     */
    private SupportRewardListener supportRewardListener = new SupportRewardListener();

    /**
     * Reads the listener field when the config arrives, so it uses the latest listener stored, not
     * necessarily the one passed to initRewardAd.
     */
    private GMSettingConfigCallback mRewardAdSettingConfigCallback = () -> loadRewardAd(listener);

    /**
     * Config-late path for interstitials: only preloads, never shows.
     */
    private GMSettingConfigCallback mInteractionAdSettingConfigCallback = () -> loadInteractionAd(false);

    protected void showSplashAd(ViewGroup viewGroup, GMSplashAdListener splashListener) {
        gmSplashAdHolder = new GMSplashAdHolder(this, "SPLASH_AD_UNIT_ID", viewGroup);
        gmSplashAdHolder.loadSplashAd(splashListener);
    }

    /**
     * Resets ecpm and the success flag, then loads now if the config is ready, otherwise defers
     * the load to the registered config callback.
     */
    public void initRewardAd(OnRewardAdListener listener) {
        this.listener = listener;
        this.ecpm = "0";
        loadRewardAdSuccess = false;
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadRewardAd(listener);
        } else {
            GMMediationAdSdk.registerConfigCallback(mRewardAdSettingConfigCallback);
        }
    }

    /**
     * Each call creates a new GMRewardAd, replacing the previous one and its loaded state; a
     * non-null listener stored here makes the ad play as soon as it loads.
     */
    public void loadRewardAd(OnRewardAdListener listener) {
        this.listener = listener;
        loadRewardAdSuccess = false;
        gmRewardAd = new GMRewardAd(BaseAdActivity.this, "REWARD_AD_UNIT_ID");
        // The slot is built once and reused by every later load.
        if(adSlotRewardVideo==null) {
            Map<String, String> customData = new HashMap<>();
            customData.put("pangle", "pangle media_extra");
            adSlotRewardVideo = new GMAdSlotRewardVideo.Builder()
                    .setMuted(true)
                    .setVolume(0f)
                    .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                    .setCustomData(customData)
                    .setRewardName("1")
                    .setRewardAmount(1)
                    .setUserID("user123")
                    .setUseSurfaceView(true)
                    .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .build();
        }

        gmRewardAd.loadAd(adSlotRewardVideo, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                loadRewardAdSuccess = false;
                Log.i("ad_load_error", "激励视频加载失败------" + adError.code + adError.message);
                // With no listener, a failure only logs, with no toast and no callback.
                if (listener != null) {
                    ToastUtil.show(BaseAdActivity.this, "视频加载失败");
                    listener.adFail(adError);
                }
            }

            @Override
            public void onRewardVideoAdLoad() {
                loadRewardAdSuccess = true;
                // Plays at once if a listener is stored, which is how a show request made before
                // the ad was ready completes.
                playRewardAdIfInNeed();
            }

            @Override
            public void onRewardVideoCached() {
                // Caching marks the ad loaded but does not try to play it.
                loadRewardAdSuccess = true;
            }
        });
    }

    /**
     * Example: called with nothing loaded, playRewardAdIfInNeed returns false, loadRewardAd runs,
     * and onRewardVideoAdLoad later plays the ad with the listener and scene stored here.
     */
    public void showRewardAd(String rewardAdScene, OnRewardAdListener listener) {
        this.listener = listener;
        this.rewardAdScene = rewardAdScene;
        if (!playRewardAdIfInNeed()) {
            loadRewardAd(listener);
        }
    }

    /**
     * All four conditions must hold; the shared listener gets the current listener and scene
     * before showing, and the return value tells the caller whether a load is still needed.
     */
    private boolean playRewardAdIfInNeed() {
        if (loadRewardAdSuccess && gmRewardAd != null && gmRewardAd.isReady() && listener != null) {
            supportRewardListener.setOnRewardAdListener(listener);
            supportRewardListener.setRewardAdScene(rewardAdScene);
            gmRewardAd.setRewardAdListener(supportRewardListener);
            gmRewardAd.showRewardAd(BaseAdActivity.this);
            onVisibleFromAd = true;
            return true;
        }
        return false;
    }

    public boolean isOnVisibleFromAd() {
        return onVisibleFromAd;
    }

    public void setOnVisibleFromAd(boolean onVisibleFromAd) {
        this.onVisibleFromAd = onVisibleFromAd;
    }

    public GMRewardAd getGmttRewardAd() {
        return gmRewardAd;
    }

    public void initInteractionAd() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadInteractionAd(false);
        } else {
            GMMediationAdSdk.registerConfigCallback(mInteractionAdSettingConfigCallback);
        }
    }

    /**
     * showRightNow is true only from the fallback in showInteractionAd, so that a requested show
     * completes once loading finishes; each call replaces mInterstitialAd, and a failure just
     * clears the flag with no retry.
     */
    private void loadInteractionAd(boolean showRightNow) {
        this.loadInterstitialAdSuccess = false;
        mInterstitialAd = new GMInterstitialAd(this, "INTERSTITIAL_AD_UNIT_ID");
        GMAdSlotInterstitial adSlotInterstitial = new GMAdSlotInterstitial.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0f)
                .build();
        mInterstitialAd.loadAd(adSlotInterstitial, new GMInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoadFail(AdError adError) {
                loadInterstitialAdSuccess = false;
            }

            @Override
            public void onInterstitialLoad() {
                loadInterstitialAdSuccess = true;
                if (showRightNow) {
                    showInteractionAd();
                }
            }
        });
    }

    public void showInteractionAd() {
        if (loadInterstitialAdSuccess && mInterstitialAd != null && mInterstitialAd.isReady()) {
            // Created once, with a callback that preloads the next interstitial without showing
            // it.
            if (supportInterstitialListener == null) {
                supportInterstitialListener = new SupportInterstitialListener(() -> loadInteractionAd(false));
            }
            // When paused, nothing is shown but the loaded ad and flag stay, so a later call while
            // resumed can show it.
            if (isResume) {
                mInterstitialAd.setAdInterstitialListener(supportInterstitialListener);
                mInterstitialAd.showAd(this);
            }

        } else {
            // Not ready yet: load and show as soon as the load succeeds.
            loadInteractionAd(true);
        }
    }

    /**
     * The task runs after the ad or in its place: at once on show failure, 500 ms after the ad
     * closes, or directly when AdUtils.isShowAd() is false.
     */
    public void loadInterstitial(Runnable task) {
        if (AdUtils.isShowAd()) {
            gmInterstitialFullAdHolder = new GMInterstitialFullAdHolder(this, "INTERSTITIAL_AD_UNIT_ID", new GMInterstitialFullAdListener() {
                @Override
                public void onInterstitialFullShowFail(AdError adError) {
                    Log.i("ad_load_error", "插屏广告加载失败------" + adError.code + adError.message);
                    if (task != null) {
                        task.run();
                    }
                }

                @Override
                public void onInterstitialFullClick() {

                }

                @Override
                public void onInterstitialFullShow() {

                }

                @Override
                public void onInterstitialFullClosed() {
                    if (task != null) {
                        // Posted to the main thread with a delay instead of run inside the SDK
                        // callback.
                        AndroidSchedulers.mainThread().scheduleDirect(task, 500, TimeUnit.MILLISECONDS);
                    }
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onVideoError() {

                }

                @Override
                public void onRewardVerify(RewardItem rewardItem) {

                }

                @Override
                public void onSkippedVideo() {

                }
            });
            gmInterstitialFullAdHolder.initConfig();
        } else if (task != null) {
            task.run();
        }
    }

    /**
     * The holder is kept so onDestroy can destroy it.
     */
    protected void showNativeAd(int posId, FrameLayout flContainer) {
        gmNativeAdHolder = new GMNativeAdHoloder(this, "NATIVE_AD_UNIT_ID", posId, flContainer);
        gmNativeAdHolder.initConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a late config from starting a load on a destroyed activity.
        GMMediationAdSdk.unregisterConfigCallback(mRewardAdSettingConfigCallback);
        GMMediationAdSdk.unregisterConfigCallback(mInteractionAdSettingConfigCallback);
        if (gmSplashAdHolder != null) {
            gmSplashAdHolder.destroy();
        }
        if (gmNativeAdHolder != null) {
            gmNativeAdHolder.destroy();
        }
        if (gmFullVideoAdHolder != null) {
            gmFullVideoAdHolder.destroy();
        }
        if (gmInterstitialFullAdHolder != null) {
            gmInterstitialFullAdHolder.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back from the background shows the splash ad again
        if (!isCurrentRunningForeground) {
            isCurrentRunningForeground = true;
            // The splash page itself never relaunches the splash; the flag was already reset, so
            // the next start does not retry.
            if (isSplashPage) return;
            if (AdUtils.isShowAd()) {
                startActivity(new Intent(this, SplashAdActivity.class));
            }
        }

    }

    public void setSplashPage(boolean splashPage) {
        isSplashPage = splashPage;
    }

    /**
     * If another screen of the app covers this one, the app is not in the background, the flag
     * stays true and returning shows no splash.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isCurrentRunningForeground = !AppUtils.isApplicationAtBackground(this);
    }

}
