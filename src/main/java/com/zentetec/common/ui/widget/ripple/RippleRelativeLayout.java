package com.zentetec.common.ui.widget.ripple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows a ripple when pressed. The effect is on by default.
 */
public class RippleRelativeLayout extends RelativeLayout {

    public RippleRelativeLayout(Context context) {
        this(context, null);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEffectEnabled(true);
    }

    public void setEffectEnabled(boolean enabled) {
        RippleEffect.apply(this, enabled);
    }
}
