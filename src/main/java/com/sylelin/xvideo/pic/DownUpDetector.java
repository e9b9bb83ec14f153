/*
 * Reduces raw touch events to a single pressed/released state and calls the listener only when
 * that state changes. A second finger going down counts as a release, and move events are ignored.
 */
package com.sylelin.xvideo.pic;

import android.view.MotionEvent;

/**
 * 检测按下与抬起状态的变化
 */
public class DownUpDetector {

    /*按下与抬起状态变化时的回调, event 为触发变化的触摸事件*/
    public static interface DownUpListener {
        void onDown(MotionEvent event);
        void onUp(MotionEvent event);
    }

    private boolean mStillDown;
    private DownUpListener mListener;

    public DownUpDetector(DownUpListener listener) {
        mListener = listener;
    }

    /**
     * Repeated states are dropped. For example, DOWN fires onDown, a second finger's POINTER_DOWN
     * fires onUp, and the final UP fires nothing because the state is already up.
     */
    private void setState(boolean down, MotionEvent event) {
        if (down == mStillDown) return;
        mStillDown = down;
        if (mStillDown) {
            mListener.onDown(event);
        } else {
            mListener.onUp(event);
        }
    }
    /*触摸事件处理, 多指按下时也视为抬起*/
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                setState(false, event);
                break;
            case MotionEvent.ACTION_DOWN:
                setState(true, event);
                break;
        }
    }
    /*提供判断触摸状态的boolean函数, down : true, up : false*/
    public boolean isDown() {
        return mStillDown;
    }
}
