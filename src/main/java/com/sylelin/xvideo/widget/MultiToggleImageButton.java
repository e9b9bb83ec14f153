package com.sylelin.xvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton with several states, one image per state. The owner moves the state with setState.
 */
public class MultiToggleImageButton extends ImageButton {
    private int[] mImageIds;
    private int mState;

    public MultiToggleImageButton(Context context) {
        super(context);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the image of each state, in state order, and shows the one of the present state.
     */
    public void overrideImageIds(int[] imageIds) {
        mImageIds = imageIds;
        setState(mState);
    }

    public void setState(int state) {
        mState = state;
        if (mImageIds != null && state >= 0 && state < mImageIds.length) {
            setImageResource(mImageIds[state]);
        }
    }
}
