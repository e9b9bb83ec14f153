/*
 * Extends TextBean with a time window, an id, a show flag and the parent rectangle last used, so
 * text overlays can be placed on a video timeline. The constructors chain: the rectangle form
 * reduces to its center point, the center form passes −1 as select color, and each ends in a
 * TextBean point or rectangle constructor. cloneInstance copies through the full rectangle
 * constructor.
 */
package com.sylelin.xvideo.bean;

import android.graphics.RectF;
import android.graphics.Typeface;

public class SubtitleBean extends TextBean {
    private long mStartTime;
    private long mEndTime;
    private long mId;
    /**
     * New subtitles are visible until setShow(false) is called.
     */
    private boolean mShow = true;
    /**
     * Set only by the full constructor or the setter, so it stays null for the point-based
     * constructors.
     */
    private RectF mLastParentRect;

    public SubtitleBean(String string,float cx,float cy,int selectColor,long startTime,long endTime,long id){
        super(string,cx,cy,selectColor);
        this.mStartTime=startTime;
        this.mEndTime=endTime;
        this.mId=id;
    }

    public SubtitleBean(String string,RectF rect,float degree,int selectColor,long startTime,long endTime,long id,Typeface typeface,String fontKey,int style,RectF lastParentRect){
        super(string,rect,degree,selectColor,typeface,fontKey,style);
        this.mStartTime=startTime;
        this.mEndTime=endTime;
        this.mId=id;
        this.mLastParentRect=lastParentRect;
    }

    public SubtitleBean(String string, RectF rect, long startTime, long endTime, long id){
        // Only the rectangle's center is kept, and its size is dropped. For example, a rect from
        // (0,0) to (200,100) yields center (100,50).
        this(string,rect.centerX(),rect.centerY(),startTime,endTime,id);
    }

    public SubtitleBean(String string,float centerX,float centerY,long startTime, long endTime, long id){
        // Supplies −1 as the select color, then lands in the first constructor.
        this(string,centerX,centerY,-1,startTime,endTime,id);
    }

    /**
     * Copies text, geometry, color, times, id, typeface, font key, style and last parent rect.
     * mShow is not passed, so the copy starts visible.
     */
    public SubtitleBean cloneInstance() {
        return new SubtitleBean(getString(),
                getRect(),
                getDegree(),
                getSelectColor(),
                mStartTime,
                mEndTime,
                mId,
                getTypeface(),
                getFontKey(),
                getStyle(),
                getLastParentRect());
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public long getId() {
        return mId;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean mShow) {
        this.mShow = mShow;
    }

    @Override
    public int getType() {
        // Type code 7 marks subtitle beans; WatermarkPicBean returns 6.
        return 7;
    }

    public RectF getLastParentRect() {
        return mLastParentRect;
    }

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
}
