/*
 * Holds one speed-change segment: an id, start and end times, a speed factor, and the time gained
 * or lost by playing that span at that speed.
 */
package com.sylelin.xvideo.bean;

public class SpeedBean {

    private long mId;
    private long mStartTime;
    private long mEndTime;
    private float mSpeed;
    private long mTimeDelta;

    public SpeedBean(long id, long startTime, long endTime, float speed) {
        this.mId = id;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mSpeed = speed;
        // Computed once as span × (1 − 1/speed), using float division. For example, 0 to 10000 at
        // speed 2 gives 10000 × 0.5 = 5000, and speed 0.5 gives −10000. The setters do not
        // recompute it.
        this.mTimeDelta = (long) ((endTime - startTime ) * (1 - 1/speed));
    }

    /**
     * Builds from the current fields, so the copy's delta is recomputed and can differ from this
     * instance's delta after setter calls.
     */
    public SpeedBean cloneInstance() {
        return new SpeedBean(mId, mStartTime, mEndTime, mSpeed);
    }

    public long getId() {
        return mId;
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

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }

    public long getTimeDelta() {
        return mTimeDelta;
    }

    @Override
    public String toString() {
        String text = "startTime: " + mStartTime;
        text += " , endTime: " + mEndTime;
        text += " , speed: " + mSpeed;
        text += " , timeDelta: " + mTimeDelta;
        return text;
    }
}
