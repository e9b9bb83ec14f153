/*
 * A radio button that draws itself as a filled circle whose diameter is the brush width, inside a
 * ring whose colour shows the checked state. Each constructor reads styled attributes into the
 * brush width and three paints. onDraw uses those paints on every redraw, and setChecked forces a
 * redraw so the ring follows the state. onDraw does not call super, so the standard radio graphic
 * and text are never painted.
 */
package com.sylelin.xvideo.pic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.widget.ColorRadioButton;
import com.zentetec.common.ComponentContext;

public class BrushWidthRadioButton extends AppCompatRadioButton {
    private float mBrushWidth = 10;
    private static Paint sMaskPaintChecked;

    private Paint mCirclePaint;
    private Paint mStrokePaint;
    private Paint mBorderPaint;

    static {
        // A static initializer runs once per class load, so this check is always true here and the
        // one paint is shared by every instance.
        if (sMaskPaintChecked == null) {
            sMaskPaintChecked = new Paint();
            sMaskPaintChecked.setColor(0xFF000000); // 0 透明 255 不透明
            sMaskPaintChecked.setStyle(Paint.Style.FILL);
            sMaskPaintChecked.setAntiAlias(true);
            sMaskPaintChecked.setAlpha(0xB4); //增加透明度
        }
    }

    /**
     * Has no XML attributes, so the defaults apply and mBrushWidth is 10.
     */
    public BrushWidthRadioButton(Context context) {
        super(context);
        initializeWithAttrs(context, null);
    }

    public BrushWidthRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeWithAttrs(context, attrs);
    }

    public BrushWidthRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeWithAttrs(context, attrs);
    }

    public float getBrushWidth() {
        return mBrushWidth;
    }

    /**
     * Nothing here calls invalidate, so a new width appears only at the next redraw.
     */
    public void setBrushWidth(float width) {
        mBrushWidth = width;
    }

    private void initializeWithAttrs(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, every read below falls back to
        // its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrushWidthRadioButton);
        // getDimension returns pixels, and the default is 10 pixels rather than a density-scaled
        // size.
        mBrushWidth = typedArray.getDimension(0, 10);
        float strokePaintWidth = typedArray.getDimension(3, ColorRadioButton.STROKE_PAINT_WIDTH);
        int circePaintColor = typedArray.getColor(1, 0xFFFF5722);
        // The default stroke colour comes from the accent colour resource, resolved through
        // ComponentContext's context instead of the one passed in.
        int strokePaintColor = typedArray.getColor(2,
                 ComponentContext.getContext().getResources().getColor(R.color.accent_color) );
        mCirclePaint = new Paint();
        mCirclePaint.setColor(circePaintColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);
        mStrokePaint = new Paint();
        mStrokePaint.setColor(strokePaintColor);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setStrokeWidth(strokePaintWidth);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setAntiAlias(true);
        mBorderPaint = new Paint();
        mBorderPaint.setColor(0xFF262626);
        mBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        mBorderPaint.setStrokeWidth(strokePaintWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        // Recycle only after the last read, because the TypedArray cannot be used once recycled.
        typedArray.recycle();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // invalidate makes onDraw run again so the ring switches between the stroke and border
        // paints.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isChecked()) {
            // The ring is centred one pixel outside the fill: for width 10 the fill radius is 5
            // and the ring radius 6. Centre coordinates use integer division, so a 41-pixel-wide
            // view centres at 20.
            canvas.drawCircle(getWidth()/2, getHeight()/2, mBrushWidth/2  + 1, mStrokePaint);
        } else {
            canvas.drawCircle(getWidth()/2, getHeight()/2, mBrushWidth/2  + 1, mBorderPaint);
        }
        // The fill is drawn after the ring, so it covers the inner half of the stroke that falls
        // within radius mBrushWidth/2.
        canvas.drawCircle(getWidth()/2, getHeight()/2, mBrushWidth/2 , mCirclePaint); 
    }
}
