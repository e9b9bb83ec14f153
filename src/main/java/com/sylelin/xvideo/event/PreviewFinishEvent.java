/*
 * An empty marker class; receivers can act only on its type.
 */
package com.sylelin.xvideo.event;

/**
 * 视频预览退出
 */

public class PreviewFinishEvent {

    public PreviewFinishEvent() {
    }

}
