package com.sylelin.xvideo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * RadioGroup whose checked button grows a little, and the button checked before shrinks back.
 */
public class AnimatedRadioGroup extends RadioGroup {
    private static final float SELECTED_SCALE = 1.2f;
    private View mSelView;

    public AnimatedRadioGroup(Context context) {
        super(context);
    }

    public AnimatedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is told after the scale animation of the new button has started.
     */
    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mSelView != null) {
                    new SelectedAnimation(mSelView, 1f).start();
                }
                mSelView = findViewById(checkedId);
                if (mSelView != null) {
                    new SelectedAnimation(mSelView, SELECTED_SCALE).start();
                }
                if (listener != null) {
                    listener.onCheckedChanged(group, checkedId);
                }
            }
        });
    }

    /**
     * Scales a view from its present size to the given scale.
     */
    public static class SelectedAnimation {
        private static final long DURATION = 200;
        private final View mView;
        private final float mScale;

        public SelectedAnimation(View view, float scale) {
            mView = view;
            mScale = scale;
        }

        public void start() {
            mView.animate().cancel();
            mView.animate().scaleX(mScale).scaleY(mScale).setDuration(DURATION).start();
        }
    }
}
