/*
 * A marker with no fields; its type alone signals the outcome.
 */
package com.sylelin.xvideo.event;

/**
 * 通知截屏管理删除成功
 */

public class ScreenShotsDelectSuccessEvent {

    public ScreenShotsDelectSuccessEvent() {
    }

}
