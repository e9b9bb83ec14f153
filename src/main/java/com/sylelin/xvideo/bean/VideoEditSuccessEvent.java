/*
 * Carries one public rename flag, which stays false when built with no arguments.
 */
package com.sylelin.xvideo.bean;

public class VideoEditSuccessEvent {
    public boolean rename;

    public VideoEditSuccessEvent(boolean rename) {
        this.rename = rename;
    }

    public VideoEditSuccessEvent() {
    }
}
