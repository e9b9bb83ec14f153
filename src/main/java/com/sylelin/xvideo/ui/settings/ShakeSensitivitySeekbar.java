/*
 * Custom horizontal slider that draws an outlined rounded bar, a filled strip up to the ball, a
 * draggable ball and, optionally, minus and plus labels below the bar, and maps the ball's x
 * position to a value scaled by CONSTANT. The constructor reads styled attributes,
 * onAttachedToWindow builds the paints and measures the label text, onMeasure sizes the view,
 * onSizeChanged derives the pixel-to-value mapping and onDraw paints with it. Dragging moves
 * mBallCenterX, clamps it, recomputes mCurrentValue and reports to the listener; touches have no
 * effect until setCanDrag(true) is called.
 */
package com.sylelin.xvideo.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.FontUtil;
import com.zentetec.common.utils.DeviceUtils;

public class ShakeSensitivitySeekbar extends View implements View.OnTouchListener {
    /**
     * Full-scale value: mCurrentValue = CONSTANT * (ball offset from the left end) /
     * mLengthForValue.
     */
    private static final float CONSTANT = 100.0f;
    private Paint mBallPaint;
    private Paint mBarColorPaint;
    private RectF mBarColorRect;
    private float mBarCornerRadius;
    private int mBarLength = 0;
    private int mBarColor;
    private float mBallRadius;
    private float mBallCenterX;
    private float mBallCenterY;
    private float mCurrentX;
    private float mCurrentY;
    private float mStartX;
    private float mStartY;
    private int mStrokeWidth;
    private Paint mBgPaint;
    private RectF mBarRect;
    /**
     * Set on ACTION_DOWN near the ball and cleared on up or cancel; ACTION_MOVE only moves the
     * ball while it is true.
     */
    private boolean mIsDragBall;
    // Left real boundary of the ball
    private float mLeftCircleCenterX;
    // Right real boundary of the ball
    private float mRightCircleCenterX;
    // The constant for calculating the ball location
    private float mLeftToCutWhenCalc;
    // The length ball can move
    private float mLengthForValue;
    /**
     * Extra touch margin added on each side of the ball when deciding whether a down event grabs
     * it.
     */
    private float mDragLimit;
    /**
     * Current value; it drives mBallCenterX in onSizeChanged and setProgress and is recomputed
     * from the ball position while dragging.
     */
    private float mCurrentValue;
    /**
     * False by default, so the view swallows touches without moving until setCanDrag(true).
     */
    private boolean mIsCanDrag;
    private boolean mDrawThumb = true;
    private int mSpacing;
    private boolean mIsHasText;
    private int mTextSize;
    private Paint mTextPaint;
    private String mTextAdd;
    private String mTextMinus;
    private OnSeekbarValueChangeListener mListener;
    private Rect mTextAddRect;
    private Rect mTextMinusRect;
    private int mTextColor;
    private int mBarHeight;

    public ShakeSensitivitySeekbar(Context context) {
        this(context, null);
    }

