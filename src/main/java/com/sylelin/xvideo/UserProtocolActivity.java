package com.sylelin.xvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylelin.xvideo.ui.WebActivity;

/**
 * 用户协议: WebActivity showing the page shipped in assets.
 */
public class UserProtocolActivity extends WebActivity {
    public static final String URL = "file:///android_asset/user_protocol.html";

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserProtocolActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebActivity reads the page from the KEY_PATH extra in its onCreate.
        getIntent().putExtra("KEY_PATH", URL);
        super.onCreate(savedInstanceState);
    }
}
