/*
 * Shows a square crop frame over its content: a translucent dark mask with a clear window, a white
 * border, a 3x3 grid and corner marks. onSizeChanged builds the paints, the mask bitmap and the
 * first square, so the view must be sized before it draws or takes touches. A touch inside the
 * square drags it, clamped to the view. A touch near the bottom-right corner resizes it and keeps
 * width equal to height. The ResizeCropRect methods expose the live rect, the view size and the
 * view itself.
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
import com.sylelin.xvideo.utils.ScreenUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CropRect11View extends View implements ResizeCropRect{

        public static final int NONE_POINT = 0;
        public static final int RIGHT_BOTTOM = 3;
    @IntDef({NONE_POINT,  RIGHT_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    @interface TouchNear {
    }

    public static final int MOVE_H = 0X5a;
    public static final int MOVE_V = 0X5b;
    public static final int MOVE_VH = 0X5c;
    public static final int MOVE_ERROR = -1024;
    @IntDef({MOVE_H, MOVE_V, MOVE_VH, MOVE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    @interface MoveDirection {
    }

    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture; it decides between moving and
     * resizing.
     */
    int currentNEAR = NONE_POINT;
    private float currentX;
    private float currentY;
    /**
     * In move mode the anchor advances after each event, so deltas are incremental. In resize mode
     * it stays at the down point.
     */
    private float downX;
    private float downY;

    //判断判定区域的距离 px
    private float NEAR;
    /**
     * Length of each corner mark arm; twice this value is also the smallest side allowed when
     * resizing.
     */
    private int cornerRadius;
    private int cornerWidth;

    private int mWidth, mHeight;
    private Paint paint;//圆外颜色
    private Bitmap bgBitmap;
    private Canvas bgCanvas;
    private Paint gridPaint;
    private RectF oval;//圆区域
    private Paint cornerPaint;//圆角点颜色
    /**
     * Results of dragDirection, telling the resize step which axis drives the new size.
     */
    private final int DRAG_DIRECTION_X = 20001;
    private final int DRAG_DIRECTION_Y = 20002;


    public CropRect11View(Context context) {
        this(context, null);
    }

    public CropRect11View(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }


    public CropRect11View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CropRect11View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        // The corner hit radius is a tenth of the shorter side, for example 100 px for a 1000 x
        // 1500 view.
        NEAR = Math.min(mWidth, mHeight) / 10.0f;

        cornerRadius = Math.min(mWidth, mHeight) / 15;
        cornerWidth = SizeUtils.dp2px(5);

        // The mask bitmap matches the view size and is rebuilt on every size change.
        bgBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bgCanvas = new Canvas(bgBitmap);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLEAR mode erases pixels rather than painting them, which is how the window is cut
        // out of the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(Color.TRANSPARENT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        //圆点颜色
        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(cornerWidth);
        cornerPaint.setStyle(Paint.Style.FILL);
        //格子颜色
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(3);
        gridPaint.setStyle(Paint.Style.FILL);
        //中间的裁剪区
        oval = new RectF();

        // The square's side is the shorter view side, or two thirds of it when that side is wider
        // than four fifths of the screen width, and it is centered on the longer axis.
        int min = Math.min(mWidth, mHeight);
        if (min == mWidth) {//宽小，
            if (min > ScreenUtil.getScreenWidth(getContext()) * 4 / 5) {
                // Example: w=1000, h=1500, screen 1080 gives threshold 864. The side is 1000*2/3 =
                // 666 in integer math, left is 166.67 (which centers it) and top is (1500-666)/2 =
                // 417.
                oval.set(mWidth / 6f, (mHeight - min * 2 / 3) / 2f, mWidth / 6f + min * 2 / 3, (mHeight - min * 2 / 3) / 2f + min * 2 / 3);
            } else {
                oval.set(0, (mHeight - min) / 2f, min, (mHeight - min) / 2f + min);
            }
        } else if (min > ScreenUtil.getScreenWidth(getContext()) * 4 / 5) {
            oval.set((mWidth - min * 2 / 3) / 2f, (mHeight - min * 2 / 3) / 2f, (mWidth - min * 2 / 3) / 2f + min * 2 / 3, (mHeight - min * 2 / 3) / 2f + min * 2 / 3);
        } else {
            oval.set((mWidth - min) / 2f, 0, (mWidth - min) / 2f + min, min);
        }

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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //圆区域
        bgBitmap.eraseColor(Color.TRANSPARENT);
        // The mask is rebuilt each frame: erased, filled with translucent black, then the window
        // cleared where the oval sits.
        bgCanvas.drawColor(Color.parseColor("#80000000"));
        bgCanvas.drawRect(oval, paint);
        // Drawing the mask into a separate layer keeps the CLEAR rect from erasing what is already
        // on the view's canvas outside that layer.
        int layer = canvas.saveLayer(null, null);
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        canvas.drawRect(oval, paint);
        canvas.restoreToCount(layer);

        //画边框
        gridPaint.setStrokeWidth(3);
        //上
        canvas.drawLine(oval.left, oval.top, oval.right, oval.top, gridPaint);
        //左
        canvas.drawLine(oval.left, oval.top, oval.left, oval.bottom, gridPaint);
        //右
        canvas.drawLine(oval.right, oval.top, oval.right, oval.bottom, gridPaint);
        //下
        canvas.drawLine(oval.left, oval.bottom, oval.right, oval.bottom, gridPaint);

        //画格子
        gridPaint.setStrokeWidth(1);
        //竖直2根线
        int x1 = (int) (oval.left + oval.width() * (1f / 3));
        int x2 = (int) (oval.left + oval.width() * (2f / 3));
        int y1 = (int) (oval.top + oval.height() * (1f / 3));
        int y2 = (int) (oval.top + oval.height() * (2f / 3));
        // The grid lines sit at one third and two thirds of the square. For left 0 and width 300,
        // they fall at x = 100 and 200.
        canvas.drawLine(x1, oval.top, x1, oval.bottom, gridPaint);
        canvas.drawLine(x2, oval.top, x2, oval.bottom, gridPaint);
        canvas.drawLine(oval.left, y1, oval.right, y1, gridPaint);
        canvas.drawLine(oval.left, y2, oval.right, y2, gridPaint);


        //圆角点颜色
        cornerPaint.setColor(Color.WHITE);
        // The arms are extended outward by half the stroke width so the two strokes at each corner
        // overlap into a solid corner.
        int mWidth = cornerWidth / 2;
        //左上角
        canvas.drawLine(oval.left - mWidth, oval.top, oval.left + cornerRadius, oval.top, cornerPaint);
        canvas.drawLine(oval.left, oval.top - mWidth, oval.left, oval.top + cornerRadius, cornerPaint);
        //左下角
        canvas.drawLine(oval.left - mWidth, oval.bottom, oval.left + cornerRadius, oval.bottom, cornerPaint);
        canvas.drawLine(oval.left, oval.bottom + mWidth, oval.left, oval.bottom - cornerRadius, cornerPaint);
        //右上角
        canvas.drawLine(oval.right + mWidth, oval.top, oval.right - cornerRadius, oval.top, cornerPaint);
        canvas.drawLine(oval.right, oval.top - mWidth, oval.right, oval.top + cornerRadius, cornerPaint);
