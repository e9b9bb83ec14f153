/*
 * A FrameLayout that consumes every touch it receives. When the finger lifts, it passes the lift
 * point, in this layout's own coordinates, to the OnPointListener. Other touch actions are
 * consumed and do nothing.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MarkRectLayout extends FrameLayout {


    public MarkRectLayout(Context context) {
        this(context ,null);
    }

    public MarkRectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MarkRectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                onPointListener.onPoint(event.getX(), event.getY());
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the gesture coming to this
        // view, which is what lets the later ACTION_UP arrive.
        return true;
    }

    private OnPointListener onPointListener;

    public void setOnPointListener(OnPointListener onPointListener) {
        this.onPointListener = onPointListener;
    }

    public interface OnPointListener {
        void onPoint(float x, float y);
    }
}
