package com.sylelin.xvideo.pic;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns two-finger touch events into rotation steps: the angle of the line through the first two
 * pointers is followed, and each step is its change in degrees, clockwise on screen positive.
 */
public class RotateGestureDetector {

    private final OnRotateGestureListener mListener;

    private boolean mInProgress;
    private float mPrevAngle;
    private float mCurrAngle;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    /**
     * A second finger down begins the gesture, moves with two or more fingers report steps, and a
     * finger up (or a cancel) ends it. When onRotate returns false the step is not consumed: the
     * next step is measured from the same start angle.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mInProgress && event.getPointerCount() == 2) {
                    mPrevAngle = angle(event);
                    mCurrAngle = mPrevAngle;
                    mInProgress = mListener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    mCurrAngle = angle(event);
                    if (mListener.onRotate(this)) {
                        mPrevAngle = mCurrAngle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    mListener.onRotateEnd(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The change since the last consumed step, in degrees within -180..180.
     */
    public float getRotationDegreesDelta() {
        float delta = mCurrAngle - mPrevAngle;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        return delta;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }
}
