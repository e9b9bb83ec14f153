package com.zentetec.common.ui.widget.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * The press ripple shared by the ripple views: a grey wave drawn over the view's content as its
 * foreground, bounded by the view.
 */
class RippleEffect {

    private static final int RIPPLE_COLOR = 0x33000000;

    static void apply(View view, boolean enabled) {
        view.setForeground(enabled ? new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR),
                null, new ColorDrawable(Color.WHITE)) : null);
    }
}
