/*
 * Extends PhotoBean with a time window, id, show flag and last parent rectangle for a picture
 * overlay on a video timeline, marked by type code 6. The constructor hands position, bitmap,
 * parent rect, id, last parent rect and angle to PhotoBean, and keeps the times and id here as
 * well. cloneInstance rebuilds through the same constructor.
 */
package com.sylelin.xvideo.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class WatermarkPicBean extends PhotoBean{
    private long mStartTime;
    private long mEndTime;
    private long mId;
    private boolean mShow = true;
    /**
     * Hides the parent's value: the constructor passes its argument only to PhotoBean, so this
     * field stays null until setLastParentRect is called, and the overriding getter returns this
     * field.
     */
    private RectF mLastParentRect;

    public WatermarkPicBean(float cx, float cy, Bitmap frameBp, RectF parent, long id, RectF mLastParentRect, long startTime, long endTime, float mDegree) {
        super(cx,cy,frameBp, parent,id,mLastParentRect,mDegree);
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mId = id;
    }

    public WatermarkPicBean cloneInstance() {
        // The copy reads the overridden getters of this class. mShow is not passed, so the copy
        // starts visible.
        return new WatermarkPicBean(getmCenterX(),
                getmCenterY(),
                getBitmap(),
                getRect(),
                getId(),
                getLastParentRect(),
                getStartTime(),
                getEndTime(),
                getDegree());
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    @Override
    public long getId() {
        return mId;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public RectF getLastParentRect() {
        return mLastParentRect;
    }

    @Override
    public void setLastParentRect(RectF mLastParentRect) {
        this.mLastParentRect = mLastParentRect;
    }

    /**
     * The int arguments widen to long, and both ends of the window change in one call.
     */
    public void updateTime(int start, int end) {
        mStartTime = start;
        mEndTime = end;
    }

    /**
     * Returns the same value as getStartTime, and getmEndTime below matches getEndTime.
     */
    public long getmStartTime() {
        return mStartTime;
    }

    public long getmEndTime() {
        return mEndTime;
    }
}
