// Stand-in for com.ox.gpuimg.bean.GLVideo (GPUImage fork, absent): one clip of a GL timeline.
package com.ox.gpuimg.bean;

public class GLVideo {

    private long mStartTime;
    private long mEndTime;
    private int mDegree;

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setDegree(int degree) {
        mDegree = degree;
    }
}
