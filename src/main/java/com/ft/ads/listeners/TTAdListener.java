package com.ft.ads.listeners;

import android.view.View;

/**
 * Subclasses must implement the three abstract callbacks. The others are optional no-ops.
 */
public abstract class TTAdListener {
    /**
     * TTVideoAd calls this once the reward is verified, not when loading ends.
     */
    public abstract void loadSuccess();

    public abstract void close();

    public abstract void loadError(int errCode, String errMsg);

    /**
     * 广告展示回调
     *
     * @param adView 广告view
     * @param type    广告类型
     */
    public void onAdShow(View adView, int type) {

    }



    /**
     * 广告点击回调
     *
     * @param adView 广告view
     * @param type   广告类型
     */
    public void onAdClicked(View adView, int type) {

    }

    /**
     * 开屏广告加载回调
     *
     * @param adView 广告view
     */
    public void onSplashAdLoad(View adView) {

    }

    /**
     * 模板广告渲染成功回调
     *
     * @param view   广告view
     * @param width  宽度
     * @param height 高度
     */
    public void onRenderSuccess(View view, float width, float height) {

    }

    /**
     * 开屏广告倒计时结束回调
     */
    public void onAdTimeOver() {

    }

    /**
     * 开屏广告跳过回调
     */
    public void onAdSkip() {

    }
}
