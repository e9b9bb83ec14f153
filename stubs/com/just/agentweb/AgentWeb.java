// Stand-in for AgentWeb (com.just.agentweb, not served): only the members ui/WebActivity calls,
// written on android.webkit.WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class AgentWeb {
    private final WebView mWebView;
    private final WebLifeCycle mWebLifeCycle;

    private AgentWeb(WebView webView) {
        mWebView = webView;
        mWebLifeCycle = new WebLifeCycle(webView);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** Back steps through the page history while there is one. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public static class WebLifeCycle {
        private final WebView mWebView;

        WebLifeCycle(WebView webView) {
            mWebView = webView;
        }

        public void onPause() {
            // Pauses only this WebView; the library's lifecycle also calls pauseTimers, which
            // pauses JavaScript timers for all WebViews.
            mWebView.onPause();
        }

        public void onResume() {
            // Resumes only this WebView; the library also calls resumeTimers.
            mWebView.onResume();
        }

        /**
         * Casts the parent without a check, while the library's cleanup removes the WebView only
         * when it has a parent.
         */
        public void onDestroy() {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
    }

    /** One builder for the whole with(..)...go(url) chain. */
    public static class Builder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mParams;
        private int mIndicatorColor;
        private int mErrorLayout;
        private int mErrorClickId;
        private WebView mWebView;

        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            mParent = parent;
            mParams = params;
            return this;
        }

        public Builder useDefaultIndicator(int colorRes) {
            mIndicatorColor = colorRes;
            return this;
        }

        public Builder setMainFrameErrorView(int layoutRes, int clickViewId) {
            mErrorLayout = layoutRes;
            mErrorClickId = clickViewId;
            return this;
        }

        public Builder createAgentWeb() {
            // The WebView keeps the platform's default settings, so JavaScript stays off; the
            // library's default settings turn it on.
            mWebView = new WebView(mActivity);
            mParent.addView(mWebView, mParams);
            ProgressBar indicator = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setProgressTintList(android.content.res.ColorStateList.valueOf(mActivity.getResources().getColor(mIndicatorColor)));
            mParent.addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
            View errorView = View.inflate(mActivity, mErrorLayout, null);
            errorView.setVisibility(View.GONE);
            mParent.addView(errorView, mParams);
            errorView.findViewById(mErrorClickId).setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                mWebView.reload();
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    indicator.setProgress(newProgress);
                    indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request.isForMainFrame()) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            });
            return this;
        }

        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            mWebView.loadUrl(url);
            return new AgentWeb(mWebView);
        }
    }
}
