/*
 * Puts a press ripple on an AppCompatImageView through RippleEffect.apply in the constructor. Both
 * constructors reach it, and unlike RippleRelativeLayout the effect cannot be switched off.
 */
package com.zentetec.common.ui.widget.ripple;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows a ripple when pressed.
 */
public class RippleImageView extends AppCompatImageView {

    public RippleImageView(Context context) {
        this(context, null);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RippleEffect.apply(this, true);
    }
}
