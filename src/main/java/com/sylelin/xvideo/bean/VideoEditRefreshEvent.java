/*
 * Tags a refresh request with an int code from 110 to 115, naming the edit that happened: trim,
 * middle removal, added music, added subtitle, rotation or speed. One static factory per code
 * builds the event.
 */
package com.sylelin.xvideo.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoEditRefreshEvent {

    public static final int REFRESH_TRIM = 110;

    public static final int REFRESH_REMOVE_MID = 111;

    public static final int REFRESH_ADD_MUSIC = 112;

    public static final int REFRESH_ADD_SUBTITLE = 113;

    public static final int REFRESH_ROTATE = 114;

    public static final int REFRESH_SPEED = 115;

    @RefreshInfoType
    public int mFreshInfoType;

    public VideoEditRefreshEvent(@RefreshInfoType int freshInfoType) {
        this.mFreshInfoType = freshInfoType;
    }

    /**
     * Retained only in source and listing no allowed values, so it marks intent and enforces
     * nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshInfoType {
    }

    /**
     * Each factory call returns a new instance, never a shared one.
     */
    public static VideoEditRefreshEvent getRefreshTrimEvent() {
        return new VideoEditRefreshEvent(REFRESH_TRIM);
    }

    public static VideoEditRefreshEvent getRefreshRemoveMidEvent() {
        return new VideoEditRefreshEvent(REFRESH_REMOVE_MID);
    }

    public static VideoEditRefreshEvent getRefreshAddMusicEvent() {
        return new VideoEditRefreshEvent(REFRESH_ADD_MUSIC);
    }

    public static VideoEditRefreshEvent getRefreshAddSubtitleEvent() {
        return new VideoEditRefreshEvent(REFRESH_ADD_SUBTITLE);
    }

    public static VideoEditRefreshEvent getRefreshRotateEvent() {
        return new VideoEditRefreshEvent(REFRESH_ROTATE);
    }

    public static VideoEditRefreshEvent getRefreshSpeedEvent() {
        return new VideoEditRefreshEvent(REFRESH_SPEED);
    }

}
