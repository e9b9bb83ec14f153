/*
 * A radio button drawn as a circle sized by the brush width. Unchecked, it shows a disc in the
 * circle colour. Checked, it shows a dark translucent disc with a coloured ring around it instead.
 * The width and paints come from the same styleable as BrushWidthRadioButton and are set once at
 * construction. setChecked triggers the redraw that switches between the two looks.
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

public class BrushWidthRadioButtonOld extends AppCompatRadioButton {
    private float mBrushWidth = 10;
    private static Paint sMaskPaintChecked;

    private Paint mCirclePaint;
    private Paint mStrokePaint;
    private Paint mBorderPaint;

    static {
        // The static initializer runs once per class load, so this check always passes and every
        // instance shares this one paint.
        if (sMaskPaintChecked == null) {
            sMaskPaintChecked = new Paint();
            sMaskPaintChecked.setColor(0xFF000000); // 0 透明 255 不透明
            sMaskPaintChecked.setStyle(Paint.Style.FILL);
            sMaskPaintChecked.setAntiAlias(true);
            // setAlpha, called after setColor, replaces the colour's full alpha with 0xB4 (180 of
            // 255), which makes the checked disc dark but see-through.
            sMaskPaintChecked.setAlpha(0xB4); //增加透明度
        }
    }

    public BrushWidthRadioButtonOld(Context context) {
        super(context);
        initializeWithAttrs(context, null);
    }

    public BrushWidthRadioButtonOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeWithAttrs(context, attrs);
    }

    public BrushWidthRadioButtonOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeWithAttrs(context, attrs);
    }

    public float getBrushWidth() {
        return mBrushWidth;
    }

    public void setBrushWidth(float width) {
        mBrushWidth = width;
    }

    private void initializeWithAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrushWidthRadioButton);
        // Index 0 is the brush width in pixels, with a default of 10 pixels.
        mBrushWidth = typedArray.getDimension(0, 10);
        float strokePaintWidth = typedArray.getDimension(3, ColorRadioButton.STROKE_PAINT_WIDTH);
        int circePaintColor = typedArray.getColor(1, 0xFFFF5722);
        // The checked ring colour defaults to a fixed literal rather than a resource.
        int strokePaintColor = typedArray.getColor(2, 0xFFFF385C);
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
        mBorderPaint.setColor(ComponentContext.getContext().getResources().getColor(R.color.accent_color));
        mBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        mBorderPaint.setStrokeWidth(strokePaintWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        // The TypedArray must be recycled after the last read, because it cannot be used
        // afterwards.
        typedArray.recycle();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // invalidate makes onDraw pick the drawing branch that matches the new state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isChecked()) {
            // When checked, the coloured fill is not drawn at all; the translucent disc takes its
            // place.
            canvas.drawCircle(getWidth()/2, getHeight()/2, mBrushWidth/2 , sMaskPaintChecked);
            // A stroke is centred on its radius, so a ring of width s at radius r + s/2 spans r to
            // r + s. When the stroke keeps its default width, it sits just outside the disc with
            // no overlap.
            canvas.drawCircle(getWidth()/2, getHeight()/2, mBrushWidth/2 + ColorRadioButton.STROKE_PAINT_WIDTH/2, mStrokePaint);
        } else {
            canvas.drawCircle(getWidth()/2, getHeight()/2, mBrushWidth/2 , mCirclePaint); 
        }
    }
}
