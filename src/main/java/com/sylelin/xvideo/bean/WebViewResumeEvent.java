/*
 * Carries one needPause flag, set at construction and read through isNeedPause.
 */
package com.sylelin.xvideo.bean;

public class WebViewResumeEvent {
    private boolean mNeedPause;

    public WebViewResumeEvent(boolean needPause) {
        this.mNeedPause = needPause;
    }

    public boolean isNeedPause() {
        return mNeedPause;
    }

}
