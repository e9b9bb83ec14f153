/*
 * Every setter stores its field and calls updateRows, which rewrites the text, colour and size of
 * all rows from mValue, the bounds and the style fields; refreshWheelCount rebuilds the rows
 * themselves. Values always pass through setValueInternal. It clamps them into [mMinValue,
 * mMaxValue] and calls the listener only for touch steps that really change the value. The picker
 * takes every touch away from its rows and turns vertical drags and taps into steps of one row
 * height.
 */
package com.sylelin.xvideo.widget.numberpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A small number wheel: a column of rows, the middle one holds the value, the rows above and
 * below show the neighbouring values. Dragging up or down by one row height steps the value, a tap
 * on a row above or below steps by one. Like android.widget.NumberPicker, the listener hears only
 * changes made by the user, not setValue.
 */
public class CustomNumberPicker extends LinearLayout {
    private int mMinValue = 0;
    private int mMaxValue = 0;
    private int mValue = 0;
    private int mWheelCount = 3;
    private int mFontColor = Color.WHITE;
    private Typeface mTypeface;
    private int mFontSize;
    private boolean mScaleFontSize = true;
    private OnValueChangeListener mListener;

    /**
     * Touch state of one gesture, reset on each DOWN. mLastStepY is the Y at which the last whole
     * step was counted, so leftover pixels carry over into the next MOVE.
     */
    private float mDownY;
    private float mLastStepY;
    private boolean mDragged;
    private final int mTouchSlop;

    public CustomNumberPicker(Context context) {
        this(context, null);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        refreshWheelCount(mWheelCount);
    }

    public void setFontColor(int color) {
        mFontColor = color;
        updateRows();
    }

    public void setFontTypeFace(Typeface typeface) {
        mTypeface = typeface;
        updateRows();
    }

    /**
     * Font size of the middle row in px.
     */
    public void setFontSize(int px) {
        mFontSize = px;
        updateRows();
    }

    /**
     * Whether the rows away from the middle get a smaller font.
     */
    public void setmScaleFontSize(boolean scaleFontSize) {
        mScaleFontSize = scaleFontSize;
        updateRows();
    }

    /**
     * Number of rows shown; an even count gets one more so the value sits in the middle.
     */
    public void refreshWheelCount(int count) {
        // For example, 4 gives 5 rows and 3 stays 3. With zero height and a weight of 1, the rows
        // share the picker's height equally.
        mWheelCount = count % 2 == 0 ? count + 1 : count;
        removeAllViews();
        for (int i = 0; i < mWheelCount; i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        updateRows();
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        // Raising the minimum above the maximum pulls the maximum up with it, and the value is
        // clamped again without notifying. Min 10 with max 5 and value 3 gives max 10 and value
        // 10.
        if (mMaxValue < mMinValue) {
            mMaxValue = mMinValue;
        }
        setValueInternal(mValue, false);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mMinValue > mMaxValue) {
            mMinValue = mMaxValue;
        }
        setValueInternal(mValue, false);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        setValueInternal(value, false);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private void setValueInternal(int value, boolean notify) {
        // A value already at a bound that is pushed further stays where it is, and no listener
        // call follows.
        int newValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        int oldValue = mValue;
        mValue = newValue;
        updateRows();
        if (notify && oldValue != newValue && mListener != null) {
            mListener.onValueChange(this, oldValue, newValue);
        }
    }

    private void updateRows() {
        int middle = mWheelCount / 2;
        for (int i = 0; i < getChildCount(); i++) {
            TextView row = (TextView) getChildAt(i);
            // Row i shows the value that is i - middle away from mValue. With 3 rows, value 5 and
            // bounds 0..59, the rows read 04, 05, 06. Values outside the bounds leave a row blank,
            // so value 0 has an empty top row.
            int rowValue = mValue + i - middle;
            row.setText(rowValue >= mMinValue && rowValue <= mMaxValue
                    ? String.format(Locale.US, "%02d", rowValue) : "");
            int distance = Math.abs(i - middle);
            // Alpha falls with distance from the middle: half for the neighbouring rows, a third
            // for rows two away.
            row.setTextColor(distance == 0 ? mFontColor
                    : Color.argb(Color.alpha(mFontColor) / (distance + 1), Color.red(mFontColor),
                    Color.green(mFontColor), Color.blue(mFontColor)));
            // Each row away from the middle loses 20% of the middle font size: 80% for the
            // neighbours, 60% two rows out.
            float size = mScaleFontSize ? mFontSize * (1f - 0.2f * distance) : mFontSize;
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (mTypeface != null) {
                row.setTypeface(mTypeface);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims every touch, so the rows never receive any; a tap is handled under ACTION_UP
        // instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture away while the wheel is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownY = event.getY();
                mLastStepY = mDownY;
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Drag mode starts once the finger moves more than the touch slop away from the
                // DOWN point, and it lasts until the next DOWN.
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragged = true;
                }
                float rowHeight = getRowHeight();
                if (mDragged && rowHeight > 0) {
                    // dragging down shows the smaller values above, dragging up the larger ones
                    int steps = (int) ((mLastStepY - event.getY()) / rowHeight);
                    if (steps != 0) {
                        // Example with rows 40 px high: moving from mLastStepY 100 to Y 15, 85/40
                        // truncates to 2. The value rises by 2 and mLastStepY becomes 20, so the 5
                        // px left over carry into the next MOVE.
                        mLastStepY -= steps * rowHeight;
                        setValueInternal(mValue + steps, true);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!mDragged && getRowHeight() > 0) {
                    // A tap maps its Y to a row. With 3 rows of 40 px, Y 100 falls in row 2, one
                    // row below the middle. A tap on any row below the middle raises the value by
                    // exactly one, any row above lowers it by one, and the middle row does
                    // nothing.
                    int row = (int) (event.getY() / getRowHeight());
                    int steps = row - mWheelCount / 2;
                    if (steps != 0) {
                        setValueInternal(mValue + (steps > 0 ? 1 : -1), true);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private float getRowHeight() {
        return getHeight() * 1f / mWheelCount;
    }

    public interface OnValueChangeListener {
        void onValueChange(CustomNumberPicker picker, int oldVal, int newVal);
    }
}
