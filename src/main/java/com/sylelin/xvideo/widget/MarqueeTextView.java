/*
 * Keeps a TextView marquee running by reporting that it has focus until stopScroll is called. It
 * passes only focus gains on to the superclass, so losing window or view focus does not stop the
 * scroll. start clears the stop flag, and detaching from the window sets it.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Marquee
 */
public class MarqueeTextView extends AppCompatTextView {
    private boolean isStop = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        // While the view is not stopped, this always reports focused. TextView runs its marquee
        // only when it sees itself as focused, so scrolling continues without real focus. Once
        // stopped, the real focus state is returned.
        return isStop ? super.isFocused() : true;
    }

    public void stopScroll() {
        isStop = true;
    }

    public void start() {
        // start only clears the flag. It does not itself request focus or a redraw.
        isStop = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is set before the superclass detaches, so after detaching, isFocused falls back
        // to the view's real focus.
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // A loss of window focus is dropped, so another window taking focus does not pause the
        // marquee.
        if (focused)
            super.onWindowFocusChanged(focused);
    }

    /**
     * Only focus gains reach the super method; focus loss is ignored
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
