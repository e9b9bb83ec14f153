/*
 * setProgress clamps the value and redraws. onDraw centres the largest square that fits the view,
 * paints the translucent disc, then a pie slice starting at −90° (12 o'clock) that sweeps 3.6° per
 * point. For example, progress 25 sweeps 90° and fills the top-right quarter.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a dim disc whose filled sector grows clockwise from the top, 0 to 100.
 */
public class CircleFillProgressView extends View {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleFillProgressView(Context context) {
        this(context, null);
    }

    public CircleFillProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(Color.parseColor("#66000000"));
        mFillPaint.setColor(Color.parseColor("#b3ffffff"));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 draws a full disc and −5 an empty one.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // In a 200×100 view, size is 100 and the oval spans (50,0) to (150,100).
        mOval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        canvas.drawOval(mOval, mBgPaint);
        // useCenter true closes the sweep to the centre, giving a filled wedge instead of an arc
        // stroke.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, true, mFillPaint);
    }
}
