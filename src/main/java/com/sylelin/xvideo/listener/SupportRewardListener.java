/*
 * Bridges the ad SDK's rewarded-video callbacks to an OnRewardAdListener and analytics. Show and
 * click are logged through StatAgent, tagged with a fixed ad_type label and the current scene.
 * Show failures and video playback errors both go to adFail, and closing hands mToken to
 * onRewardedAdClosed. The remaining callbacks do nothing. The listener and scene come from setters
 * and are read when each event fires.
 */
package com.sylelin.xvideo.listener;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.sylelin.xvideo.utils.StatAgent;
import com.zentetec.common.ComponentContext;

public class SupportRewardListener implements GMRewardedAdListener {
    private OnRewardAdListener mOnRewardAdListener;
    /**
     * Analytics scene tag; keeps this default unless setRewardAdScene runs before show or click.
     */
    private String mRewardAdScene = "unKnow";
    private int rewardAdPlayTimes;
    private String mToken = "";

    @Override
    public void onRewardedAdShowFail(AdError adError) {
        // With no listener set, failures are dropped; close and video errors use the same null
        // check.
        if (mOnRewardAdListener != null) {
            mOnRewardAdListener.adFail(adError);
        }
    }

    @Override
    public void onRewardVerify(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedAdShow() {
        StatAgent.onEvent(ComponentContext.getContext(), "adshow", "ad_type", "\u6fc0\u52b1\u89c6\u9891", "ad_scene", mRewardAdScene);
    }


    @Override
    public void onRewardClick() {
        StatAgent.onEvent(ComponentContext.getContext(), "adclick", "ad_type", "\u6fc0\u52b1\u89c6\u9891", "ad_scene", mRewardAdScene);
    }

    @Override
    public void onRewardedAdClosed() {
        if (mOnRewardAdListener != null)
        {
            mOnRewardAdListener.onRewardedAdClosed(mToken);
        }
    }


    @Override
    public void onVideoError() {
        if (mOnRewardAdListener != null) {
            // Playback errors carry no SDK AdError, so one is built with a fixed code and message
            // to reuse the adFail path.
            mOnRewardAdListener.adFail(new AdError(1222, "videoPlay_error"));
        }
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onSkippedVideo() {
    }

    public void setOnRewardAdListener(OnRewardAdListener onRewardAdListener) {
        mOnRewardAdListener = onRewardAdListener;
    }

    public void setRewardAdScene(String rewardAdScene) {
        mRewardAdScene = rewardAdScene;
    }

}
