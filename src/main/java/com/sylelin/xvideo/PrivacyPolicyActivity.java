package com.sylelin.xvideo;

import android.os.Bundle;

import com.sylelin.xvideo.ui.WebActivity;

/**
 * 隐私政策: WebActivity showing the page shipped in assets.
 */
public class PrivacyPolicyActivity extends WebActivity {
    public static final String URL = "file:///android_asset/privacy_policy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebActivity reads the page from the KEY_PATH extra in its onCreate.
        getIntent().putExtra("KEY_PATH", URL);
        super.onCreate(savedInstanceState);
    }
}
