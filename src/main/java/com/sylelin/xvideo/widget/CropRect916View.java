/*
 * Lets the user move and resize a 9:16 crop rectangle drawn over a dimmed view. onSizeChanged must
 * run first, because it builds the paints, the mask bitmap and the largest centered 9:16 rectangle
 * that fits, and onDraw and onTouchEvent both use those objects. On ACTION_DOWN, onTouchEvent
 * decides whether the gesture grabs the bottom-right handle or the rectangle's interior. Later
 * moves either shift the rectangle at a fixed size or resize it with its top-left corner fixed and
 * the ratio kept. Each accepted change updates the shared oval in place and asks for a redraw, and
 * callers read that same object through getCurrentRect.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;

import com.blankj.utilcode.util.SizeUtils;
import com.sylelin.xvideo.utils.NumerationUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 9:16 crop rect (width : height)
 */
public class CropRect916View extends View implements ResizeCropRect {

    /**
     * Type for the results of canMove, which onTouchEvent branches on.
     */
    @IntDef({MOVE_H, MOVE_V, MOVE_VH, MOVE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    @interface MoveDirection {
    }

    /* Touch near point */
    @IntDef({NONE_POINT, RIGHT_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    @interface TouchNear {
    }

    public static final int MOVE_ERROR = -1024;
    public static final int MOVE_H = 90;
    public static final int MOVE_V = 91;
    public static final int MOVE_VH = 92;

    /**
     * checkNear returns RIGHT_BOTTOM when the touch is within NEAR of the bottom-right corner, and
     * NONE_POINT otherwise.
     */
    public static final int NONE_POINT = 0;
    public static final int RIGHT_BOTTOM = 3;

    /**
     * Chosen once on ACTION_DOWN and kept for the whole gesture, so a drag that starts on the
     * handle stays a resize even after the finger leaves the corner.
     */
    int currentNEAR = NONE_POINT;
    /**
     * Grab radius in pixels for the bottom-right handle: a tenth of the view's shorter side, for
     * example 108 px on a 1080x1920 view.
     */
    private float NEAR = 0F;

    /**
     * View size recorded in onSizeChanged; it is the clamp limit for every edge and for touch
     * points during resize.
     */
    private int mWidth, mHeight;

    /* View Draw */
    private RectF oval;
    /**
     * Uses the CLEAR mode, so drawing the rectangle with this paint cuts a fully transparent hole
     * whatever its color.
     */
    private Paint paint;
    private Paint cornerPaint;
    private Paint gridPaint;
    /**
     * Offscreen mask the size of the view, reallocated on each size change and repainted on every
     * frame.
     */
    private Bitmap bgBitmap;
    private Canvas bgCanvas;
    /**
     * Length of each corner arm; doubled, it is also the smallest width and height a resize may
     * leave. It is a fifteenth of the shorter side, so 72 px on a 1080-wide view, which means
     * width must stay above 144.
     */
    private int cornerRadius;

    /**
     * While moving, downX/downY are reset at each step to the previous point; while resizing they
     * keep the ACTION_DOWN point. currentX/currentY hold the latest event coordinates, which
     * checkNear and canMove read.
     */
    private float downX, downY, currentX, currentY;

    /**
     * Stroke width of the corner arms; half of it extends each arm past the corner so the two arms
     * meet without a notch.
     */
    private int cornerWidth;

    public CropRect916View(Context context) {
        this(context, null);
    }

    public CropRect916View(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CropRect916View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CropRect916View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        // Handle radius and corner arm length both derive from the shorter side, so they scale
        // with the view.
        int dimen = Math.min(w, h);
        NEAR = dimen / 10F;
        cornerRadius = dimen / 15;
        cornerWidth = SizeUtils.dp2px(5);
        bgBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bgCanvas = new Canvas(bgBitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(Color.TRANSPARENT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(0xffffffff);
        cornerPaint.setStrokeWidth(cornerWidth);
        cornerPaint.setStyle(Paint.Style.FILL);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xffffffff);
        gridPaint.setStrokeWidth(3);
        gridPaint.setStyle(Paint.Style.FILL);

        oval = new RectF();

        int mMinWidth = Math.min(mWidth, mHeight);
        // ms is the 9:16 width for a height of mMinWidth, truncated to an int, so right can land
        // up to a pixel short of the exact width.
        int ms = mMinWidth * 9 / 16;

        // H是短边
        if (mMinWidth == mHeight) {
            // Height is the shorter side (or equal): the rectangle gets the full height and is
            // centered horizontally. For 1080x600, ms = 337 and left = (1080 - 337.5) / 2 =
            // 371.25, so right is 708.25, top 0 and bottom 600.
            oval.set(
                    (mWidth - mHeight * 9 / 16F) / 2,  //left
                    (mHeight - mMinWidth) / 2F,   //top
                    (mWidth - mHeight * 9 / 16F) / 2 + ms, //right
                    mMinWidth + (mHeight - mMinWidth) / 2F //bottom
            );
        } else {
            // Portrait view: if it is taller relative to its width than 16:9, the width limits the
            // rectangle; otherwise the height does.
            if (NumerationUtil.divide(mHeight, mWidth, 2) > NumerationUtil.divide(16, 9, 2)) {
                // 宽度做边长, 中心在 H/2
                int ms2 = mWidth * 16 / 9;
                // For example, on 1080x2340, ms2 = 1920, so the rectangle spans the full width
                // from y 210 to 2130.
                oval.set(
                        0,  //left
                        (mHeight - ms2) / 2F,  //top
                        mWidth, //right
                        ms2 + (mHeight - ms2) / 2F //bottom
                );
            } else {
                // 高度做边长, 中心在 W/2
                int ms2 = mHeight * 9 / 16;
                // For example, on 1080x1500, ms2 = 843, so the rectangle spans the full height
                // from x 118.5 to 961.5.
                oval.set(
                        (mWidth - ms2) / 2F,  //left
                        0,  //top
                        (mWidth - ms2) / 2F + ms2, //right
                        mHeight //bottom
                );
            }
        }
    }

    /**
     * Returns the size captured in onSizeChanged, which is 0 before the first layout.
     */
    @Override
    public float getMWidth() {
        return mWidth;
    }

    @Override
    public float getMHeight() {
        return mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The mask is erased and redrawn every frame so the hole left at the rectangle's previous
        // position does not stay.
        bgBitmap.eraseColor(Color.TRANSPARENT);

        // Covers everything with 50% black, then the CLEAR paint cuts the crop rectangle out of
        // that dim layer.
        bgCanvas.drawColor(Color.parseColor("#80000000"));
        bgCanvas.drawRect(oval, paint);

        // The mask is composited in its own layer, so the CLEAR draw here clears only layer pixels
        // and not whatever lies beneath this view.
        int layer = canvas.saveLayer(null, null);
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        canvas.drawRect(oval, paint);
        canvas.restoreToCount(layer);

        // 画出裁剪框的矩形边界
        gridPaint.setStrokeWidth(3);
        canvas.drawLine(oval.left, oval.top, oval.right, oval.top, gridPaint);
        canvas.drawLine(oval.left, oval.top, oval.left, oval.bottom, gridPaint);
        canvas.drawLine(oval.right, oval.top, oval.right, oval.bottom, gridPaint);
        canvas.drawLine(oval.left, oval.bottom, oval.right, oval.bottom, gridPaint);
        // 画出裁剪框内的九宫格
        gridPaint.setStrokeWidth(1);
        // Third positions are truncated to whole pixels, so grid lines can sit up to a pixel left
        // of or above the exact third.
        int oneThirdCropWidth = (int) (oval.left + oval.width() * 1F / 3);
        int twoThirdsCropWidth = (int) (oval.left + oval.width() * 2F / 3);
        int oneThirdCropHeight = (int) (oval.top + oval.height() * 1F / 3);
        int twoThirdsCropHeight = (int) (oval.top + oval.height() * 2F / 3);
        canvas.drawLine(oneThirdCropWidth, oval.top, oneThirdCropWidth, oval.bottom, gridPaint);
        canvas.drawLine(twoThirdsCropWidth, oval.top, twoThirdsCropWidth, oval.bottom, gridPaint);
        canvas.drawLine(oval.left, oneThirdCropHeight, oval.right, oneThirdCropHeight, gridPaint);
        canvas.drawLine(oval.left, twoThirdsCropHeight, oval.right, twoThirdsCropHeight, gridPaint);

        // 画出四个角
        cornerPaint.setColor(Color.WHITE);
        // Each horizontal arm starts half a stroke outside the corner, so it covers the end of the
        // vertical arm's thick line.
        int width = cornerWidth / 2;
        canvas.drawLine(oval.left - width, oval.top, oval.left + cornerRadius,
                oval.top, cornerPaint);
        canvas.drawLine(oval.left, oval.top - width, oval.left, oval.top
                + cornerRadius, cornerPaint);
        canvas.drawLine(oval.left - width, oval.bottom, oval.left + cornerRadius,
                oval.bottom, cornerPaint);
        canvas.drawLine(oval.left, oval.bottom + width, oval.left, oval.bottom
                - cornerRadius, cornerPaint);
        canvas.drawLine(oval.right + width, oval.top, oval.right - cornerRadius,
                oval.top, cornerPaint);
        canvas.drawLine(oval.right, oval.top - width, oval.right, oval.top
                + cornerRadius, cornerPaint);

        // The bottom-right arms are yellow, marking the only corner that checkNear treats as a
        // resize handle.
        cornerPaint.setColor(Color.parseColor("#ffe700"));
        canvas.drawLine(oval.right + width, oval.bottom, oval.right
                - cornerRadius, oval.bottom, cornerPaint);
        canvas.drawLine(oval.right, oval.bottom + width, oval.right, oval.bottom
                - cornerRadius, cornerPaint);

    }

    /**
     * 返回当前 9:16 矩形
     */
    @Override
    public RectF getCurrentRect() {
        // Returns the live rectangle rather than a copy, so later gestures change what callers
        // hold; it is null before onSizeChanged.
        return oval;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentX = event.getX();
        currentY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                currentNEAR = checkNear();
                if (currentNEAR == NONE_POINT) {
                    @MoveDirection int moveDirection = canMove();
                    // Touch is neither on the handle nor inside the rectangle (or the rectangle is
                    // out of bounds). Returning false declines the gesture, so later MOVE and UP
                    // events are not delivered to this view.
                    if (moveDirection == MOVE_ERROR) return false;
                }
                // fall through: handle the down position like a move
            case MotionEvent.ACTION_MOVE:
                // Move mode: canMove is checked again at each step, and a step whose point lies
                // outside the rectangle returns false and leaves it unchanged.
                if (currentNEAR == NONE_POINT) {
                    @MoveDirection int moveDirection = canMove();
                    float moveX = (currentX - downX);
                    float moveY = (currentY - downY);
                    // Each edge is clamped to the view separately; a clamped edge changes the
                    // width or height, which the branches below detect.
                    float left = roundLength(oval.left + moveX, mWidth);
                    float right = roundLength(oval.right + moveX, mWidth);
                    float top = roundLength(oval.top + moveY, mHeight);
                    float bottom = roundLength(oval.bottom + moveY, mHeight);
                    switch (moveDirection) {
                        case MOVE_ERROR:
                            return false;
                        case MOVE_H:
                            if (!distortionInMove(oval, left, oval.top, right, oval.bottom)) {
                                oval.set(left, oval.top, right, oval.bottom);
                            }
                            downX = currentX;
                            downY = currentY;
                            break;
                        case MOVE_V:
                            if (!distortionInMove(oval, oval.left, top, oval.right, bottom)) {
                                oval.set(oval.left, top, oval.right, bottom);
                            }
                            downX = currentX;
                            downY = currentY;
                            break;
                        case MOVE_VH:
                            //消除误差
                            if (Math.abs((right - left) - oval.width()) > 0.001) {
                                left = oval.left;
                                right = oval.right;
                            }
                            if (Math.abs((bottom - top) - oval.height()) > 0.001) {
                                top = oval.top;
                                bottom = oval.bottom;
                            }
                            oval.set(left, top, right, bottom);
                            // Resetting the reference point makes each step's delta relative to
                            // the previous event rather than to ACTION_DOWN.
                            downX = currentX;
                            downY = currentY;
                            break;
                        default:
                            break;
                    }

                } else {
                    currentX = roundLength(currentX, mWidth);
                    currentY = roundLength(currentY, mHeight);
                    // The axis follows the larger total travel since ACTION_DOWN, because
                    // downX/downY are not updated in this branch; the other edge then comes from
                    // the 9:16 ratio.
                    int dragDirection = dragDirection(downX, downY, currentX, currentY);
                    float left = oval.left, top = oval.top,
                            right, bottom;
                    // keep the 9:16 ratio, anchored at the top-left corner
                    if (dragDirection == DRAG_DIRECTION_X) {
                        right = currentX;
                        // For example, left 100, top 50 and a finger at x 370 give right 370 and
                        // bottom 50 + 270 * 16 / 9 = 530.
                        bottom = top + (right - left) * 16F / 9;
                    } else {
                        bottom = currentY;
                        right = left + (bottom - top) * 9F / 16;
                    }
                    // around check
                    if (bottom >= mHeight || right >= mWidth || right - cornerRadius * 2 <= oval.left || bottom - cornerRadius * 2 <= oval.top) {
                        // A size that reaches the view's right or bottom edge, or leaves width or
                        // height at or below twice cornerRadius, is ignored: the event is consumed
                        // but the rectangle stays unchanged.
                        return true;
                    }
                    oval.set(left, top, right, bottom);
                }
                break;
            case MotionEvent.ACTION_UP:
            default:
                // ACTION_UP and other actions consume the event without a redraw.
                return true;
        }
        // Reached only after a move step; redraws with the updated rectangle.
        postInvalidate();
        return true;
    }

    /**
     * True when the candidate width or height differs from rectF's by more than 0.001, which means
     * clamping changed the size; callers then skip the update.
     */
    private boolean distortionInMove(RectF rectF, float left, float top, float right, float bottom) {
        double deltaW = 0.001;
        double deltaH = 0.001;
        return Math.abs((right - left) - (rectF.right - rectF.left)) > deltaW
                || Math.abs((bottom - top) - (rectF.bottom - rectF.top)) > deltaH;
    }

    /**
     * Results of dragDirection, compared by equality in the resize branch.
     */
    private final int DRAG_DIRECTION_X = 20001;
    private final int DRAG_DIRECTION_Y = 20002;

    @TouchNear
    private int checkNear() {
        if (near(currentX, currentY, oval.right, oval.bottom)) {
            return RIGHT_BOTTOM;
        }
        return NONE_POINT;
    }

    @MoveDirection
    int canMove() {
        // A rectangle already outside the view cannot be moved at all; otherwise only a touch
        // inside it allows movement on both axes.
        if (touchEdge()) return MOVE_ERROR;
        if (oval.contains(currentX, currentY))
            return MOVE_VH;
        return MOVE_ERROR;
    }

    int dragDirection(float downX, float downY, float currentX, float currentY) {
        float moveX = Math.abs(currentX - downX);
        float moveY = Math.abs(currentY - downY);
        // Ties, including zero travel, go to the Y axis, so the ACTION_DOWN fall-through sets the
        // height from the touch's y and derives the width from it.
        return (moveX > moveY) ? DRAG_DIRECTION_X : DRAG_DIRECTION_Y;
    }

    boolean touchEdge() {
        // True if any edge lies outside 0..mWidth or 0..mHeight.
        return oval.left < 0
                || oval.right > mWidth
                || oval.top < 0
                || oval.bottom > mHeight;
    }

    /**
     * D2 = (X1-X2)2 + (Y1-Y2)2
     */
    boolean near(PointF down, PointF current) {
        // Compares the Euclidean distance between the points with NEAR; offsets of 60 and 80 give
        // 100, which counts as near when NEAR is 108.
        float x1 = down.x;
        float y1 = down.y;
        float x2 = current.x;
        float y2 = current.y;
        float xLength = Math.abs(x1 - x2);
        float yLength = Math.abs(y1 - y2);
        double distance = Math.pow(xLength * xLength + yLength * yLength, 0.5);
        return distance <= NEAR;
    }

    /**
     * D2 = (X1-X2)2 + (Y1-Y2)2
     */
    boolean near(float x1, float y1, float x2, float y2) {
        // Same distance test on raw coordinates; checkNear uses this form.
        float xLength = Math.abs(x1 - x2);
        float yLength = Math.abs(y1 - y2);
        double distance = Math.pow(xLength * xLength + yLength * yLength, 0.5);
        return distance <= NEAR;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public View getRectView() {
        return this;
    }

    /**
     * Clamps the value into [0, max]; used both for rectangle edges and for touch points during
     * resize.
     */
    private float roundLength(float length, float max) {
        if (length < 0) {
            return 0;
        } else if (length > max) {
            return max;
        }
        return length;
    }
}
