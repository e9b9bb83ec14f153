/*
 * Loads a path passed through an Intent into an AgentWeb view, forwarding key events and lifecycle
 * calls to it. start() puts the path under KEY_PATH and onCreate reads it before loading. An
 * EventBus subscription, registered in onCreate and unregistered in onDestroy, sets mNeedPause,
 * which decides whether the web view pauses and resumes with the activity.
 */
package com.sylelin.xvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.just.agentweb.AgentWeb;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.base.BaseAdActivity;
import com.sylelin.xvideo.bean.WebViewResumeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebActivity extends BaseAdActivity {
    @BindView(R.id.web_contain)
    FrameLayout mWebContain;
    private AgentWeb mAgentWeb;
    private String mWebPath;
    /**
     * Defaults to true; when an event sets it false, onPause and onResume skip the web lifecycle
     * calls, so the web view is not paused with the activity.
     */
    private boolean mNeedPause = true;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("KEY_PATH", path);
        context.startActivity(intent);
    }

    public void initIntent() {
        mWebPath = getIntent().getStringExtra("KEY_PATH");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initIntent();
        ButterKnife.bind(this);

        // -1 is MATCH_PARENT for both width and height, so the web view fills the container; the
        // error layout is shown when the main page fails to load.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mWebContain, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(R.color.accent_color)
                .setMainFrameErrorView(R.layout.web_error_layout, R.id.btn_refresh)
                .createAgentWeb()
                .ready()
                .go(mWebPath);

        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True means AgentWeb handled the key, for example back going to the previous page;
        // otherwise the default handling applies.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        if (mNeedPause) mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mNeedPause) mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Runs whatever mNeedPause is set to, so the web view is always destroyed with the
        // activity.
        mAgentWeb.getWebLifeCycle().onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN delivery writes the flag on the main thread, the same thread that reads it in onPause
     * and onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewResume(WebViewResumeEvent event) {
        mNeedPause = event.isNeedPause();
    }
}
