/*
 * Shows a draggable crop rectangle over an area whose pixel size is supplied through setParams,
 * and reports the final crop as fractions of that area. setAspect, then setParams, build the
 * starting rectangle: it fills the area when no aspect is set, or is the largest centred rectangle
 * of that ratio otherwise. onTouchEvent classifies each touch on ACTION_DOWN as a move, an edge
 * drag, a corner drag or an ignored touch, and stores the result in boolean flags. ACTION_MOVE
 * then changes the rect fields, freely or keeping the ratio, and clamps them to the area.
 * ACTION_UP clears every flag and calls the listener. onDraw reads the same rect fields to paint
 * the shade, frame, thirds grid, corner brackets and an inscribed oval.
 */
package com.sylelin.xvideo.video.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zentetec.common.utils.DeviceUtils;

public class CropView extends View {
    /**
     * -1 means free cropping. Any other value is width divided by height: initParams computes the
     * width as height * aspect.
     */
    private float aspect = -1;// 宽高比
    private Paint paint;
    private Paint mShadowPaint;
    private int dp3;
    private int dp1;

    /**
     * Crop rectangle edges in view pixels, ranging from 0 to measuredWidth or measuredHeight. They
     * are written by initParams, setRectF and touch moves, and read by onDraw, getCutArr and the
     * listener.
     */
    float rectLeft;
    float rectTop;
    float rectRight;
    float rectBottom;

    /**
     * One sixth of a view dimension. It sets the length of each drawn corner bracket, and twice
     * its value is the smallest side a resize may leave.
     */
    private int cornerLength;

    /**
     * Pointer position from the last applied step. Each handled move resets it, so dx and dy are
     * per-event deltas. The one exception is an aspect corner drag that has not yet chosen an
     * axis.
     */
    float downX;
    float downY;

    /**
     * Which parts of the rectangle the ACTION_DOWN touch grabbed. A corner sets one horizontal
     * flag and one vertical flag, and isMove excludes all four.
     */
    boolean isLeft;
    boolean isTop;
    boolean isRight;
    boolean isBottom;
    boolean isMove;

    /**
     * Set when the touch began outside the rectangle and its mOffset margin, so the whole gesture
     * is ignored until ACTION_UP or ACTION_CANCEL.
     */
    private boolean mInvalied = false;

    /**
     * The single axis an aspect-locked drag resizes along. It is chosen during ACTION_MOVE and
     * kept until the finger lifts.
     */
    boolean isSlideLeft;
    boolean isSlideTop;
    boolean isSlideRight;
    boolean isSlideBottom;

    /**
     * Extra touch margin around the rectangle, so a touch slightly outside an edge can still grab
     * it.
     */
    private int mOffset = DeviceUtils.dip2px(10);

    /**
     * View size in pixels as given to setParams, not the values from measurement. All clamping and
     * normalisation divide by or compare with these.
     */
    private int measuredWidth;
    private int measuredHeight;

    private CropListener mCropListener;

