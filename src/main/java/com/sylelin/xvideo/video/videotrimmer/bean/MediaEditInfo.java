/*
 * A plain mutable holder filled through setters, with no checks of its own. Start, end and
 * duration keep whatever values the loader gives; nothing here enforces end ≥ start or ties
 * duration to end − start.
 */
package com.sylelin.xvideo.video.videotrimmer.bean;

import android.net.Uri;

/**
 * One clip loaded by MediaManager: its file, size, rotation, bit rate, duration and its span
 * [start, end] on the joined timeline (ms).
 */
public class MediaEditInfo {
    private String id;
    private String path;
    private Uri uri;
    /**
     * Width and height are stored as given, and rotation is kept separately, so they are not
     * swapped for a rotated clip here.
     */
    private int width;
    private int height;
    private float rotation;
    private long duration;
    private float oriRate;
    /**
     * Start and end are on the shared timeline, while duration is this clip's own length, so code
     * that maps a timeline position into the clip must subtract start.
     */
    private long start;
    private long end;
    private int bitRate;

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOriRate(float oriRate) {
        this.oriRate = oriRate;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }
}
