/*
 * Turns raw MotionEvents into gesture callbacks on one Listener, handing it plain coordinates
 * instead of detector objects. Each of the three entry points chooses detectors by pointer count.
 * onTouchEvent sends one-pointer events to the GestureDetector and DownUpDetector, and two-pointer
 * events to the scale and rotation detectors. onGraffitoViewTouchEvent gives the GestureDetector
 * every event. onGalleryItemTouchEvent handles only one-pointer events. The private inner listener
 * classes adapt each detector's callbacks into Listener calls, and cancelScale lets a caller end a
 * pinch from outside the event stream.
 */
package com.sylelin.xvideo.pic;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class CollageGestureRecognizer {
    
    private static final String TAG = "CollageGestureRecognizer";
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    
    private final RotateGestureDetector mRotationDetector;

    private final DownUpDetector mDownUpDetector;
    private final Listener mListener;

    public CollageGestureRecognizer(Context context, Listener listener) {
        mListener = listener;
        // The true argument tells the GestureDetector to ignore multitouch. The null handler makes
        // it use the constructing thread's looper for its delayed long-press and tap-confirm
        // messages.
        mGestureDetector = new GestureDetector(context, new MyGestureListener(), null, true);
        mScaleDetector = new ScaleGestureDetector(context, new MyScaleListener());
        mDownUpDetector = new DownUpDetector(new MyDownUpListener());
        mRotationDetector = new RotateGestureDetector(context, new MyRotationListener());
    }

    /**
     * Events with three or more pointers reach no detector at all. The GestureDetector never sees
     * events once a second finger is down, so scrolling stops feeding while pinching.
     */
    public void onTouchEvent(MotionEvent event) {

    	// Any exception thrown by a detector is caught and dropped here, so it never reaches the
    	// caller's touch dispatch.
    	try{
	        int pointCount = event.getPointerCount();
	        if (pointCount == 1){
	            mGestureDetector.onTouchEvent(event);
	            mDownUpDetector.onTouchEvent(event);
	            }
	        else if (pointCount == 2){
	            mScaleDetector.onTouchEvent(event);
	            mRotationDetector.onTouchEvent(event);
	
	            }
    	} catch (Exception e) {
    		
    	}
    }
    
    public void onGraffitoViewTouchEvent(MotionEvent event) {
        int pointCount = event.getPointerCount();
        // Unlike onTouchEvent, the GestureDetector receives every event whatever the pointer
        // count, and the rotation detector is never fed on this path.
        mGestureDetector.onTouchEvent(event);
        
        if (pointCount == 1) {
            mDownUpDetector.onTouchEvent(event);
        } else if (pointCount == 2) {
            mScaleDetector.onTouchEvent(event);
        }
    }
    
    /**
     * Multi-pointer events are ignored entirely, so no scale or rotation comes from gallery items.
     */
    public void onGalleryItemTouchEvent(MotionEvent event){
        int pointCount = event.getPointerCount();
        if (pointCount == 1) {
            mGestureDetector.onTouchEvent(event);
            mDownUpDetector.onTouchEvent(event);
        }
    }
    
    public boolean isDown() {
        return mDownUpDetector.isDown();
    }
    
    private class MyDownUpListener implements DownUpDetector.DownUpListener {
        @Override
        public void onDown(MotionEvent event) {
            mListener.onDown(event.getX(), event.getY());
        }
        
        @Override
        public void onUp(MotionEvent event) {
            mListener.onUp(event.getX(), event.getY());
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return mListener.onSingleTapUp(e.getX(), e.getY());
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return mListener.onDoubleTap(e.getX(), e.getY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // The first pair is e2's current position. distanceX and distanceY are the step since
            // the previous scroll callback, as last minus current. The last pair is the offset
            // from the down event. Example: down at x=100, previous at x=150, now at x=160 gives
            // dx=-10 and totalX=60.
            return mListener.onScroll(e2.getX(), e2.getY(), distanceX, distanceY, (e2.getX() - e1.getX()), (e2.getY() - e1.getY()));
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            return mListener.onFling(e1, e2, velocityX, velocityY);
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return mListener.onSingleTapComfirm(e.getX(), e.getY());
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
            mListener.onLongPress(e.getX(), e.getY());
        }
    }

    private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false makes ScaleGestureDetector ignore the rest of this pinch.
            return mListener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is relative to the previous handled event, not to the gesture
            // start. Returning false makes the detector keep accumulating, so a later factor
            // covers several events. Example: 1.05 means 5% larger since the last handled call.
            return mListener.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        }
        
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mListener.onScaleEnd();
        }
    }
    
    private class MyRotationListener implements RotateGestureDetector.OnRotateGestureListener {
    
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return mListener.onRotaion(detector.getRotationDegreesDelta());
        }
    
        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return mListener.onRotaionBegin();
        }
    
        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
            mListener.onRotaionEnd();
        }
        
    }

    public interface Listener {

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY);

        public boolean onScale(float focusX, float focusY, float scale);

        public boolean onRotaion(float degrees);
        
        public boolean onScroll(float x, float y, float dx, float dy, float totalX, float totalY);
        
        public boolean onDoubleTap(float x, float y);
        
        public boolean onSingleTapUp(float x, float y);
        
        public boolean onScaleBegin(float focusX, float focusY);
        
        public boolean onRotaionBegin();
        
        public void onRotaionEnd();
        
        public void onScaleEnd();
        
        public boolean onSingleTapComfirm(float focusX, float focusY);
        
        public void onDown(float x, float y);
        
        public void onUp(float x, float y);
        
        public void onLongPress(float x, float y);
    }

    /**
     * A synthetic ACTION_CANCEL at the current uptime, at (0,0) with no meta state, ends any scale
     * in progress. It goes only to the scale detector, so rotation and the other detectors keep
     * their state.
     */
    public void cancelScale() {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(now, now,
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        mScaleDetector.onTouchEvent(cancelEvent);
        // The event is returned to the MotionEvent pool and must not be touched after this.
        cancelEvent.recycle();
    }
}
