/*
 * Initializes the ad mediation SDK with a configuration built from the app id, app name,
 * distribution channel and device Android ID. initTTMediationAdSdk is the entry point and skips
 * the work after the first successful call. buildConfig and getAndroidId only feed it.
 */
package com.sylelin.xvideo.utils.ad;

import android.content.Context;
import android.provider.Settings;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.sylelin.net.utils.ChannelUtils;
import com.sylelin.xvideo.R;

public class GMAdManagerHolder {

    /**
     * Set only after initialize returns, so if initialize throws, the flag stays false and the
     * next call tries again.
     */
    private static boolean sInitTTMediationAdSdk = false;

    public static void initTTMediationAdSdk(Context context) {
        if (!sInitTTMediationAdSdk) {
            GMMediationAdSdk.initialize(context, buildConfig(context));
            sInitTTMediationAdSdk = true;
        }
    }

    /**
     * Combines the app id from AdConstants, the app_name string resource, the channel from
     * ChannelUtils for user segmentation, and the Android ID as the publisher device id. Debug and
     * ADN test mode are off, and the privacy callback reports that phone state may be used.
     */
    private static GMAdConfig buildConfig(Context context) {
        GMConfigUserInfoForSegment userInfoForSegment = new GMConfigUserInfoForSegment();
        userInfoForSegment.setChannel(ChannelUtils.getChannel());

        return new GMAdConfig.Builder()
                .setAppId(AdConstants.AD_APP_ID)
                .setAppName(context.getString(R.string.app_name))
                .setDebug(false)
                .setPublisherDid(getAndroidId(context))
                .setOpenAdnTest(false)
                .setConfigUserInfoForSegment(userInfoForSegment)
                .setPangleOption(new GMPangleOption.Builder().
                        setIsPaid(false) //pangle 商品是否是付费内容
                        .setTitleBarTheme(0) //授权落地页Theme主题
                        .setAllowShowNotify(true)//是否允许sdk展示通知栏提示
                        .setAllowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .setDirectDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .setIsUseTextureView(true) //使用TextureView控件播放视频，默认为SurfaceView
                        .setNeedClearTaskReset()
                        .setKeywords("") //非必须，这个字段为穿山甲广告中使用到的 keywords，多个关键词可以用逗号分隔
                        .build())
                .setPrivacyConfig(new GMPrivacyConfig() {
                    @Override
                    public boolean isCanUsePhoneState() {
                        return true;
                    }
                })
                .build();
    }

    /**
     * Reads the value from the settings provider through the context's ContentResolver, and
     * returns null when that lookup throws.
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }


}