    public ShakeSensitivitySeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeSensitivitySeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by raw index into the ShakeSensitivitySeekbar styleable, so indices
        // 0, 1, 2, 3, 5, 6 and 7 must match the declaration order of that array; each default
        // applies when the attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShakeSensitivitySeekbar);
        mBarColor = typedArray.getColor(0, 0xFFFF6351);
        mBallRadius = typedArray.getDimensionPixelSize(3, DeviceUtils.dip2px(context, 12));
        mBarLength = typedArray.getDimensionPixelSize(2, DeviceUtils.dip2px(context, 248));
        // The sp size is converted as a float and rounded to the nearest pixel by adding 0.5
        // before the int cast.
        mTextSize = typedArray.getDimensionPixelSize(7, (int) (DeviceUtils.sp2pxF(context, 12) + 0.5F));
        mBarHeight = typedArray.getDimensionPixelSize(1, DeviceUtils.dip2px(context, 6));
        mTextColor = typedArray.getColor(6, 0xFF1C1C1C);
        mIsHasText = typedArray.getBoolean(5, true);
        typedArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        // Paints, spacing and label bounds are built here rather than in the constructor;
        // onMeasure reads mStrokeWidth and mTextAddRect, so this relies on attachment happening
        // before the first measure.
        super.onAttachedToWindow();
        mDragLimit = DeviceUtils.dip2px(getContext(), 6);
        mStrokeWidth = DeviceUtils.dip2px(getContext(), 1);
        mSpacing = DeviceUtils.dip2px(getContext(), 6);
        mTextMinus = getResources().getString(R.string.sensitivity_minus);
        mTextAdd = getResources().getString(R.string.sensitivity_add);
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mStrokeWidth);
        mBgPaint.setColor(mBarColor);
        mBarRect = new RectF();
        mBarColorRect = new RectF();
        mBarCornerRadius = DeviceUtils.dip2px(getContext(), 3);
        mBallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBallPaint.setColor(mBarColor);
        mBallPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBallPaint.setStrokeWidth(mStrokeWidth);
        mBarColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarColorPaint.setColor(mBarColor);
        mBarColorPaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(FontUtil.CUSTOM_FONT);
        mTextAddRect = new Rect();
        mTextMinusRect = new Rect();
        // Label bounds are measured once: the plus label's height feeds the measured height and
        // its width positions it at the right end in onDraw.
        mTextPaint.getTextBounds(mTextAdd, 0, mTextAdd.length(), mTextAddRect);
        mTextPaint.getTextBounds(mTextMinus, 0, mTextMinus.length(), mTextMinusRect);
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // The ball is painted FILL_AND_STROKE, so half the stroke extends past the radius on each
        // side and the full stroke width is added to the diameter.
        float ballDiameter = mBallRadius * 2 + mStrokeWidth;
        int width = (int) (getPaddingLeft() + getPaddingRight() + ballDiameter + mBarLength);
        // With labels, the height is the ball, three spacings and the label height; without them,
        // just the ball plus vertical padding.
        int height = mIsHasText ? getPaddingBottom() + getPaddingTop() + (int) ballDiameter + mSpacing * 2 + mTextAddRect.height() + mSpacing : getPaddingBottom() + getPaddingTop() + (int) ballDiameter;
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            // With an exact width the bar is stretched to fill it: width 300 px, no padding and a
            // 49 px ball diameter give a 251 px bar.
            mBarLength = (int) (widthSpecSize - getPaddingLeft() - getPaddingRight() - ballDiameter);
        }
        setMeasuredDimension((widthSpecMode == MeasureSpec.EXACTLY) ? widthSpecSize : width, (heightSpecMode == MeasureSpec.EXACTLY) ? heightSpecSize : height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // X of the ball center at value 0.
        mLeftToCutWhenCalc = getPaddingLeft() + mBallRadius + (mStrokeWidth / 2);
        // Pixels the ball center can travel between the two ends; for width 300, radius 24, stroke
        // 2 and no padding it is 300 - 48 - 2 = 250.
        mLengthForValue = getMeasuredWidth() - 2 * mBallRadius - mStrokeWidth - getPaddingRight() - getPaddingLeft();
        // Places the ball from any value stored before layout: value 50 with the numbers above
        // gives 50 / 100 * 250 + 25 = 150.
        mBallCenterX = mCurrentValue / CONSTANT * mLengthForValue + mLeftToCutWhenCalc;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same as the ball center at the left end, so the bar begins under the center of the ball
        // at value 0.
        float startX = getPaddingLeft() + mStrokeWidth / 2 + mBallRadius;
        // Puts the bar's vertical middle near the ball's center line, which onDraw computes as
        // paddingTop + stroke / 2 + radius.
        float startY = getPaddingTop() + mStrokeWidth / 2 + mBallRadius - mBarHeight / 2 - mStrokeWidth / 2;
        mBarRect.set((int) startX, (int) startY, (int) startX + mBarLength, (int) startY + mBarHeight);
        canvas.drawRoundRect(mBarRect, mBarCornerRadius, mBarCornerRadius, mBgPaint);
        mLeftCircleCenterX = startX;
        // The drag limits are refreshed on every draw and limitBallMovement uses the values from
        // the most recent draw.
        mRightCircleCenterX = getMeasuredWidth() - getPaddingRight() - mStrokeWidth / 2 - mBallRadius;
        if (mIsHasText) {
            // Labels sit two spacings below the bar; each baseline adds that label's own bounds
            // height.
            float textHeight = startY + mBarHeight + mStrokeWidth / 2 + mSpacing * 2;
            canvas.drawText(mTextMinus, 0, mTextMinus.length(), startX, textHeight + mTextMinusRect.height(), mTextPaint);
            // Right-aligns the plus label so it ends radius plus half a stroke inside the right
            // padding, mirroring the minus label that starts at startX.
            float width = getMeasuredWidth() - getPaddingRight() - mTextAddRect.width() - mBallRadius - mStrokeWidth / 2;
            canvas.drawText(mTextAdd, 0, mTextAdd.length(), width, textHeight + mTextAddRect.height(), mTextPaint);
        }
        // Filled strip two strokes tall, centered on the bar, running from just inside the bar's
        // start to the ball center, so it grows as the ball moves right.
        mBarColorRect.set((int) startX + mStrokeWidth * 2, startY + mBarHeight / 2 - mStrokeWidth, mBallCenterX, startY + mBarHeight / 2 + mStrokeWidth);
        canvas.drawRoundRect(mBarColorRect, mBarCornerRadius, mBarCornerRadius, mBarColorPaint);
        // With the thumb off the bar and filled strip are still drawn; only the ball is skipped.
        if (mDrawThumb) {
            mBallCenterY = getPaddingTop() + mStrokeWidth / 2 + mBallRadius;
            canvas.drawCircle(mBallCenterX, mBallCenterY, mBallRadius, mBallPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mIsCanDrag) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragBall) {
                    if (null != mListener) {
                        mListener.onSeekbarActionUp(mCurrentValue);
                    }
                    mIsDragBall = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                mStartY = event.getY();
                // Only a down near the ball starts a drag; touching elsewhere on the bar does not
                // jump the ball.
                if (isEventInBallRect(mStartX, mStartY)) {
                    mIsDragBall = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragBall) {
                    mCurrentX = event.getX();
                    mCurrentY = event.getY();
                    // Moves by the delta since the previous event: with the ball at 150, a start
                    // of 140 and a move to 160, the ball goes to 170 before clamping.
                    mBallCenterX = mBallCenterX + (mCurrentX - mStartX);
                    limitBallMovement();
                    calculateCurrentValue();
                    // The reference point advances each move so the next delta is measured from
                    // this event, not from the original down.
                    mStartX = mCurrentX;
                    mStartY = mCurrentY;
                    invalidate();
                    if (null != mListener) {
                        mListener.onSeekbarValueChange(mCurrentValue);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Checks only x, from center - radius - mDragLimit to center + radius + mDragLimit; center
     * 150, radius 24 and limit 12 give 114 to 186 at any height.
     */
    private boolean isEventInBallRect(float x, float y) {
        return x >= (mBallCenterX - mBallRadius - mDragLimit) && x <= (mBallCenterX + mBallRadius + mDragLimit);
    }

    /**
     * Clamps the ball center to the end positions computed in the last onDraw.
     */
    private void limitBallMovement() {
        if (mBallCenterX < mLeftCircleCenterX) {
            mBallCenterX = mLeftCircleCenterX;
        } else if (mBallCenterX > mRightCircleCenterX) {
            mBallCenterX = mRightCircleCenterX;
        }
    }

    /**
     * Inverse of the placement formula: ball at 150 with left 25 and length 250 gives 100 * 125 /
     * 250 = 50.
     */
    private void calculateCurrentValue() {
        mCurrentValue = CONSTANT * ((mBallCenterX - mLeftToCutWhenCalc) / mLengthForValue);
    }

    public void setCanDrag(boolean isCanDrag) {
        // Redraws immediately, although the visuals themselves do not depend on this flag.
        mIsCanDrag = isCanDrag;
        invalidate();
    }

    /**
     * Stores the value only; the ball is not moved and nothing is redrawn until the next
     * onSizeChanged places it from mCurrentValue.
     */
    public void setShakeSensitivity(float shakeSensitivity) {
        mCurrentValue = shakeSensitivity;
    }

    /**
     * Moves the ball and redraws right away, skipping both when the value is unchanged; the value
     * is not clamped.
     */
    public void setProgress(float value) {
        if (value != mCurrentValue) {
            mCurrentValue = value;
            mBallCenterX = value / CONSTANT * mLengthForValue + mLeftToCutWhenCalc;
            invalidate();
        }
    }

    public float getShakeSensitivity() {
        return mCurrentValue;
    }

    /**
     * No invalidate here, so the change appears at the next draw.
     */
    public void setDrawThumb(boolean drawThumb) {
        this.mDrawThumb = drawThumb;
    }

    /**
     * A null listener is ignored and the previous one is kept.
     */
    public void setOnSeekbarValueChangeListener(OnSeekbarValueChangeListener listener) {
        if (null != listener) {
            mListener = listener;
        }
    }

    /**
     * onSeekbarValueChange fires on every move while dragging; onSeekbarActionUp fires once on up
     * or cancel, only after a drag began.
     */
    public interface OnSeekbarValueChangeListener {
        void onSeekbarValueChange(float value);

        void onSeekbarActionUp(float value);
    }
}
