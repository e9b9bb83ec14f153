/*
 * Loads a portrait full-screen interstitial ad for one activity and code id, and shows it at once
 * when it is ready. initConfig is the entry point: it either loads now or waits on an SDK config
 * callback. The optional listener receives the ad's events, and load failures reach it through its
 * show-failure method. destroy removes the config callback before destroying the ad.
 */
package com.sylelin.xvideo.utils.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.ft.ads.utils.LogUtils;

/**
 * 插屏广告(全屏类型)的加载和展示
 */
public class GMInterstitialFullAdHolder extends GMInterstitialFullAd {

    private final Activity mActivity;
    private GMInterstitialFullAdListener listener;

    /**
     * With this constructor no listener is set, so load failures are only logged and display
     * events reach no listener here.
     */
    public GMInterstitialFullAdHolder(Activity activity, String mCodeId) {
        super(activity, mCodeId);
        mActivity = activity;
    }

    /**
     * The listener is kept in a field for load-failure reporting, and is also registered on the ad
     * for display events.
     */
    public GMInterstitialFullAdHolder(Activity activity, String mCodeId, GMInterstitialFullAdListener listener) {
        super(activity, mCodeId);
        mActivity = activity;
        this.listener = listener;
        setAdInterstitialFullListener(listener);
    }


    /**
     * 初始化配置
     */
    public void initConfig() {
        //检查配置信息是否加载成功，成功就加载广告，不成功则等待配置回调
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadListAd();
        } else {
            //监听sdk配置信息的回调，当配置回来后才能加载广告(加载AB实验或者流量分组的广告)
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    //穿山甲配置回调，用于加载AB or 流量分组实验的广告，sdk初始化成功后不走这个方法只走上面的"configLoadSuccess()"逻辑
    private final GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        // Runs once the SDK config arrives, starting the same load that initConfig performs
        // directly when the config is already loaded.
        @Override
        public void configLoad() {
            loadListAd();
        }
    };

    private void loadListAd() {
        // A 600x600 image size is requested; the float values are cast to int in the builder call.
        float expressViewWidth = 600;
        float expressViewHeight = 600;
        float volume = 0.5f; //视频广告初始音量
        //创建广告请求参数AdSlot
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()) //百度相关的配置
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())//gdt相关的配置
                .setImageAdSize((int) expressViewWidth, (int) expressViewHeight)//选传：期望个性化模板广告大小
                .setVolume(volume)//可选 0.0-1.0，仅适用于视频广告，为视频广告设置初始音量
                .setUserID("user123")//用户id,必传参数
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励数量
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//必填参数，期望视频的播放方向
                .build();

        //加载广告
        loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                //加载失败时记录错误码和信息，并通知监听
                LogUtils.i("onInterstitialFullLoadFail " + adError.code + "--" + adError.message);
                // A load failure is forwarded as onInterstitialFullShowFail, so listeners handle
                // load failures in their show-failure handler.
                if (listener != null) {
                    listener.onInterstitialFullShowFail(adError);
                }
            }

            @Override
            public void onInterstitialFullAdLoad() {
                // The ad is shown on the stored activity as soon as it loads and is ready, with or
                // without a listener. If isReady() is false at that moment, the empty cached
                // callback below does not retry the show.
                if (isReady()) {
                    showAd(mActivity);
                }
            }

            @Override
            public void onInterstitialFullCached() {

            }
        });
    }


    @Override
    public void destroy() {
        //取消回调监听
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        super.destroy();
    }
}
