/*
 * Draws a rectangle over its own area that can be moved and resized: a filled rectangle with white
 * edges, a white circle at each corner and a black cross on the top-right corner. onSizeChanged
 * creates the paints and the starting rectangle, which is one third of the view in each direction,
 * centred on the constructor's point and shifted to lie inside the view. A touch that starts near
 * a corner drags that corner, a touch inside the rectangle moves it whole, and a tap on the
 * top-right corner calls OnCloseListener.onClose. getCurrentRect exposes the rectangle in view
 * pixels.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.LogUtil;
import com.sylelin.xvideo.utils.ScreenUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MarkRectView extends View {

    private int mHeight;
    private int mWidth;
    private Paint paint;
    private Paint cornerPaint;
    private int cornerRadius;
    private Paint closePaint;
    private RectF oval;

    public MarkRectView(Context context) {
        super(context);
    }

    public MarkRectView(Context context, float x, float y) {
        // This centre places the first rectangle in onSizeChanged. The other constructors leave it
        // at (0, 0), which puts the rectangle in the top-left corner.
        super(context);
        this.centerX = x;
        this.centerY = y;
    }

    public MarkRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarkRectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The corner grabbed at ACTION_DOWN, as one of the TouchNear values. 0 (NONE_POINT) means the
     * whole rectangle is being moved.
     */
    int currentNEAR = 0;
    /**
     * The touch radius around a corner, in pixels.
     */
    private float NEAR = 0;
    private float centerX = 0, centerY = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // For example, a 1080 x 600 view gives NEAR = 60. A screen 1080 wide gives a cornerRadius
        // of 27.
        NEAR = Math.min(mWidth, mHeight) / 10.0f;
        cornerRadius = ScreenUtil.getScreenWidth(getContext()) / 40;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getContext().getResources().getColor(R.color.colorMarkRect));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(6);
        cornerPaint.setStyle(Paint.Style.FILL);


        closePaint = new Paint();
        closePaint.setAntiAlias(true);
        closePaint.setColor(Color.BLACK);
        closePaint.setStrokeWidth(4);

        oval = new RectF();

        // Worked example for a 900 x 600 view with centre (800, 100): the size is 300 x 200, and
        // right = 950 is above 900, so it becomes 900. bottom = 200 and 200 - 200 <= 0, so bottom
        // = 200. The result is (600, 0, 900, 200).
        float width = mWidth / 3.0f;
        float height = mHeight / 3.0f;
        float right = centerX + width / 2.0f;
        float bottom = centerY + height / 2.0f;

        // Clamping only shifts the rectangle. In every branch its size stays one third of the view
        // in each direction.
        if (right > mWidth) {
            right = mWidth;
        } else if (right - width <= 0) {
            right = width;
        }
        if (bottom >= mHeight) {
            bottom = mHeight;
        } else if (bottom - height <= 0) {
            bottom = height;
        }
        oval.set(right - width, bottom - height, right, bottom);
        LogUtil.i("video mark width=" + mWidth + ",height=" + mHeight);
    }

    public float getMWidth() {
        // Returns the size stored in onSizeChanged, which is 0 before the first layout.
        return mWidth;
    }

    public float getMHeight() {
        return mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill is drawn first so that the edge lines, corner circles and cross are painted
        // over it.
        canvas.drawRect(oval, paint);

        //四条边
        canvas.drawLine(oval.left, oval.top, oval.right, oval.top, cornerPaint);
        canvas.drawLine(oval.left, oval.top, oval.left, oval.bottom, cornerPaint);
        canvas.drawLine(oval.right, oval.top, oval.right, oval.bottom, cornerPaint);
        canvas.drawLine(oval.left, oval.bottom, oval.right, oval.bottom, cornerPaint);

        //四个边角的圆圈

        canvas.drawCircle(oval.left, oval.top, cornerRadius, cornerPaint);
        canvas.drawCircle(oval.right, oval.top, cornerRadius, cornerPaint);
        canvas.drawCircle(oval.left, oval.bottom, cornerRadius, cornerPaint);
        canvas.drawCircle(oval.right, oval.bottom, cornerRadius, cornerPaint);
        //关闭图标
        canvas.drawLine(oval.right - cornerRadius / 2.0f, oval.top - cornerRadius / 2.0f, oval.right + cornerRadius / 2.0f, oval.top + cornerRadius / 2.0f, closePaint);
        canvas.drawLine(oval.right - cornerRadius / 2.0f, oval.top + cornerRadius / 2.0f, oval.right + cornerRadius / 2.0f, oval.top - cornerRadius / 2.0f, closePaint);

    }


    public RectF getCurrentRect() {
        // Returns the live RectF itself. A caller's edits move the drawn rectangle, and later
        // drags change the object the caller holds.
        return oval;
    }

    private float currentX, currentY;
    private float downX, downY;//按下的点

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // currentX and currentY are updated before the switch because checkNear and canMove read
        // them.
        currentX = event.getX();
        currentY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Corners are tested in the order left-top, left-bottom, right-top, right-bottom,
                // so if two corners are within NEAR of the touch, the earlier one wins.
                currentNEAR = checkNear();
                // Returning false when the touch is neither near a corner nor inside the rectangle
                // gives up the rest of this gesture, so the touch does not start a drag.
                return currentNEAR != 0 || canMove() != MOVE_ERROR;
            case MotionEvent.ACTION_MOVE:
                if (currentNEAR == 0) {//移动整块
                    // canMove is checked again on every move against the new touch point. If the
                    // finger has left the rectangle, that event is dropped and the rectangle stays
                    // where it is.
                    int moveType = canMove();
                    float moveX = currentX - downX;
                    float moveY = currentY - downY;
                    // Each edge is clamped to the view on its own. When an edge hits the border,
                    // the width or height shrinks, and the MOVE_VH branch looks for exactly that.
                    float moveLeft = roundLength(oval.left + moveX, mWidth);
                    float moveRight = roundLength(oval.right + moveX, mWidth);
                    float moveTop = roundLength(oval.top + moveY, mHeight);
                    float moveBinttom = roundLength(oval.bottom + moveY, mHeight);
                    switch (moveType) {
                        case MOVE_ERROR:
                            return false;
                        case MOVE_V:
                            break;
                        case MOVE_H:
                            break;
                        case MOVE_VH:
                            // 碰到边界后尺寸会被压缩，此时该方向保持不动
                            if (Math.abs(moveRight - moveLeft - oval.width()) > 0.001) {
                                moveRight = oval.right;
                                moveLeft = oval.left;
                            }
                            if (Math.abs(moveBinttom - moveTop - oval.height()) > 0.001) {
                                moveBinttom = oval.bottom;
                                moveTop = oval.top;
                            }
                            // The down point moves forward after each applied move, so moveX and
                            // moveY are per-event deltas. For example, a finger going from 100 to
                            // 110 to 125 shifts the rectangle by 10 and then by 15.
                            downX = currentX;
                            downY = currentY;
                            oval.set(moveLeft, moveTop, moveRight, moveBinttom);
                            break;
                    }
                } else {
                    // The finger is clamped to the view, so a dragged corner never leaves it.
                    currentX = roundLength(currentX, mWidth);
                    currentY = roundLength(currentY, mHeight);
                    switch (currentNEAR) {
                        case LEFT_TOP:
                            // A corner change is applied only if the rectangle stays more than
                            // twice cornerRadius wide and tall. With cornerRadius 27 and right at
                            // 500, any left-top x of 446 or more is refused.
                            if (!(currentX + cornerRadius * 2 >= oval.right) && !(currentY + cornerRadius * 2 >= oval.bottom)) {
                                // 同时改变左边的x极其y，达到修改两条边的目的
                                oval.set(currentX, currentY, oval.right, oval.bottom);
                            }
                            break;
                        case LEFT_BOTTOM:
                            if (!(currentX + cornerRadius * 2 >= oval.right) && !(currentY - cornerRadius * 2 <= oval.top)) {
                                // 同时改变左边的x极其y，达到修改两条边的目的
                                oval.set(currentX, oval.top, oval.right, currentY);
                            }
                            break;

                        case RIGHT_BOTTOM:
                            if (!(currentX - cornerRadius * 2 <= oval.left) && !(currentY - cornerRadius * 2 <= oval.top)) {
                                oval.set(oval.left, oval.top, currentX, currentY);
                            }
                            break;
                        case RIGHT_TOP:
                            if (!(currentX - cornerRadius * 2 <= oval.left) && !(currentY + cornerRadius * 2 >= oval.bottom)) {
                                oval.set(oval.left, currentY, currentX, oval.bottom);
                            }
                            break;
                    }
                }
                // Requests a redraw after both whole-rectangle moves and corner drags.
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (currentNEAR == RIGHT_TOP) {
                    // A close needs the lift to be within 10 px of the down point on each axis. A
                    // longer drag of the top-right corner only resizes.
                    if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                        listener.onClose();
                    }
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Reports whether the given edges differ from nRect's width or height by more than 0.001.
     */
    private boolean distortionInMove(RectF nRect, float left, float top, float right, float bottom) {
        float scaledWidth = right - left;
        float scaledHeight = bottom - top;
        float originRatioWidth = nRect.right - nRect.left;
        float originRatioHeight = nRect.bottom - nRect.top;
        return Math.abs(scaledWidth - originRatioWidth) > 0.001 || Math.abs(scaledHeight - originRatioHeight) > 0.001;
    }

    private int checkNear() {
        //判断是否在左上角
        if (near(currentX, currentY, oval.left, oval.top)) {
            return LEFT_TOP;
        }
        //判断是否在左下角
        if (near(currentX, currentY, oval.left, oval.bottom)) {
            return LEFT_BOTTOM;
        }
        //判断是否在右上角
        if (near(currentX, currentY, oval.right, oval.top)) {
            return RIGHT_TOP;
        }
        //判断是否在右下角
        if (near(currentX, currentY, oval.right, oval.bottom)) {
            return RIGHT_BOTTOM;
        }
        return NONE_POINT;
    }

    /**
     * 返回移动的方向
     */
    @MoveDirection
    int canMove() {
        // Returns MOVE_VH unless the rectangle lies outside the view, the touch is outside the
        // rectangle, or the rectangle covers the whole view.
        if (touchEdge()) {//已经接触到边缘，还要移动
            return MOVE_ERROR;
        }
        if (!oval.contains(currentX, currentY)) {
            return MOVE_ERROR;
        }
        if (oval.right - oval.left == mWidth && oval.bottom - oval.top == mHeight) {//全屏
            return MOVE_ERROR;
        }
        return MOVE_VH;
    }

    /**
     * 判断矩形是否超出视图边界
     *
     * @return true 超出边界 false 在边界内
     */
    boolean touchEdge() {
        // The comparisons are strict, so a rectangle lying exactly on the border counts as inside.
        return oval.left < 0 || oval.right > mWidth
                || oval.top < 0 || oval.bottom > mHeight;
    }

    /**
     * 两点之间的距离是否小于NEAR
     */
    boolean near(PointF point1, PointF point2) {
        // The Euclidean distance is taken as the square root through pow 0.5, and the test
        // includes NEAR itself. With NEAR 60, an offset of (36, 48) gives 60 and counts as near.
        float dx = Math.abs(point1.x - point2.x);
        float dy = Math.abs(point1.y - point2.y);
        double space = Math.pow(dx * dx + dy * dy, 0.5);
        if (space <= NEAR) {
            return true;
        }
        return false;
    }


    /**
     * 判断当前的xy坐标是否在两点之间的距离内
     *
     * @return true在两点之间的距离内 false 在两点间的距离外
     */
    boolean near(float currentX, float currentY, float PX, float PY) {
        // The same test as above, taking coordinates instead of points. checkNear uses this
        // version with each corner of the rectangle.
        float dx = Math.abs(currentX - PX);
        float dy = Math.abs(currentY - PY);
        double space = Math.pow(dx * dx + dy * dy, 0.5);
        if (space <= NEAR) {
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 将数值限制在0到max之间
     *
     * @param value 需要限制的浮点数
     * @return 限制后的浮点数
     */
    private float roundLength(float value, float max) {
        // For example, with max 900, an input of -5 gives 0, 950 gives 900 and 400 stays 400.
        if (value < 0) {
            return 0;
        }
        if (value > max) {
            return max;
        }
        return value;
    }


    /**
     * Int sets for lint checks at source level only: TouchNear lists the results of checkNear, and
     * MoveDirection lists those of canMove.
     */
    @IntDef({NONE_POINT, LEFT_TOP, RIGHT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    @interface TouchNear {
    }

    @IntDef({MOVE_ERROR, MOVE_V, MOVE_H, MOVE_VH})
    @Retention(RetentionPolicy.SOURCE)
    @interface MoveDirection {
    }

    /**
     * 移动时 无
     */
    public static final int NONE_POINT = 0;

    /**
     * 移动时 左上
     */
    public static final int LEFT_TOP = 1;

    /**
     * 移动时 右上
     */
    public static final int RIGHT_TOP = 2;
    /**
     * 移动时 右下
     */
    public static final int RIGHT_BOTTOM = 3;

    /**
     * 移动时 左下
     */
    public static final int LEFT_BOTTOM = 4;


    /**
     * 移动时 不可移动
     */
    public static final int MOVE_ERROR = -1024;

    /**
     * 移动时 上下移动
     */
    public static final int MOVE_V = 91;

    /**
     * 移动时 左右移动
     */
    public static final int MOVE_H = 90;

    /**
     * 移动时 都可以移动
     */
    public static final int MOVE_VH = 92;

    public void setListener(OnCloseListener listener) {
        // The close listener is called from ACTION_UP after a tap on the top-right corner.
        this.listener = listener;
    }

    private OnCloseListener listener;

    public interface OnCloseListener {
        void onClose();
    }
}
