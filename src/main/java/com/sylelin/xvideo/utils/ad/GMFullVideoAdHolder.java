/*
 * Loads a portrait full-screen video ad for one activity and ad unit, and shows it as soon as it
 * loads if a listener is attached. initConfig is the entry point: it loads at once when the SDK
 * config is already available, and otherwise registers a callback that loads when the config
 * arrives. loadSuccess records the latest load outcome for isLoadSuccess. destroy removes the
 * config callback before the SDK ad itself is destroyed.
 */
package com.sylelin.xvideo.utils.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

public class GMFullVideoAdHolder extends GMFullVideoAd {

    private GMFullVideoAdListener listener;
    private boolean loadSuccess = false;
    private Activity activity;

    /**
     * With no listener, a loaded ad is not shown automatically. setListener has to be called
     * before the load completes for the ad to be shown.
     */
    public GMFullVideoAdHolder(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        this.activity = activity;
        listener = null;
    }

    public GMFullVideoAdHolder(Activity activity, String adUnitId, GMFullVideoAdListener listener) {
        super(activity, adUnitId);
        this.activity = activity;
        this.listener = listener;
    }

    public void initConfig() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadFullScreenAd();
        } else {
            //监听sdk配置信息的回调，当配置回来后才能加载广告(加载AB实验或者流量分组的广告)
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    //穿山甲配置回调，用于加载AB or 流量分组实验的广告，sdk初始化成功后不走这个方法只走上面的"configLoadSuccess()"逻辑
    private GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        // Fires once the SDK config arrives, and starts the same load that initConfig performs
        // directly when the config is already present.
        @Override
        public void configLoad() {
            loadFullScreenAd();
        }
    };


    public void loadFullScreenAd() {
        //创建全屏视频广告请求参数AdSlot
        GMAdSlotFullVideo adSlot = new GMAdSlotFullVideo.Builder()
                .setUserID("user123") //用户id,必传参数
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//必填参数，期望视频的播放方向
                .build();
        //加载广告
        this.loadAd(adSlot, new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoLoadFail(AdError adError) {
                loadSuccess = false;
            }

            @Override
            public void onFullVideoAdLoad() {
                // Showing needs both isReady() and a listener. The listener is attached to the ad
                // right before showFullAd, so its events cover this display.
                loadSuccess = true;
                if (isReady()) {
                    if (listener != null) {
                        setFullVideoAdListener(listener);
                        showFullAd(activity);
                    }
                }
            }

            @Override
            public void onFullVideoCached() {
                // Caching also counts as success, so isLoadSuccess is true after either
                // onFullVideoAdLoad or onFullVideoCached.
                loadSuccess = true;

            }
        });
    }

    public void setListener(GMFullVideoAdListener listener) {
        this.listener = listener;
    }


    @Override
    public void destroy() {
        //取消回调监听
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        super.destroy();
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }
}