    public CropView(Context context) {
        super(context);
        init();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dp3 = DeviceUtils.dip2px(3);
        dp1 = DeviceUtils.dip2px(1);

        // One stroke paint serves for the frame, grid, brackets and oval. Each draw step sets its
        // own stroke width first.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFD545);
        paint.setStyle(Paint.Style.STROKE);

        // Half-transparent black fill for the area outside the crop.
        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setColor(0x80000000);
        mShadowPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A touch more than mOffset outside any side marks the gesture invalid. It still
                // returns true so the rest of the event stream comes to this view.
                if (downX < rectLeft - mOffset || downX > rectRight + mOffset
                        || downY < rectTop - mOffset || downY > rectBottom + mOffset) {
                    mInvalied = true;
                    return true;
                }
                // The inner box is the centred two thirds of the rectangle. For example, with left
                // 0 and right 900, the centre is 450 and the inner box runs from 150 to 750.
                float centerX = (rectRight - rectLeft) / 2 + rectLeft;
                float centerY = (rectBottom - rectTop) / 2 + rectTop;
                float innerLeft = centerX - (rectRight - rectLeft) / 3 * 2 / 2;
                float innerRight = centerX + (rectRight - rectLeft) / 3 * 2 / 2;
                float innerTop = centerY - (rectBottom - rectTop) / 3 * 2 / 2;
                float innerBottom = centerY + (rectBottom - rectTop) / 3 * 2 / 2;
                // A touch in the inner box drags the whole rectangle.
                if ((downX >= innerLeft && downX <= innerRight)
                        && (downY >= innerTop && downY <= innerBottom)) {
                    // 移动
                    isMove = true;
                    return true;
                }
                // Outside the inner box, the band the touch falls in picks the edges. x below
                // innerLeft with y above innerTop means the top-left corner, and x alone outside
                // means a side edge only.
                if (downX < innerLeft) {
                    isLeft = true;
                } else if (downX > innerRight) {
                    isRight = true;
                }
                if (downY < innerTop) {
                    isTop = true;
                } else if (downY > innerBottom) {
                    isBottom = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mInvalied) {
                    return true;
                }
                float currentX = event.getX();
                float currentY = event.getY();
                float dx = currentX - downX;
                float dy = currentY - downY;
                if (isMove) {
                    rectLeft += dx;
                    rectRight += dx;
                    rectTop += dy;
                    rectBottom += dy;
                    // After a move step, each axis is undone on its own if the shift pushed the
                    // rectangle past the view. The rectangle can still slide along the other axis
                    // at a border.
                    if (rectLeft < 0 || rectRight > measuredWidth) {
                        rectLeft -= dx;
                        rectRight -= dx;
                    }
                    if (rectTop < 0 || rectBottom > measuredHeight) {
                        rectTop -= dy;
                        rectBottom -= dy;
                    }
                    invalidate();
                    downX = currentX;
                    downY = currentY;
                    return true;
                }
                // Free mode: each grabbed edge follows the finger. It is clamped to the view, and
                // to at least cornerLength * 2 from the opposite edge.
                if (aspect == -1) {
                    if (isLeft) {
                        rectLeft += dx;
                        if (rectLeft < 0) {
                            rectLeft = 0;
                        }
                        if (rectLeft > rectRight - cornerLength * 2) {
                            rectLeft = rectRight - cornerLength * 2;
                        }
                    } else if (isRight) {
                        rectRight += dx;
                        if (rectRight > measuredWidth) {
                            rectRight = measuredWidth;
                        }
                        if (rectRight < rectLeft + cornerLength * 2) {
                            rectRight = rectLeft + cornerLength * 2;
                        }
                    }

                    if (isTop) {
                        rectTop += dy;
                        if (rectTop < 0) {
                            rectTop = 0;
                        }
                        if (rectTop > rectBottom - cornerLength * 2) {
                            rectTop = rectBottom - cornerLength * 2;
                        }
                    } else if (isBottom) {
                        rectBottom += dy;
                        if (rectBottom > measuredHeight) {
                            rectBottom = measuredHeight;
                        }
                        if (rectBottom < rectTop + cornerLength * 2) {
                            rectBottom = rectTop + cornerLength * 2;
                        }
                    }
                    invalidate();
                    downX = currentX;
                    downY = currentY;
                    return true;
                }
                // For a corner in aspect mode, no resize happens until the drag clearly favours
                // one axis. The movement must exceed 10 px and be larger than the other axis.
                // Until then downX is not reset, so dx and dy keep growing from the touch-down
                // point.
                if (isLeft && (isTop || isBottom)) {
                    if (!isSlideLeft && !isSlideTop && !isSlideBottom) {
                        float xx = Math.abs(dx);
                        float yy = Math.abs(dy);
                        if (xx > yy && xx > 10) {
                            isSlideLeft = true;
                        } else if (xx < yy && yy > 10) {
                            if (isTop) {
                                isSlideTop = true;
                            } else {
                                isSlideBottom = true;
                            }
                        }
                    }
                } else if (isRight && (isTop || isBottom)) {
                    if (!isSlideRight && !isSlideTop && !isSlideBottom) {
                        float xx = Math.abs(dx);
                        float yy = Math.abs(dy);
                        if (xx > yy && xx > 10) {
                            isSlideRight = true;
                        } else if (xx < yy && yy > 10) {
                            if (isTop) {
                                isSlideTop = true;
                            } else {
                                isSlideBottom = true;
                            }
                        }
                    }
                } else if (isLeft && !isSlideLeft) {
                    isSlideLeft = true;
                } else if (isRight && !isSlideLeft) {
                    isSlideRight = true;
                } else if (isTop && !isSlideTop) {
                    isSlideTop = true;
                } else if (isBottom && !isSlideBottom) {
                    isSlideBottom = true;
                }
                // Left-side resize. Here h holds the horizontal span and w the matching vertical
                // span, h / aspect. Both are kept at least cornerLength * 2.
                if (isSlideLeft) {
                    rectLeft += dx;
                    if (rectLeft < 0) {
                        rectLeft = 0;
                    }
                    float h = (rectRight - rectLeft);
                    if (h < cornerLength * 2) {
                        h = cornerLength * 2;
                        rectLeft = rectRight - h;
                    }
                    float w = h / aspect;
                    if (w < cornerLength * 2) {
                        w = cornerLength * 2;
                        rectLeft = rectRight - w * aspect;
                    }
                    // The vertical extent keeps the grabbed corner's top or bottom fixed. An edge
                    // drag grows or shrinks it evenly about the centre instead.
                    if (isTop) {
                        rectBottom = rectTop + w;
                    } else if (isBottom) {
                        rectTop = rectBottom - w;
                    } else {
                        // Worked example with aspect 1 and a 100..900 by 500..1300 rectangle: a
                        // left drag to 50 gives w 850 and offset -25, so top becomes 475 and
                        // bottom becomes 1325.
                        float width = rectBottom - rectTop;
                        float offset = (width - w) / 2;
                        rectTop = rectTop + offset;
                        rectBottom = rectBottom - offset;
                    }
                    // If the new vertical span leaves the view, it is pinned to the border and cut
                    // to the view height. rectLeft is then recomputed from the clamped height so
                    // the ratio still holds.
                    if (rectTop < 0) {
                        rectTop = 0;
                        rectBottom = w;
                        if (w > measuredHeight) {
                            rectBottom = measuredHeight;
                        }
                        h = rectBottom * aspect;
                        rectLeft = rectRight - h;
                    } else if (rectBottom > measuredHeight) {
                        rectBottom = measuredHeight;
                        rectTop = measuredHeight - w;
                        if (rectTop < 0) {
                            rectTop = 0;
                        }
                        h = (rectBottom - rectTop) * aspect;
                        rectLeft = rectRight - h;
                    }
                    invalidate();
                    downX = currentX;
                    downY = currentY;
                    return true;
                } else if (isSlideRight) {
                    rectRight += dx;
                    if (rectRight > measuredWidth) {
                        rectRight = measuredWidth;
                    }
                    float h = (rectRight - rectLeft);
                    if (h < cornerLength * 2) {
                        h = cornerLength * 2;
                        rectRight = rectLeft + h;
                    }
                    float w = h / aspect;
                    if (w < cornerLength * 2) {
                        w = cornerLength * 2;
                        rectRight = rectLeft + w * aspect;
                    }
                    if (isTop) {
                        rectBottom = rectTop + w;
                    } else if (isBottom) {
                        rectTop = rectBottom - w;
                    } else {
                        float width = rectBottom - rectTop;
                        float offset = (width - w) / 2;
                        rectTop = rectTop + offset;
                        rectBottom = rectBottom - offset;
                    }
                    if (rectTop < 0) {
                        rectTop = 0;
                        rectBottom = w;
                        if (w > measuredHeight) {
                            rectBottom = measuredHeight;
                        }
                        h = rectBottom * aspect;
                        rectRight = rectLeft + h;
                    } else if (rectBottom > measuredHeight) {
                        rectBottom = measuredHeight;
                        rectTop = measuredHeight - w;
                        if (rectTop < 0) {
                            rectTop = 0;
                        }
                        h = (rectBottom - rectTop) * aspect;
                        rectRight = rectLeft + h;
                    }
                    invalidate();
                    downX = currentX;
                    downY = currentY;
                    return true;
                } else if (isSlideTop) {
                    rectTop += dy;
                    if (rectTop < 0) {
                        rectTop = 0;
                    }
                    float w = rectBottom - rectTop;
                    if (w < cornerLength * 2) {
                        w = cornerLength * 2;
                        rectTop = rectBottom - w;
                    }
                    float h = w * aspect;
                    if (h < cornerLength * 2) {
                        h = cornerLength * 2;
                        rectTop = rectBottom - h / aspect;
                    }
                    // A corner keeps its left or right side fixed. An edge drag grows or shrinks
                    // evenly about the horizontal centre.
                    if (isLeft) {
                        rectRight = rectLeft + h;
                    } else if (isRight) {
                        rectLeft = rectRight - h;
                    } else {
                        float width = rectRight - rectLeft;
                        float offset = (width - h) / 2;
                        rectLeft = rectLeft + offset;
                        rectRight = rectRight - offset;
                    }
                    // If the new horizontal span leaves the view, it is pinned and capped at
                    // measuredWidth. The vertical span is rebuilt from it, keeping rectBottom
                    // fixed.
                    if (rectLeft < 0) {
                        rectLeft = 0;
                        rectRight = h;
                        if (h > measuredWidth) {
                            rectRight = measuredWidth;
                        }
                        w = rectRight / aspect;
                        rectTop = rectBottom - w;
                    } else if (rectRight > measuredWidth) {
                        rectRight = measuredWidth;
                        rectLeft = measuredWidth - h;
                        if (rectLeft < 0) {
                            rectLeft = 0;
                            h = measuredWidth;
                        }
                        w = h / aspect;
                        rectTop = rectBottom - w;
                    }
                    invalidate();
                    downX = currentX;
                    downY = currentY;
                    return true;
                } else if (isSlideBottom) {
                    rectBottom += dy;
                    if (rectBottom > measuredHeight) {
                        rectBottom = measuredHeight;
                    }
                    float w = rectBottom - rectTop;
                    if (w < cornerLength * 2) {
                        w = cornerLength * 2;
                        rectBottom = rectTop + w;
                    }
                    float h = w * aspect;
                    if (h < cornerLength * 2) {
                        h = cornerLength * 2;
                        rectBottom = rectTop + h / aspect;
                    }
                    if (isLeft) {
                        rectRight = rectLeft + h;
                    } else if (isRight) {
                        rectLeft = rectRight - h;
                    } else {
                        float width = rectRight - rectLeft;
                        float offset = (width - h) / 2;
                        rectLeft = rectLeft + offset;
                        rectRight = rectRight - offset;
                    }
                    if (rectLeft < 0) {
                        rectLeft = 0;
                        rectRight = h;
                        if (h > measuredWidth) {
                            rectRight = measuredWidth;
                        }
                        w = rectRight / aspect;
                        rectBottom = rectTop + w;
                    } else if (rectRight > measuredWidth) {
                        rectRight = measuredWidth;
                        rectLeft = measuredWidth - h;
                        if (rectLeft < 0) {
                            rectLeft = 0;
                            h = measuredWidth;
                        }
                        w = h / aspect;
                        rectBottom = rectTop + w;
                    }
                    invalidate();
                    downX = currentX;
                    downY = currentY;
                    return true;
                }
                // Reached only while an aspect corner drag has not yet passed the 10 px threshold.
                // Nothing changes yet.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears every gesture flag so the next ACTION_DOWN starts fresh.
                mInvalied = false;
                isLeft = false;
                isRight = false;
                isTop = false;
                isBottom = false;
                isMove = false;

                isSlideLeft = false;
                isSlideRight = false;
                isSlideTop = false;
                isSlideBottom = false;
                if (mCropListener != null) {
                    // Edges become fractions of the set size. For example, left 108 in a 1080 wide
                    // area gives 0.1.
                    float left = rectLeft / measuredWidth;
                    float right = rectRight / measuredWidth;
                    float top = rectTop / measuredHeight;
                    float bottom = rectBottom / measuredHeight;
                    // Corners go in the order bottom-left, bottom-right, top-left, top-right as
                    // (x, y) pairs. View y grows downward, so the bottom values are the larger
                    // fractions.
                    mCropListener.onCropResult(left, bottom, right, bottom, left, top, right, top);
                }
                break;
        }
        return true;
    }

    /**
     * Returns the current edges in pixels as left, top, right, bottom, unlike the fractions sent
     * to the listener.
     */
    public float[] getCutArr() {
        return new float[]{rectLeft, rectTop, rectRight, rectBottom};
    }

    public int getRectWidth() {
        return measuredWidth;
    }

    public int getRectHeight() {
        return measuredHeight;
    }

    /**
     * Only stored here. It takes effect when setParams next runs initParams, or on the next touch.
     */
    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    /**
     * Builds the starting rectangle from aspect and the set size.
     */
    private void initParams() {
        if (aspect == -1) {
            cornerLength = measuredWidth / 6;
            rectLeft = 0;
            rectTop = 0;
            rectRight = measuredWidth;
            rectBottom = measuredHeight;
        } else {
            // f is the area's own width-to-height ratio. A wider target ratio fills the width and
            // centres vertically; otherwise it fills the height. Example: 1080x1920 with aspect 1
            // gives a 1080 square from top 420 to bottom 1500, and cornerLength 320 because aspect
            // is not above 1.
            float f = measuredWidth * 1f / measuredHeight;
            if (aspect > 1) {
                cornerLength = measuredWidth / 6;
            } else {
                cornerLength = measuredHeight / 6;
            }
            if (aspect > f) {
                rectLeft = 0;
                rectRight = measuredWidth;
                float rh = rectRight / aspect;
                rectTop = (measuredHeight - rh) / 2;
                rectBottom = rectTop + rh;
            } else {
                rectTop = 0;
                rectBottom = measuredHeight;
                float rw = rectBottom * aspect;
                rectLeft = (measuredWidth - rw) / 2;
                rectRight = rectLeft + rw;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order matters: shade first, then the frame, then the grid and brackets on top.
        paint.setStrokeWidth(dp1);
        drawShadow(canvas, rectLeft, rectTop, rectRight, rectBottom);
        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);
        drawLine(canvas, rectLeft, rectTop, rectRight, rectBottom);
    }

    /**
     * The top and bottom bands span only from left to right, while the side bands run the full
     * height. The four never overlap, so the shade stays even.
     */
    private void drawShadow(Canvas canvas, float left, float top, float right, float bottom) {
        canvas.drawRect(left, 0, right, top, mShadowPaint);
        canvas.drawRect(left, bottom, right, measuredHeight, mShadowPaint);
        canvas.drawRect(0, 0, left, measuredHeight, mShadowPaint);
        canvas.drawRect(right, 0, measuredWidth, measuredHeight, mShadowPaint);
    }

    /**
     * Thin lines split the rectangle into thirds each way.
     */
    private void drawLine(Canvas canvas, float left, float top, float right, float bottom) {
        paint.setStrokeWidth(2);
        float width = right - left;
        float height = bottom - top;
        canvas.drawLine(left + width / 3, top, left + width / 3, bottom, paint);
        canvas.drawLine(left + width / 3 * 2, top, left + width / 3 * 2, bottom, paint);
        canvas.drawLine(left, top + height / 3, right, top + height / 3, paint);
        canvas.drawLine(left, top + height / 3 * 2, right, top + height / 3 * 2, paint);

        paint.setStrokeWidth(dp3);
        // Horizontal bracket arms reach dp3 / 2 past the corner, using integer division, to cover
        // the end of the thick vertical arm.
        canvas.drawLine(left - dp3 / 2, top, left + cornerLength, top, paint);
        canvas.drawLine(left, top, left, top + cornerLength, paint);
        canvas.drawLine(right + dp3 / 2, top, right - cornerLength, top, paint);
        canvas.drawLine(right, top, right, top + cornerLength, paint);
        canvas.drawLine(left, bottom, left, bottom - cornerLength, paint);
        canvas.drawLine(left - dp3 / 2, bottom, left + cornerLength, bottom, paint);
        canvas.drawLine(right + dp3 / 2, bottom, right - cornerLength, bottom, paint);
        canvas.drawLine(right, bottom, right, bottom - cornerLength, paint);

        paint.setStrokeWidth(2);
        // The oval is inscribed in the crop rectangle.
        RectF rect = new RectF(left, top, right, bottom);
        canvas.drawOval(rect, paint);
    }

    /**
     * Must be called before touches or setRectF are useful, since every bound and ratio uses these
     * sizes. It also resets the rectangle through initParams.
     */
    public void setParams(int w, int h) {
        measuredWidth = w;
        measuredHeight = h;
        initParams();
        invalidate();
    }

    /**
     * Takes edges as fractions of the set size, the same form the listener reports, and scales
     * them back to pixels. It does not clamp them or apply the aspect.
     */
    public void setRectF(RectF rectF) {
        RectF rectF1 = new RectF();
        rectF1.left = rectF.left;
        rectF1.right = rectF.right;
        rectF1.top = rectF.top;
        rectF1.bottom = rectF.bottom;
        this.rectLeft = rectF1.left * (float) measuredWidth;
        this.rectRight = rectF1.right * (float) measuredWidth;
        this.rectTop = rectF1.top * (float) measuredHeight;
        this.rectBottom = rectF1.bottom * (float) measuredHeight;
        invalidate();
    }

    public void setCropListener(CropListener cropListener) {
        this.mCropListener = cropListener;
    }

    /**
     * Receives the crop corners as fractions of the set width and height when a touch ends.
     */
    public interface CropListener {
        void onCropResult(float bottomLeftX, float bottomLeftY,
                          float bottomRightX, float bottomRightY,
                          float topLeftX, float topLeftY,
                          float topRightX, float topRightY);
    }
}
