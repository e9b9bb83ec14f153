package com.sylelin.xvideo.bean;

/**
 * EventBus event: a new recording was saved at path.
 */
public class NotifityRecord {
    private final String path;

    public NotifityRecord(String path) {
        this.path = path;
    }
}
