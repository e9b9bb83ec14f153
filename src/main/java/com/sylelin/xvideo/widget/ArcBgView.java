/*
 * Draws one anti-aliased ring in the highlight color, centered in the view, with its radius taken
 * from the width. The stroke paint is static and shared by every instance; the first attach
 * creates it, and draw uses it.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.sylelin.xvideo.R;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;

public class ArcBgView extends View {

    /**
     * 3dp converted once at class load with the application context; at density 2.0 this is 6
     * pixels.
     */
    public static final int STROKE_PAINT_WIDTH = DeviceUtils.dip2px(ComponentContext.getContext(), 3.0f);
    private static Paint sStrokePaint;

    public ArcBgView(Context context) {
        super(context);
    }

    public ArcBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        super.onAttachedToWindow();

        // Only the first attached instance builds the paint, so any change to it affects every
        // ring.
        if (sStrokePaint == null) {
            sStrokePaint = new Paint();
            sStrokePaint.setColor(ComponentContext.getContext().getResources().getColor(R.color.highlight_color));
            sStrokePaint.setStrokeJoin(Paint.Join.ROUND);
            sStrokePaint.setStrokeWidth(STROKE_PAINT_WIDTH);
            sStrokePaint.setStyle(Paint.Style.STROKE);
            sStrokePaint.setAntiAlias(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Half the stroke plus half a pixel is subtracted so the stroke stays inside the width:
        // width 100 with stroke 6 gives 50 - 3 - 0.5 = 46.5.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - STROKE_PAINT_WIDTH / 2 - 0.5f, sStrokePaint);
    }

}
