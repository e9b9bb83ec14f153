/*
 * Declares a single no-argument init() hook, which DoodleBarView implements to wire its views.
 */
package com.sylelin.xvideo.pic;

public interface IDealInit {
    /**
     * 初始化
     */
    void init();
}
