/*
 * Loads one reward video ad through the TTAdSdk ad manager for a given slot id and plays it as
 * soon as its material is cached, passing events on to a TTAdListener. The loaded ad is held in a
 * field between the load callback and the cached callback, so it is only shown if the load
 * callback came first. Show, click, close, playback error and reward verification go to the
 * listener, and a verified reward is reported through loadSuccess. The context is cast to an
 * Activity when showing, so it must be one.
 */
package com.ft.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ft.ads.listeners.TTAdListener;
import com.ft.ads.utils.ScreenUtils;

public class TTVideoAd implements TTAd {
    /**
     * Created on the first load and reused by every later load on this instance.
     */
    private TTAdNative mTTAdNative;

    private Context mContext;

    /**
     * Set by the load callback, read by the cached callback to attach listeners and show, and
     * cleared by destroy.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Set true once material is cached and back to false when the ad closes.
     */
    private boolean getAdSrc;
    /**
     * The context is used to measure the screen, to create the ad native and, cast to an Activity,
     * to show the ad.
     */
    public TTVideoAd(Context context) {
        this.mContext = context;
    }

    @Override
    public void load(String adId, final TTAdListener adListener) {
        // Asks for a single ad; the express view size uses the screen width for both sides, so a
        // 1080-pixel-wide screen asks for 1080 by 1080, while the image size is fixed at 1080 by
        // 1920.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1条

                .setExpressViewAcceptedSize(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext))
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")//用户id
                .setOrientation(1)//期望视频的播放方向
                .setMediaExtra("media_extra") //用户透传的信息
                .build();
        // Lazy creation means the SDK ad manager is only reached when the first ad is loaded.
        if (mTTAdNative == null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        }

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load failures pass the SDK's code and message unchanged to the listener.
                adListener.loadError(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                //获取到广告资源
                mttRewardVideoAd = ad;
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }

            @Override
            public void onRewardVideoCached() {
                //视频广告素材缓存成功，设置监听后立即展示
                getAdSrc = true;
                // If the cached callback arrives before any ad was stored, nothing is shown and
                // the listener gets no further events.
                if (mttRewardVideoAd != null) {

                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        // Show and click both report a null view and type 0.
                        @Override
                        public void onAdShow() {
                            //广告显示
                            if (adListener!=null) adListener.onAdShow(null, 0);
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            //点击事件
                            if (adListener!=null)adListener.onAdClicked(null, 0);
                        }

                        // Clears the cached flag before telling the listener the ad closed.
                        @Override
                        public void onAdClose() {
                            //关闭广告
                            getAdSrc = false;

                            adListener.close();
                        }

                        @Override
                        public void onVideoComplete() {
                            //播放完毕
                        }

                        // Playback errors go through loadError with code 0, so the listener tells
                        // them apart from load failures only by the message.
                        @Override
                        public void onVideoError() {
                            //播放错误
                            if (adListener!=null) adListener.loadError(0, "未知错误");

                        }

                        @Override
                        public void onSkippedVideo() {
                            //跳过播放

                        }

                        @Override
                        public void onRewardArrived(boolean b, int i, Bundle bundle) {
                            //发放奖励

                        }

                        // Only a verified reward triggers loadSuccess; the amount, name and error
                        // details are not passed on.
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                            //验证奖励 type(true发放)
                            if (adListener!=null &&rewardVerify) adListener.loadSuccess();
                        }
                    });



                    // Download progress callbacks are registered but take no action.
                    mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            //点击下载

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            //下载中

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            //暂停

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            //下载失败

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            //下载完成

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            //安装完成

                        }
                    });

                    // Shows right after the listeners are attached, so every show event reaches
                    // this listener; the cast fails if the context is not an Activity.
                    mttRewardVideoAd.showRewardVideoAd((Activity) mContext);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Only drops this instance's reference to the loaded ad; the ad native is kept for later
        // loads.
        if (mttRewardVideoAd!=null){
            mttRewardVideoAd = null;
        }
    }
}
