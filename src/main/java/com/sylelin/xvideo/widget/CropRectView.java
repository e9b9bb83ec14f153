/*
 * On ACTION_DOWN the view decides whether the finger lies within near of the right-bottom corner.
 * The MOVE events that follow either drag that corner or shift the whole rect by the finger's step
 * since the last event. onSizeChanged recomputes the sizes and also resets the rect, so a crop
 * made before a size change is lost. Other code reads the live rect through getCurrentRect.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

/**
 * Free-ratio crop rect of VideoResizeActivity, the sibling of CropRect11View and CropRect916View
 * without a ratio lock: dragging inside moves the rect, dragging near its right-bottom corner
 * resizes it in both directions independently. The rect stays inside the view.
 */
public class CropRectView extends View implements ResizeCropRect {

    private int mWidth, mHeight;
    /**
     * This is the radius of the corner hit area, a tenth of the shorter side: 72 px on a 720×1280
     * view.
     */
    private float near;
    /**
     * This is the smallest side a resize allows, two fifteenths of the shorter side: 96 px when
     * the view is 720 wide.
     */
    private float minSide;
    private final RectF rect = new RectF();
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean resizing;
    /**
     * These hold the finger position of the previous event; moves use the step from it, not from
     * the down point.
     */
    private float lastX, lastY;

    public CropRectView(Context context) {
        super(context);
        shadePaint.setColor(Color.parseColor("#80000000"));
        linePaint.setColor(Color.WHITE);
        cornerPaint.setColor(Color.parseColor("#ffe700"));
        cornerPaint.setStrokeWidth(SizeUtils.dp2px(5));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        near = Math.min(w, h) / 10.0f;
        minSide = Math.min(w, h) / 15f * 2;
        // Starts on the middle two thirds of the view.
        rect.set(w / 6f, h / 6f, w * 5 / 6f, h * 5 / 6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path shade = new Path();
        // EVEN_ODD turns the inner rect into a hole, so only the area outside the crop is shaded.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, mWidth, mHeight, Path.Direction.CW);
        shade.addRect(rect, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);

        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, linePaint);
        linePaint.setStrokeWidth(1);
        // Values 1 and 2 give the lines at one third and two thirds of each side.
        for (int i = 1; i < 3; i++) {
            float x = rect.left + rect.width() * i / 3;
            float y = rect.top + rect.height() * i / 3;
            canvas.drawLine(x, rect.top, x, rect.bottom, linePaint);
            canvas.drawLine(rect.left, y, rect.right, y, linePaint);
        }
        // The corner handle's arms are half of minSide, 48 px at 720 wide.
        float arm = minSide / 2;
        canvas.drawLine(rect.right - arm, rect.bottom, rect.right, rect.bottom, cornerPaint);
        canvas.drawLine(rect.right, rect.bottom - arm, rect.right, rect.bottom, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resizing = Math.hypot(x - rect.right, y - rect.bottom) <= near;
                // A touch outside the rect and away from the handle is not ours.
                if (!resizing && !rect.contains(x, y)) {
                    // Returning false on DOWN means no later events of this gesture are delivered
                    // to the view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    // The right edge follows the finger but stays inside the view and at least
                    // minSide from the left edge. With left 120, minSide 96 and the finger at 150,
                    // right becomes 216.
                    rect.right = Math.max(rect.left + minSide, Math.min(x, mWidth));
                    rect.bottom = Math.max(rect.top + minSide, Math.min(y, mHeight));
                } else {
                    // The step is clamped so the rect stops at the view edges without changing
                    // size. With left at 10 and a step of −30, dx becomes −10.
                    float dx = Math.max(-rect.left, Math.min(x - lastX, mWidth - rect.right));
                    float dy = Math.max(-rect.top, Math.min(y - lastY, mHeight - rect.bottom));
                    rect.offset(dx, dy);
                }
                invalidate();
                break;
            default:
                // UP and CANCEL return here without updating lastX and lastY; the next DOWN sets
                // both again, so stale values never feed a move.
                return true;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    public RectF getCurrentRect() {
        // This returns the live rect, not a copy, so the caller sees later drags and any change it
        // makes alters the crop itself.
        return rect;
    }

    @Override
    public float getMWidth() {
        return mWidth;
    }

    @Override
    public float getMHeight() {
        return mHeight;
    }

    @Override
    public View getRectView() {
        return this;
    }
}
