/*
 * Draws a trim bar for a music track: an outlined track, a filled segment between two cut handles,
 * a play needle between them, and a time label above each handle. setMusicInfo supplies the
 * duration and the start and end times in milliseconds. onSizeChanged converts those times into x
 * positions across the span from mStartProgress to mEndProgress. Touch drags move the handles or
 * the needle, and countCutTime and countCurrentPlayTime turn the new positions back into times.
 * OnCallBack carries pause, resume and seek requests to the host, and upDataNeedle pushes playback
 * progress back in. Times are turned into handle positions only when the width changes, so values
 * passed to setMusicInfo after the first layout do not move the handles until then.
 */
package com.sylelin.xvideo.video.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sylelin.net.preference.SPDataManager;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.DensityUtils;
import com.sylelin.xvideo.utils.VideoUtils;
import com.zentetec.common.utils.DeviceUtils;

/**
 * 用于指定音乐时长裁剪的 seekbar
 */

public class RangeSeekBar extends View {
    /**
     * 未选中的 颜色值
     */
    private int mUnSelectColor = Color.parseColor("#B4B4B4");
    /**
     * 选中的颜色值
     */
    private int mSelectColor = 0xFFFF6351;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 进度条高度
     */
    private int PROGRESS_HEIGHT = DeviceUtils.dip2px(6);
    /**
     * Thickness of the filled selected segment, drawn centered inside the thicker PROGRESS_HEIGHT
     * track outline.
     */
    private int PROGRESS_SELECT_HEIGHT = DeviceUtils.dip2px(2);

    /**
     * The track's x bounds are inset by half the width of "00:00", so a label centered on a handle
     * at either end stays inside the view. mPrograrssWith is the distance between the bounds and
     * is the divisor of every pixel-to-time conversion.
     */
    private int mStartProgress;
    private int mEndProgress;
    private int mPrograrssWith;

    /**
     * 时间文字 距离 seekbar 的距离
     */
    private int MARGIN_TEXT = DeviceUtils.dip2px(6);
    /**
     * 左侧时间文字颜色
     */
    private int mLeftTextColor = mUnSelectColor;
    /**
     * 右侧时间文字颜色
     */
    private int mRightTextColor = mSelectColor;


    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private int mTextSize;
    private int mTextHeight;
    private int mTextWidth;
    private int mTextBaseY;


    private Drawable mCutLeftDrawable;
    private Drawable mCutRightDrawable;
    private int mCutDrawableHeight;
    private int mCutDrawableWidth;
    private int mCutDrawableHalfWidth;
    /**
     * Minimum pixel gap kept between the two handles while dragging, equal to the width that one
     * second of music spans.
     */
    private int mMinMaginBetweenDrawable;
    private int mSelectedProgessTop;

    private int mCutDrawTop;
    private int mProgessTop;

    /**
     * Current x centers of the left and right cut handles; drags keep them within the track
     * bounds.
     */
    private int mCutLeftPosotion;
    private int mCutRightPosotion;

    private Drawable mNeedleDrawable;
    private int mNeedleDrawableHeight;
    private int mNeedleDrawableWidth;
    private int mNeedleDrawableHalfWidth;
    private int mNeedleDrawTop;
    /**
     * x center of the play needle; drags keep it between the two cut handles.
     */
    private int mNeedlePosition;


    /**
     * At most one of these is true after ACTION_DOWN. The right flag starts true, matching the
     * right handle's initial selected state and label color, so before any touch the right handle
     * is drawn on top.
     */
    private boolean mIsCanDragLeftCut;
    private boolean mIsCanDragRightCut = true;
    private boolean mIsCanDragNeddle;


    /**
     * x of the previous event; each ACTION_MOVE applies the difference as the drag delta.
     */
    private float mLastTouchX;

    /**
     * Track length and the cut's start and end, all in milliseconds.
     */
    private long mMusicDuration;
    private long mStartTime;
    private long mEndTime;

    private String mStartText = "00:00";
    private String mEndText = "00:00";
    private OnCallBack mOnCallBack;
    private long mCurrentPlayTime;
    /**
     * Read from SPDataManager and written back there after the toast, so the too-small toast is
     * shown only while the stored flag is false.
     */
    private boolean mIsTipNotCanTrimSmall;
    /**
     * While true, touches are ignored and every element is drawn unselected.
     */
    private boolean isPreview;


