/*
 * Carries a start time, end time and speed, plus a flag telling whether the span had been edited
 * before. All four are set once in the constructor and then only read.
 */
package com.sylelin.xvideo.bean;

public class SpeedEditedEvent {
    private long mStartTime;
    private long mEndTime;
    private float mSpeed;
    private boolean mEditedBefore;

    public SpeedEditedEvent(long startTime, long endTime, float speed, boolean isEdited) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mSpeed = speed;
        this.mEditedBefore = isEdited;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public boolean isEditedBefore() {
        return mEditedBefore;
    }
}
