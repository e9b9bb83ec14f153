/*
 * Declares a message class with no fields, so only its type carries meaning.
 */
package com.sylelin.xvideo.bean;

public class VideoEditPreviewSaveEvent {
    public VideoEditPreviewSaveEvent() {
    }
}
