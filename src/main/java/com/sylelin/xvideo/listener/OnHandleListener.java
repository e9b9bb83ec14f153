/*
 * Callbacks reporting start, position-based progress and result of an operation.
 */
package com.sylelin.xvideo.listener;

public interface OnHandleListener {
    void onBegin();

    void onProgress(int pos, int duration);

    void onEnd(int result, String changeCommand);

}
