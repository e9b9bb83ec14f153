package com.sylelin.xvideo.bean;

/**
 * Has no fields, so only the type of this event tells receivers anything.
 */
public class VideoMoveEvent {
    public VideoMoveEvent() {
    }
}
