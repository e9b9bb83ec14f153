/*
 * Callbacks for a rewarded ad that failed or that the user closed.
 */
package com.sylelin.xvideo.listener;

import com.bytedance.msdk.api.AdError;

public interface OnRewardAdListener {

    void adFail(AdError errorMessage);

    void onRewardedAdClosed(String token);

}