//      右下角角黄色、优先级最高
        cornerPaint.setColor(Color.parseColor("#ffe700"));
        // The bottom-right corner is the only one checkNear reacts to, so it is drawn in a
        // different color as the resize handle.
        canvas.drawLine(oval.right + mWidth, oval.bottom, oval.right - cornerRadius, oval.bottom, cornerPaint);
        canvas.drawLine(oval.right, oval.bottom + mWidth, oval.right, oval.bottom - cornerRadius, cornerPaint);
    }

    @Override
    public RectF getCurrentRect() {
        // This returns the same object that touch handling mutates, so callers see every later
        // change.
        return oval;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //要返回true，不然View就会接收不到接下来的事件
        currentX = event.getX();
        currentY = event.getY();
        // ACTION_DOWN is also processed below with zero delta, MOVE goes on to the edit, and UP,
        // CANCEL and every other action end without change.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://手指落下
                downX = event.getX();
                downY = event.getY();
                //点击围内，判断位置
                currentNEAR = checkNear();
                // Returning false for a down outside both the handle and the square leaves the
                // gesture unconsumed, so no further events of it arrive here.
                if (currentNEAR == NONE_POINT && canMove() == MOVE_ERROR) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE://手指移动
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                return true;
        }
        if (currentNEAR == NONE_POINT) {//移动区域
            @MoveDirection
            int canDrag = canMove();
            float deltaX = this.currentX - downX;
            float deltaY = currentY - downY;
            // Each edge is clamped into the view independently, which can shrink the square at a
            // border; the checks below catch that.
            float left = roundLength(oval.left + deltaX, mWidth);
            float right = roundLength(oval.right + deltaX, mWidth);
            float top = roundLength(oval.top + deltaY, mHeight);
            float bottom = roundLength(oval.bottom + deltaY, mHeight);

            switch (canDrag) {
                case MOVE_H:
                    if (!distortionInMove(oval, left, oval.top, right, oval.bottom)) {
                        oval.set(left, oval.top, right, oval.bottom);
                    }
                    break;
                case MOVE_V:
                    if (!distortionInMove(oval, oval.left, top, oval.right, bottom)) {
                        oval.set(oval.left, top, oval.right, bottom);
                    }
                    break;
                case MOVE_VH:
                    // Example: left 10, right 310, delta -20 clamps left to 0 and gives right 290.
                    // The width of 290 differs from 300, so the horizontal part is dropped while
                    // the vertical part can still apply.
                    if (Math.abs(right - left - oval.width()) > 0.001) {
                        right = oval.right;
                        left = oval.left;
                    }
                    if (Math.abs(bottom - top - oval.height()) > 0.001) {
                        bottom = oval.bottom;
                        top = oval.top;
                    }
                    oval.set(left, top, right, bottom);
                    break;
                case MOVE_ERROR:
                    return false;
            }
            // The anchor advances so the next MOVE applies only the new displacement.
            downX = this.currentX;
            downY = currentY;
        } else {//根据点不同，不同移动配合
            //裁剪区大小变化
            this.currentX = roundLength(this.currentX, mWidth);
            this.currentY = roundLength(this.currentY, mHeight);
            // The axis is chosen from the total displacement since the down point, because the
            // anchor is not advanced in resize mode.
            int drag = dragDirection(downX, downY, this.currentX, this.currentY);
            float rRight = oval.right, rTop = oval.top;
            float rBottom = oval.bottom, lLeft = oval.left;
            // The dominant axis sets one edge, and the other edge is derived from it to keep the
            // rect square around the fixed top-left corner.
            if (drag == DRAG_DIRECTION_X) {
                rRight = this.currentX;
                rBottom = rTop + rRight - lLeft;
            } else {
                rBottom = currentY;
                rRight = lLeft + rBottom - rTop;

            }

            // The resize is rejected if it would reach the view's right or bottom limit or make
            // the side no larger than 2 * cornerRadius. Example: with oval (100,100,400,400),
            // cornerRadius 20 and the finger at x=350, the new rect is (100,100,350,350), accepted
            // because 250 > 40.
            if (rBottom < mHeight && rRight < mWidth //最大区域
                    && rRight - 2 * cornerRadius > oval.left && rBottom - 2 * cornerRadius > oval.top) {//小于自身时候
                oval.set(lLeft, rTop, rRight, rBottom);
            } else {
                return true;
            }

        }
        postInvalidate();

        return true;
    }

    /**
     * 移动区域不正确，就不进行移动，只请求重绘
     */
    private boolean distortionInMove(RectF rectF, float l, float t, float r, float b) {
        // True when the proposed width or height differs from the current one by more than 0.001,
        // which means clamping squeezed the rect.
        return Math.abs(r - l - (rectF.right - rectF.left)) > 0.001 || Math.abs(b - t - (rectF.bottom - rectF.top)) > 0.001;
    }

    /**
     * @return 用户手指点下的位置是否在右下角附近 return : RIGHT_BOTTOM 或 NONE_POINT
     */
    @TouchNear
    private int checkNear() {
        // Only the bottom-right corner is tested, so it is the one resize handle.
        if (near(currentX, currentY, oval.right, oval.bottom)) {
            return RIGHT_BOTTOM;
        }

        return NONE_POINT;
    }

    /**
     * @return 根据用户点击位置 是否可移动
     */
    @MoveDirection
    int canMove() {
        // Returns one of two results: MOVE_ERROR when the point lies outside the square, otherwise
        // MOVE_VH, which allows moving on both axes.
        if (!oval.contains(currentX, currentY)) {
            return MOVE_ERROR;
        }
        return MOVE_VH;
    }

    /**
     * @return 根据用户点击 UP 时的手指移动方向， 若X 轴距离大于 Y 轴距离则为水平移动 ，否则为垂直移动
     */
    int dragDirection(float lastX, float lastY, float currentX, float currentY) {
        float moveX = Math.abs(currentX - lastX);
        float moveY = Math.abs(currentY - lastY);

        // Ties go to the vertical direction.
        if (moveX > moveY) {
            return DRAG_DIRECTION_X;
        } else {
            return DRAG_DIRECTION_Y;
        }
    }


    /**
     * @return 该边是否触碰屏幕边缘
     */
    boolean touchEdge() {
        // True if any edge of the square lies outside 0..width or 0..height.
        return oval.left < 0 || oval.right > mWidth || oval.top < 0
                || oval.bottom > mHeight;
    }


    /**
     * 已知点坐标，判断该点是否在它附近
     *
     * @param point1 第一个点坐标
     * @param point2 第二个点坐标
     */
    boolean near(PointF point1, PointF point2) {
        return near(point1.x, point1.y, point2.x, point2.y);
    }


    /**
     * 已知两个点，返回这两个点是否挨着
     *
     * @param x1 第一个点x坐标
     * @param y1 第一个点y坐标
     * @param x2 第二个点x坐标
     * @param y2 第二个点y坐标
     * @return 这个点是否在它附近
     */
    boolean near(float x1, float y1, float x2, float y2) {
        float offsetX = Math.abs(x1 - x2);
        float offsetY = Math.abs(y1 - y2);
        // Uses Euclidean distance. With NEAR = 100, offsets (60, 80) give exactly 100, which
        // counts as near.
        double distance = Math.pow(offsetX * offsetX + offsetY * offsetY, 0.5);
        return distance <= NEAR;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 作用： xLine、yLine 一端不能移出屏幕外
     */
    private float roundLength(float oldLength, float maxLength) {
        // Clamps a coordinate to the range 0..maxLength, so -5 becomes 0 and maxLength + 3 becomes
        // maxLength.
        return oldLength < 0 ? 0 : oldLength > maxLength ? maxLength
                : oldLength;
    }

    @Override
    public View getRectView() {
        // The view itself is returned so callers holding only the interface can add it to a layout
        // or invalidate it.
        return this;
    }
}
