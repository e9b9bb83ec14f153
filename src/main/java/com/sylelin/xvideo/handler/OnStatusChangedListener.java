/*
 * Callbacks a caller implements to follow an FFmpeg run's lifecycle.
 */
package com.sylelin.xvideo.handler;

public interface OnStatusChangedListener {
    void onBegin();

    void onContinue();

    void onProgress(int progress, long progressTime);

    void onComplete();

    void onError(String message);
}