    public interface OnCallBack {
        //暂停音乐播放
        void pausePlayMediaplayer();

        //重新播放
        void resumePlayMediaplayer();

        //设置播放位置
        void changePlayPosition();
    }


    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        //文字大小为 10sp
        mTextSize = DensityUtils.sp2px(context, 10);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(DeviceUtils.dip2px(1));

        //获取文字高度
        Rect bounds = new Rect();
        // Measures "00:00", which sizes the text band and sets how far the track ends are inset.
        mPaint.getTextBounds("00:00", 0, 5, bounds);
        mTextHeight = bounds.height();
        mTextWidth = bounds.width();
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        //需要将文字绘制的中心,重新调整一下.,文字在边缘不至于出现 遮住一部分的情况
        mTextBaseY = (int) ((mTextHeight / 2) - fontMetrics.top / 2 - fontMetrics.bottom / 2);


        mCutLeftDrawable = getResources().getDrawable(R.drawable.bgm_rangebar_cursor_thumb_selector);
        mCutRightDrawable = getResources().getDrawable(R.drawable.bgm_rangebar_cursor_thumb_selector);
        mCutRightDrawable.setState(SELECTED_STATE_SET);
        mCutDrawableHeight = mCutLeftDrawable.getIntrinsicHeight();
        mCutDrawableWidth = mCutLeftDrawable.getIntrinsicWidth();
        mCutDrawableHalfWidth = mCutDrawableWidth / 2;


        mNeedleDrawable = getResources().getDrawable(R.drawable.music_icon_playing);
        mNeedleDrawable.setState(ENABLED_STATE_SET);
        mNeedleDrawableHeight = mNeedleDrawable.getIntrinsicHeight();
        mNeedleDrawableWidth = mNeedleDrawable.getIntrinsicWidth();
        mNeedleDrawableHalfWidth = mNeedleDrawableWidth / 2;

