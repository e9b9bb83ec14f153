/*
 * userTouching is the only state here. The touch stream sets it, and the owner reads it through
 * isUserTouching while handling onProgressChange. The listener hears every horizontal offset
 * change, whether a drag, a fling or a programmatic scroll caused it.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Frame strip that reports every scroll offset and tells whether a finger is on it, so the
 * screen can tell a drag from its own smoothScrollTo.
 */
public class ProgressHorizontalScrollView extends HorizontalScrollView {

    private OnProgressChangeListener listener;
    private boolean userTouching;

    public ProgressHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ProgressHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // MOVE also sets the flag. When a drag begins on a child and the scroll view takes it
            // over, the events reaching onTouchEvent start with a MOVE.
            case MotionEvent.ACTION_MOVE:
                userTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared when the finger lifts, so a fling that continues afterwards reports its
                // offsets with isUserTouching false.
                userTouching = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // l is the new scrollX in pixels; vertical offsets are not passed on.
            listener.onProgressChange(l);
        }
    }

    public void setListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public boolean isUserTouching() {
        return userTouching;
    }

    public interface OnProgressChangeListener {
        void onProgressChange(int scrollX);
    }
}
