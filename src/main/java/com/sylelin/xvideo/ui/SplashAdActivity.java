/*
 * Shows a full-screen splash ad in a container and closes itself once the ad fails, is skipped or
 * is dismissed, recording show and click events along the way. Loading starts in onCreate through
 * showSplashAd from BaseAdActivity, and onStart calls setSplashPage(true) before super.onStart.
 */
package com.sylelin.xvideo.ui;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.base.BaseAdActivity;
import com.sylelin.xvideo.utils.StatAgent;

/**
 * 穿山甲启动页广告
 */
public class SplashAdActivity extends BaseAdActivity {

    private FrameLayout adFrameLayout;
    private ImageView ivSplsh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // OR-ing in FLAG_FULLSCREEN hides the status bar while keeping the window's other flags.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        setContentView(R.layout.activity_splash_ad);

        adFrameLayout = findViewById(R.id.splash_layout_ad_container);
        ivSplsh = findViewById(R.id.iv_splash);
        loadSplashAd();

    }

    @Override
    protected void onStart() {
        setSplashPage(true);
        super.onStart();
    }

    private void loadSplashAd() {
        showSplashAd(adFrameLayout, new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                // Both events send the same two key/value pairs, ad_type and ad_scene, so show and
                // click counts can be compared.
                StatAgent.onEvent(SplashAdActivity.this, "adclick", "ad_type","开屏广告","ad_scene","回到app");
            }

            @Override
            public void onAdShow() {
                StatAgent.onEvent(SplashAdActivity.this, "adshow", "ad_type","开屏广告","ad_scene","回到app");
            }

            @Override
            public void onAdShowFail(AdError error) {
                // All three end paths finish the activity, so the user leaves this page whether
                // the ad shows or not.
                finish();
            }

            @Override
            public void onAdSkip() {
                finish();
            }

            @Override
            public void onAdDismiss() {
                finish();
            }
        });
    }

}