        mIsTipNotCanTrimSmall = SPDataManager.getToastTrimMusicTooSmall();

    }

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mMeasuredWidth = getMeasuredWidth();

        //获得希望的高度是需要绘制指示器的高度
        int desireHeight = mCutDrawableHeight + MARGIN_TEXT + mTextHeight + getPaddingBottom();
        // The height ignores heightMeasureSpec and top padding and is the sum of the text band,
        // its margin, the handle height and the bottom padding.
        mMeasuredHeight = desireHeight;
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Runs only when the width changes. It recomputes the track bounds, converts the stored
        // times into handle positions and resets the needle onto the left handle.
        if (w != oldw) {

            //没有固定好View 的大小之前,不具体给起始中止点赋值
            mStartProgress = mTextWidth / 2;
            mEndProgress = mMeasuredWidth - mTextWidth / 2;
            mPrograrssWith = mEndProgress - mStartProgress;
            // For example, mTextWidth 40, width 1040 and duration 200000 ms give a track of
            // 20..1020 with a width of 1000, so a 50000 ms start maps to 1000*50000/200000+20 =
            // 270.
            mCutLeftPosotion = time2DrawPosition(mStartTime);
            mCutRightPosotion = time2DrawPosition(mEndTime);
            //针对 指针 位置 ,也需要重新给予校准
            mNeedlePosition = mCutLeftPosotion;
            // With no duration, the vertical offsets below stay 0 and the handle gap stays unset,
            // so a nonzero duration must be set before layout.
            if (mMusicDuration == 0) {
                return;
            }
            //算出1000毫秒对应像素单位 是多少
            mMinMaginBetweenDrawable = (int) ((mMeasuredWidth * 1000L) / mMusicDuration);

            //指针与起始和终点位置的绘制指示器,顶部都是在 文字的底部开始的.
            mCutDrawTop = MARGIN_TEXT + mTextHeight;

            mProgessTop = mCutDrawTop + (mCutDrawableHeight - PROGRESS_HEIGHT) / 2;
            //选中的progress高度比 进度条要矮
            mSelectedProgessTop = mProgessTop + (PROGRESS_HEIGHT - PROGRESS_SELECT_HEIGHT) / 2;

            //指针在裁剪指示器内垂直居中
            mNeedleDrawTop = mCutDrawTop + (mCutDrawableHeight - mNeedleDrawableHeight) / 2;


        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order sets the stacking: track and segment first, then the needle, then the
        // handles, then the labels, so the handles cover the needle.
        drawBg(canvas);
        drawNeedle(canvas);
        drawCutDrawable(canvas);
        drawText(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPreview) {
            return false;
        }
        float currentX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //根据点击位置取决于点击的是 哪个Drawable对象
                mIsCanDragNeddle = false;
                mIsCanDragRightCut = false;
                mIsCanDragLeftCut = false;

                // The hit zones are lopsided. The left handle's zone reaches two handle widths
                // outward but only half a width inward, and the right handle mirrors this. Because
                // the handles are tested first, the needle is grabbed only outside both handle
                // zones.
                if (mCutLeftPosotion - mCutDrawableWidth * 2 < currentX && currentX < mCutLeftPosotion + mCutDrawableHalfWidth) {
                    mIsCanDragLeftCut = true;
                    mOnCallBack.pausePlayMediaplayer();
                } else if (mCutRightPosotion - mCutDrawableHalfWidth < currentX && currentX < mCutRightPosotion + mCutDrawableWidth * 2) {
                    mIsCanDragRightCut = true;
                } else if (mNeedlePosition - mCutDrawableWidth * 2 < currentX && currentX < mNeedlePosition + mCutDrawableWidth * 2) {
                    mIsCanDragNeddle = true;
                    mOnCallBack.pausePlayMediaplayer();
                }
                changeSelectState();

                // Tracks under 1100 ms cannot be trimmed. Returning false on DOWN means this view
                // receives no MOVE or UP for the rest of the gesture.
                if (mMusicDuration < 1100) {
                    checkNeedTipNotTrimSmall();
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positions are ints, so each += of this float delta truncates the sum toward
                // zero; for example 100 + 0.7 stays 100.
                float delatX = currentX - mLastTouchX;
                if (mIsCanDragLeftCut) {
                    mCutLeftPosotion += delatX;
                    if (mCutLeftPosotion < mStartProgress) {
                        mCutLeftPosotion = mStartProgress;
                    }
                    // The left handle is clamped to the track start and to one second's width left
                    // of the right handle.
                    if (mCutLeftPosotion > mCutRightPosotion - mMinMaginBetweenDrawable) {
                        mCutLeftPosotion = mCutRightPosotion - mMinMaginBetweenDrawable;
                    }
                    countCutTime();
                } else if (mIsCanDragRightCut) {
                    mCutRightPosotion += delatX;
                    // The right handle mirrors this: it stays one second's width right of the left
                    // handle and within the track end.
                    if (mCutRightPosotion < mCutLeftPosotion + mMinMaginBetweenDrawable) {
                        mCutRightPosotion = mCutLeftPosotion + mMinMaginBetweenDrawable;
                    }
                    if (mCutRightPosotion > mEndProgress) {
                        mCutRightPosotion = mEndProgress;
                    }
                    countCutTime();
                } else if (mIsCanDragNeddle) {
                    mNeedlePosition += delatX;
                    // The needle cannot leave the current cut range.
                    if (mNeedlePosition < mCutLeftPosotion) {
                        mNeedlePosition = mCutLeftPosotion;
                    }
                    if (mNeedlePosition > mCutRightPosotion) {
                        mNeedlePosition = mCutRightPosotion;
                    }
                    countCurrentPlayTime();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Releasing the left handle snaps the needle to it and resumes playback.
                // countCutTime has already requested the seek through changePlayPosition.
                // Right-handle drags never paused playback, so nothing resumes for them.
                if (mIsCanDragLeftCut) {
                    mNeedlePosition = mCutLeftPosotion;
                    mOnCallBack.resumePlayMediaplayer();
                    invalidate();
                }
                if (mIsCanDragNeddle) {
                    mOnCallBack.resumePlayMediaplayer();
                }

                break;
        }
        // Stored for every event, DOWN included, so the first MOVE delta is measured from the
        // touch-down point.
        mLastTouchX = currentX;
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //附加到窗口时计算裁剪时间
        countCutTime();
    }

    private void drawNeedle(Canvas canvas) {
        mNeedleDrawable.setBounds(mNeedlePosition - mNeedleDrawableHalfWidth,
                mNeedleDrawTop,
                mNeedlePosition + mNeedleDrawableHalfWidth,
                mNeedleDrawTop + mNeedleDrawableHeight);
        mNeedleDrawable.draw(canvas);
    }

    private void drawText(Canvas canvas) {
        // The label of the element not being dragged is drawn first, so the right label is on top
        // only while the right handle is dragged; otherwise the left label is on top.
        if (mIsCanDragRightCut) {
            drawLeftColor(canvas);
        } else {
            drawRightColor(canvas);
        }
        if (mIsCanDragRightCut) {
            drawRightColor(canvas);
        } else {
            drawLeftColor(canvas);
        }
    }

    private void drawLeftColor(Canvas canvas) {
        mPaint.setColor(mLeftTextColor);
        // The label is centered on the handle's x because the paint is center-aligned.
        canvas.drawText(mStartText, mCutLeftPosotion, mTextBaseY, mPaint);
    }

    private void drawRightColor(Canvas canvas) {
        mPaint.setColor(mRightTextColor);
        canvas.drawText(mEndText, mCutRightPosotion, mTextBaseY, mPaint);
    }


    private void drawCutDrawable(Canvas canvas) {
        // Same stacking rule as drawText: the right handle is drawn over the left only while it is
        // being dragged.
        if (mIsCanDragRightCut) {
            drawLeftCutDrawable(canvas);
        } else {
            drawRightCutDrawable(canvas);
        }
        if (mIsCanDragRightCut) {
            drawRightCutDrawable(canvas);
        } else {
            drawLeftCutDrawable(canvas);
        }
    }


    private void drawLeftCutDrawable(Canvas canvas) {
        mCutLeftDrawable.setBounds(mCutLeftPosotion - mCutDrawableHalfWidth,
                mCutDrawTop,
                mCutLeftPosotion + mCutDrawableHalfWidth,
                mCutDrawTop + mCutDrawableHeight);
        mCutLeftDrawable.draw(canvas);
    }

    private void drawRightCutDrawable(Canvas canvas) {
        mCutRightDrawable.setBounds(mCutRightPosotion - mCutDrawableHalfWidth,
                mCutDrawTop,
                mCutRightPosotion + mCutDrawableHalfWidth,
                mCutDrawTop + mCutDrawableHeight);
        mCutRightDrawable.draw(canvas);
    }

    /**
     * 绘制进度条背景
     */
    private void drawBg(Canvas canvas) {
        mPaint.setColor(mSelectColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // The track and the selected segment are drawn only on API 21 and later; on older versions
        // this method draws nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(mStartProgress, mProgessTop, mEndProgress, mProgessTop + PROGRESS_HEIGHT, PROGRESS_HEIGHT / 2, PROGRESS_HEIGHT / 2, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mCutLeftPosotion, mSelectedProgessTop, mCutRightPosotion, mSelectedProgessTop + PROGRESS_SELECT_HEIGHT, mPaint);
        }
    }

    private void changeSelectState() {
        mCutLeftDrawable.setState(mIsCanDragLeftCut ? SELECTED_STATE_SET : EMPTY_STATE_SET);
        mCutRightDrawable.setState(mIsCanDragRightCut ? SELECTED_STATE_SET : EMPTY_STATE_SET);
        mNeedleDrawable.setState(ENABLED_STATE_SET);
        mLeftTextColor = mIsCanDragLeftCut ? mSelectColor : mUnSelectColor;
        mRightTextColor = mIsCanDragRightCut ? mSelectColor : mUnSelectColor;
    }


    public void setMusicInfo(long musicDuration, long startTime, long endTime) {
        mMusicDuration = musicDuration;
        // For tracks under 1100 ms, the end becomes the full duration and endTime is ignored.
        if (musicDuration < 1100) {
            mEndTime = musicDuration;
        } else {
            mEndTime = endTime;
        }
        mStartTime = startTime;
        // Only the labels and times are updated here; positions follow in onSizeChanged.
        mStartText = VideoUtils.retainSensondFormat(startTime);

        mCurrentPlayTime = startTime;

        mEndText = VideoUtils.retainSensondFormat(mEndTime);

    }

    public void countCutTime() {
        // A zero duration or an unmeasured width skips the update, avoiding division by zero.
        if (mMusicDuration != 0 && mPrograrssWith != 0) {
            // Only the left flag picks a branch. A right drag, or the attach-time call with no
            // left grab, recomputes the end time.
            if (mIsCanDragLeftCut) {
                // For example, track 20..1020, duration 200000 ms and handle at 270 give
                // 200000*250/1000 = 50000 ms.
                mStartTime = mMusicDuration * (mCutLeftPosotion - mStartProgress) / mPrograrssWith;
                // When the cut would be under 1300 ms, the start is set to exactly 1000 ms before
                // the end; for example, an end of 60000 and a computed start of 59500 become
                // 59000. The handle pixel position is left unchanged.
                if ((mEndTime - mStartTime) < 1300) {
                    checkNeedTipNotTrimSmall();
                    mStartTime = mEndTime - 1000;
                }
                // Playback moves to the new start, and the host is asked to seek there.
                mCurrentPlayTime = mStartTime;
                if (mOnCallBack != null) {
                    mOnCallBack.changePlayPosition();
                }
                mStartText = VideoUtils.retainSensondFormat(mStartTime);
            } else {
                // Same pixel-to-time mapping; if the gap drops under 1300 ms, the end becomes
                // exactly 1000 ms after the start.
                mEndTime = mMusicDuration * (mCutRightPosotion - mStartProgress) / mPrograrssWith;
                if ((mEndTime - mStartTime) < 1300) {
                    checkNeedTipNotTrimSmall();
                    mEndTime = mStartTime + 1000;
                }
                mEndText = VideoUtils.retainSensondFormat(mEndTime);
            }
            invalidate();
        }
    }

    public void checkNeedTipNotTrimSmall() {
        if (!mIsTipNotCanTrimSmall) {
            Toast.makeText(getContext(), R.string.can_not_trimmed_too_small, Toast.LENGTH_SHORT).show();
            SPDataManager.setToastTrimMusicTooSmall(true);
            mIsTipNotCanTrimSmall = true;
        }
    }

    public void countCurrentPlayTime() {
        if (mMusicDuration != 0 && mPrograrssWith != 0) {
            // Same mapping as countCutTime. No callback fires here; the value is exposed only
            // through getCurrentPlayTime.
            mCurrentPlayTime = (mMusicDuration * (mNeedlePosition - mStartProgress) / mPrograrssWith);
            invalidate();
        }
    }

    public void upDataNeedle(long currentPlayTime) {
        mCurrentPlayTime = currentPlayTime;
        // The position is not clamped to the cut handles, so a time outside the cut puts the
        // needle outside them.
        mNeedlePosition = time2DrawPosition(currentPlayTime);
        invalidate();
    }

    public int time2DrawPosition(long time) {
        // The inverse of the pixel-to-time mapping. The guard returns 0 only when the track start
        // and the duration are both 0. A zero duration with a nonzero track start divides by zero
        // in long arithmetic, and the catch turns that into 0.
        long musicTimeTmp = mMusicDuration;
        if (mStartProgress + musicTimeTmp == 0)
            return 0;
        try {
            return (int) ((mPrograrssWith * time) / musicTimeTmp + mStartProgress);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setOnCallBack(OnCallBack onCallBack) {
        mOnCallBack = onCallBack;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getCurrentPlayTime() {
        return mCurrentPlayTime;
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
        // Preview draws everything unselected and, through onTouchEvent, blocks touch. Leaving
        // preview restores the states from the current drag flags.
        if (isPreview) {
            mCutLeftDrawable.setState(EMPTY_STATE_SET);
            mCutRightDrawable.setState(EMPTY_STATE_SET);
            mNeedleDrawable.setState(EMPTY_STATE_SET);
            mLeftTextColor = mRightTextColor = mUnSelectColor;
        } else {
            changeSelectState();
        }
        invalidate();
    }
}
