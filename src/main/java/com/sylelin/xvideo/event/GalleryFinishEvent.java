/*
 * A marker class with no fields; only its type carries meaning.
 */
package com.sylelin.xvideo.event;

/**
 * 图库退出
 */

public class GalleryFinishEvent {

    public GalleryFinishEvent() {
    }

}
