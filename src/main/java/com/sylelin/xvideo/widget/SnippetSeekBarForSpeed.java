/*
 * A horizontal video timeline view that draws time snippets as colored bands over a nine-patch
 * background and lets the user scroll it under a fixed center needle. Times are in milliseconds
 * and map to pixels through mRatio; mCurOffsetX holds the scrolled pixel offset, so the screen x
 * of time t is t*mRatio - mCurOffsetX + width/2. A touch move either scrolls the timeline or, when
 * the drag starts on a handle of the selected snippet, moves that edge between its neighbours,
 * while a Handler loop auto-scrolls near the view edges. Touch scrolling, setOffset, updateSnippet
 * and auto-scroll all go through handleTouchMove, which clamps the offset, notifies the offset and
 * center-value listeners and reselects the snippet under the needle.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.sylelin.net.preference.SpUtils;
import com.sylelin.xvideo.R;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 可左右拖动的片段时间轴，中心线指向当前时间，
 * 中心线所在的片段为选中片段，可拖动其左右两端调整时长
 */
public class SnippetSeekBarForSpeed extends View {

    private static final String TAG = SnippetSeekBarForSpeed.class.getSimpleName();

    /**
     * 移动偏移小于该值时忽略
     */
    private static final float SLIDE_MOVE_OFFSET_SLOP = 0.01f;

    /**
     * snippet 最小值, 1s
     */
    private static final int MIN_SNIPPET_DURATION = 1000;

    /**
     * Video length in milliseconds; posToTime and getCenterNeedleValue clamp to it, and
     * checkOffsetX limits the offset to mMaxValue*mRatio pixels.
     */
    private long mMaxValue;
    /**
     * Width in pixels of the background strip drawn from time 0; set by setContentWidth and not
     * derived from mMaxValue or mRatio here.
     */
    private int mContentWidth;
    /**
     * Pixels scrolled, equal to the time under the needle times mRatio; kept in [0,
     * mMaxValue*mRatio] by checkOffsetX.
     */
    private int mCurOffsetX = 0;
    /**
     * Kept in insertion order, not sorted, so neighbour limits during a drag scan the whole list.
     */
    private ArrayList<Snippets> mSnippetsList = new ArrayList<>();
    private int mSnippetsColor = ComponentContext.getContext().getResources().getColor(R.color.snippet_sel_color);
    /**
     * Shared scratch rectangle, allocated by drawSnippets and reused by drawSelSnippets.
     */
    private Rect mCacheRect;

    //“遮罩”上下可留空隙，而箭头后面的指示线保持控件高度
    private int mMaskHeight = 0;
    private int mDrawHOffset = ComponentContext.getContext().getResources()
            .getDimensionPixelSize(R.dimen.edit_video_snippet_mask_top_margin);
    private Paint mColorPaint;
    private Bitmap mNeedleBitmap;
    private Paint mBitmapPaint;
    private Rect mNeedleRect;

    private NinePatchDrawable mBgDrawable;
    private int mBgLefMargin = ComponentContext.getContext().getResources()
            .getDimensionPixelSize(R.dimen.edit_video_snippet_mask_left_margin);
    /**
     * Pixels per millisecond; setRatio expects it above 0 because posToTime and
     * getCenterNeedleValue divide by it.
     */
    private float mRatio = 1f;
    private OnOffsetChangeListener mOnOffsetChangeListener;
    private OnCenterValueChangeListener mOnCenterValueChangeListener;

    /**
     * Last finger x during a gesture and -1 otherwise; setCenterNeedleValue is ignored while it is
     * 0 or more, and the auto-scroll handler reads it.
     */
    private float mTouchX = -1;
    private Snippets mMovingSnippets;
    private SnippetsChecker mSnippetsChecker;
    /**
     * x at ACTION_DOWN; auto-scroll only starts once the finger is more than 2 px past it toward
     * an edge.
     */
    private float mTouchDownX = -1;

    /**
     * 视角中心线所指向的片段
     *
     * 每次移动的时候拿到选中的段
     */
    private Snippets mSelSnippet;
    private OnCenterSnippetListener mOnCenterSnippetListener;

    /**
     * 选择标志
     */
    public final static int SEL_THUMB_ID_NONE = 0;
    public final static int SEL_THUMB_ID_LEFT = 1;
    public final static int SEL_THUMB_ID_RIGHT = 2;
    private Bitmap mNormalThumb;
    private Bitmap mSelThumb;
    /**
     * 0 都没有选择
     * 1， 2， 用于选择左右两边
     */
    private int mSelThumbId = SEL_THUMB_ID_NONE;

    private OnSlideListener mOnSlideListener;
    /**
     * True while the auto-scroll message loop should keep re-posting itself.
     */
    private boolean mIsSnippetTimeUpdating = false;

    /**
     * 拖动片段端点靠近边缘时，定时自动滚动
     */
    private final static int MSG_UPDATE = 4008;
    private Handler mHandler;

    public SnippetSeekBarForSpeed(Context context) {
        this(context, null);
    }

    public SnippetSeekBarForSpeed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnippetSeekBarForSpeed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new UpdateHandler(this);
        init();
    }

    private void init() {
        // The checker gets the same list instance, so snippets added later are visible to it.
        mSnippetsChecker = new SnippetsChecker(this, mSnippetsList);
    }

    /**
     * 设置视频总时长
     * @param maxValue
     */
    public void setMaxValue(long maxValue) {
        mMaxValue = maxValue;
    }

    /**
     * 增加一个片段，id 取当前时间
     * @param begin 片断开始
     * @param end 片断结束
     * @return 片段 id，失败返回 -1
     */
    public long addSnippet(long begin, long end) {
        long id = System.currentTimeMillis();
        // getSnippets(id) resolves to the long overload here; an int argument would instead look
        // up by list index.
        while (getSnippets(id) != null) {
            id++;
        }
        return addSnippet(id, begin, end);
    }

    public long addSnippet(long id, long begin, long end) {
        // end is cut to mMaxValue first. Then a negative begin and empty or reversed ranges are
        // rejected.
        if (end > mMaxValue) {
            end = mMaxValue;
        }

        if (begin < 0 || begin >= end) {
            return -1;
        }

        // Duplicate ids are rejected. addSnippet(begin, end) starts from the current millisecond
        // and moves on to the next unused id.
        for (Snippets snippets : mSnippetsList) {
            if (snippets.id == id) {
                return -1;
            }
        }

        Snippets snippets = new Snippets(id, begin, end);
        mSnippetsList.add(snippets);

        // A new snippet under the needle takes the selection at once, even from a selected snippet
        // still under the needle; the old one gets onUnSelCenterSnippet first.
        if (isCenterSnippets(snippets)) {
            if (null != mSelSnippet &&
                    null != mOnCenterSnippetListener) {
                mOnCenterSnippetListener.onUnSelCenterSnippet(mSelSnippet);
            }

            mSelSnippet = snippets;
            if (null != mOnCenterSnippetListener) {
                mOnCenterSnippetListener.onCenterSnippetChange(mSelSnippet);
            }
        }

        invalidate();
        return id;
    }

    public void setSelSnippet(long id) {
        // Selecting the current snippet again fires no listener, and an unknown id leaves the
        // selection unchanged but still redraws. The chosen snippet need not lie under the needle;
        // the next handleTouchMove with a nonzero offset drops it if it does not.
        if (null != mSelSnippet && mSelSnippet.id == id) {
            return;
        }
        for (Snippets snippets : mSnippetsList) {
            if (snippets.id == id) {
                if (null != mSelSnippet &&
                        null != mOnCenterSnippetListener) {
                    mOnCenterSnippetListener.onUnSelCenterSnippet(mSelSnippet);
                }

                mSelSnippet = snippets;
                if (null != mOnCenterSnippetListener) {
                    mOnCenterSnippetListener.onCenterSnippetChange(mSelSnippet);
                }
                break;
            }
        }
        invalidate();
    }

    /**
     * 更新时间
     * @param id
     * @param start
     * @param end
     */
    public void updateSnippet(long id, long start, long end) {
        Snippets snippets = getSnippets(id);
        if (null != snippets) {
            // A negative value leaves that edge unchanged, so each edge can be set on its own.
            if (start >= 0) {
                snippets.start = start;
            }
            if (end >= 0) {
                snippets.end = end;
            }

            // When the selected snippet no longer covers the needle, the view scrolls so the
            // needle lands just inside the nearer edge. Example: mRatio 0.1, needle at 5000 ms and
            // new end 4000 ms give offset (4000-5000)*0.1-1 = -101 px, putting the needle near
            // 3990 ms. If the needle is still inside, offset stays 0 and handleTouchMove does
            // nothing.
            if (mSelSnippet == snippets) {
                long curNeedleValue = getCenterNeedleValue();
                float offset = 0;
                if (curNeedleValue > snippets.end) {
                    offset = (snippets.end - curNeedleValue) * mRatio - 1;
                } else if (curNeedleValue < snippets.start) {
                    offset = (snippets.start - curNeedleValue) * mRatio + 1;
                }
                handleTouchMove(offset);
            }

            invalidate();
        }
    }

    /**
     * 删除指定id片段
     * @param id
     */
    public void removeSnippets(long id) {
        Snippets findSnippets = null;
        for (Snippets snippets : mSnippetsList) {
            if (snippets.id == id) {
                findSnippets = snippets;
                break;
            }
        }

        if (findSnippets != null) {
            mSnippetsList.remove(findSnippets);
            // The selection is cleared only when the removed snippet was selected; another snippet
            // under the needle is not picked until the next scroll.
            unSelSnippet(findSnippets);
        }

        invalidate();
    }

    public Snippets getSnippets(long id) {
        for (Snippets snippets : mSnippetsList) {
            if (snippets.id == id) {
                return snippets;
            }
        }

        return null;
    }

    private void unSelSnippet(Snippets unSelSnippets) {
        if (null != mSelSnippet &&
                unSelSnippets == mSelSnippet) {

            if (null != mOnCenterSnippetListener) {
                mOnCenterSnippetListener.onUnSelCenterSnippet(unSelSnippets);
            }
            mSelSnippet = null;
        }
    }

    public List<Snippets> getAllSnippets() {
        // Returns the live list the view draws and edits, so changes made through it show on the
        // next redraw and affect neighbour limits while dragging.
        return mSnippetsList;
    }

    public boolean hasSnippets() {
        return null != mSnippetsList && mSnippetsList.isEmpty() == false;
    }

    /**
     *
     * @param xOffset 水平移动的像素偏移
     */
    public void setOffset(float xOffset) {
        // Positive values scroll toward later times; handleTouchMove rounds and clamps the shift,
        // and listeners fire as for a touch scroll.
        handleTouchMove(xOffset);
        invalidate();
    }

    /**
     * 片段背景高度，0 表示使用控件高度
     * @param maskHeight
     */
    public void setMaskHeight(int maskHeight) {
        mMaskHeight = maskHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets stacking: background, every snippet band, the selected snippet's
        // handles, then the needle on top.
        drawBg(canvas);

        for (Snippets snippets : mSnippetsList) {
            drawSnippets(canvas, snippets);
        }

        drawSelSnippets(canvas, mSelSnippet);
        drawNeedle(canvas);

    }
    private void drawNeedle(Canvas canvas) {
        if (null == mBitmapPaint) {
            mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (null == mNeedleBitmap) {
            mNeedleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon_indicator);
        }

        if (null == mNeedleRect) {
            mNeedleRect = new Rect();
            // Computed once from the view size at first draw, centered horizontally and spanning
            // the full height.
            mNeedleRect.set(getWidth()/2 - mNeedleBitmap.getWidth()/2, 0, getWidth()/2 + mNeedleBitmap.getWidth()/2, getHeight());
        }

        canvas.drawBitmap(mNeedleBitmap, null, mNeedleRect, mBitmapPaint);
    }

    private void drawSnippets(Canvas canvas, Snippets snippets) {
        if (null == mCacheRect) {
            mCacheRect = new Rect();
        }
        if (null == mColorPaint) {
            mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        mColorPaint.setColor(mSnippetsColor);
        int width = getWidth();
        int height = getHeight();
        // A mask height of 0 makes the band use the full view height.
        int drawHeight = (mMaskHeight != 0) ? mMaskHeight : height;

        // The band's bottom sits mDrawHOffset above the view's bottom, so top = height -
        // drawHeight - mDrawHOffset.
        int drawH = height - drawHeight - mDrawHOffset;
        // 加上控件宽度的一半，使时间位置相对中心线显示
        float offsetXTmp = width / 2;
        // Example: width 1000, mRatio 0.1, mCurOffsetX 300 and start 2000 ms give x = 200 - 300 +
        // 500 = 400.
        mCacheRect.set((int) (getSnippetPos(snippets.start) - mCurOffsetX + offsetXTmp),
                drawH,
                (int) (getSnippetPos(snippets.end) - mCurOffsetX + offsetXTmp),
                drawH + drawHeight);
        canvas.drawRect(mCacheRect, mColorPaint);
    }

    private void drawSelSnippets(Canvas canvas, Snippets snippets) {
        if (null == snippets) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // 加上控件宽度的一半，使时间位置相对中心线显示
        float offsetXTmp = width / 2;
        float leftPos = getSnippetPos(snippets.start) - mCurOffsetX + offsetXTmp;
        float rightPos = getSnippetPos(snippets.end) - mCurOffsetX + offsetXTmp;

        if (null == mBitmapPaint) {
            mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (null == mNormalThumb) {
            mNormalThumb = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon_handle);
        }
        if (null == mSelThumb) {
            mSelThumb = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon_handle_selected);
        }
        Bitmap leftBitmap = mNormalThumb;
        Bitmap rightBitmap = mNormalThumb;
        // Only the handle being dragged uses the selected bitmap; both are laid out with the
        // normal bitmap's width.
        if (mSelThumbId == SEL_THUMB_ID_LEFT) {
            leftBitmap = mSelThumb;
        } else if (mSelThumbId == SEL_THUMB_ID_RIGHT) {
            rightBitmap = mSelThumb;
        }

        // Handles sit outside the band: the left one ends at the start edge and the right one
        // begins at the end edge, each the full view height. mCacheRect is allocated by
        // drawSnippets, which onDraw calls first for the list entries.
        mCacheRect.set((int) (leftPos - mNormalThumb.getWidth()), 0,
                (int) leftPos, height);
        canvas.drawBitmap(leftBitmap, null, mCacheRect, mBitmapPaint);

        mCacheRect.set((int) rightPos, 0,
                (int) (rightPos + mNormalThumb.getWidth()), height);
        canvas.drawBitmap(rightBitmap, null, mCacheRect, mBitmapPaint);
    }

    private void drawBg(Canvas canvas) {
        if (null == mBgDrawable) {
            mBgDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.mask);

        }

        // begin is the screen x of time 0 less the margin, so the strip reaches mBgLefMargin
        // before the timeline start; the bounds are then kept within -margin on the left and width
        // + 2*margin on the right.
        float begin = timeToPos(0) - mCurOffsetX - mBgLefMargin;
        float width = mContentWidth + 2 * mBgLefMargin;
        int right = (int) begin + (int) width;
        if (right > (getWidth() + 2 * mBgLefMargin)) {
            right = getWidth() + 2 * mBgLefMargin;
        }

        if (begin < -mBgLefMargin) {
            begin = -mBgLefMargin;
        }
        mBgDrawable.setBounds((int) begin,
                0,
                right,
                getHeight());
        mBgDrawable.draw(canvas);
    }

    public void setContentWidth(int contentWidth) {
        mContentWidth = contentWidth;

    }

    private int getSliderWidth() {
        // Before the first draw decodes the handle bitmap, hit tests use 50 px as the handle
        // width.
        return mNormalThumb != null ? mNormalThumb.getWidth() : 50;
    }

    /**
     *
     * @param ratio should grater than 0
     */
    public void setRatio(float ratio) {
        // The needle time is read with the old ratio and converted back with the new one, so
        // zooming keeps the same time under the needle. Example: 2505 ms at ratio 0.1 becomes
        // offset 501 at ratio 0.2. No listener is called here.
        long time = getCenterNeedleValue();
        mRatio = ratio;

        mCurOffsetX = (int) getSnippetPos(time);
        invalidate();
    }

    private float getSnippetPos(long value) {
        return value * mRatio;
    }

    /**
     * Gives the x at zero scroll; subtract mCurOffsetX for the on-screen x.
     */
    private float timeToPos(long value) {
        return value * mRatio + getWidth() / 2;
    }

    private long posToTime(float pos) {
        // Inverse of timeToPos; callers pass mCurOffsetX + x so a screen x maps to a time, clamped
        // to [0, mMaxValue].
        long v = (long) ((pos - getWidth() / 2) / mRatio);
        if (v < 0) {
            v = 0;
        }

        if (v > mMaxValue) {
            v = mMaxValue;
        }

        return v;
    }

    /**
     * 设置初始时间所在的位置
     * @param centerValue 当前设置的时间值
     */
    public void setCenterNeedleValue(long centerValue) {
        // timeToPos minus half the width is just centerValue*mRatio, the offset that puts
        // centerValue under the needle; setOffset receives the difference from the current offset.
        int centerOffset = (int) (timeToPos(centerValue) - getWidth() / 2);
        //触摸移动时不设置，避免覆盖
        if (mTouchX < 0) {
            // The center-value listener is detached during the move so a value pushed in from
            // outside is not reported back; the offset and snippet listeners still fire.
            OnCenterValueChangeListener listener = mOnCenterValueChangeListener;
            mOnCenterValueChangeListener = null;
            setOffset(centerOffset - mCurOffsetX);
            mOnCenterValueChangeListener = listener;
        }
    }

    /**
     * 中心线拉动，获取当前时间位置
     * @return 当前时间
     */
    public long getCenterNeedleValue() {
        // 0.5f 用于四舍五入
        long v = (long)(((float)mCurOffsetX + 0.5f) / mRatio);
        // Example: mCurOffsetX 250 at mRatio 0.1 gives 250.5/0.1 = 2505 ms, then the result is
        // clamped to [0, mMaxValue].
        if (v < 0) {
            v = 0;
        }

        if (v > mMaxValue) {
            v = mMaxValue;
        }

        return v;
    }

    public void setSlideListener(OnSlideListener slideListener) {
        mOnSlideListener = slideListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Hit test against the selected snippet only: a touch within one handle width
                // either side of an edge grabs it, and the left edge wins where both zones overlap
                // on a short snippet.
                Snippets selSnippet = getSelSnippet();
                if (null == selSnippet) {
                    mSelThumbId = SEL_THUMB_ID_NONE;
                } else {
                    float leftX = timeToPos(selSnippet.start) - mCurOffsetX;
                    float rightX = timeToPos(selSnippet.end) - mCurOffsetX;

                    float sliderWidth = getSliderWidth();

                    if (x > leftX - sliderWidth && x < leftX + sliderWidth) {
                        mSelThumbId = SEL_THUMB_ID_LEFT;
                    } else if (x > rightX - sliderWidth && x < rightX + sliderWidth) {
                        mSelThumbId = SEL_THUMB_ID_RIGHT;
                    } else {
                        mSelThumbId = SEL_THUMB_ID_NONE;
                    }
                }

                if (null != mOnSlideListener) {
                    mOnSlideListener.onSelSlideDown(mSelThumbId);
                }

                mTouchX = x;
                mTouchDownX = x;
                // Stays null when nothing is selected, which makes every move in this gesture
                // scroll the timeline.
                mMovingSnippets = selSnippet;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mMovingSnippets != null && mSelThumbId != SEL_THUMB_ID_NONE) {
                    if (mSelThumbId == SEL_THUMB_ID_LEFT) {
                        // leftMinTime becomes the latest end among other snippets that end before
                        // this start or overlap it from the left, or -1 when there are none, so
                        // the start cannot cross into a left neighbour.
                        long leftMinTime = -1;
                        for (Snippets snippets : mSnippetsList) {
                            if (snippets != mMovingSnippets) {
                                if (snippets.end >= mMovingSnippets.start) {
                                    if (snippets.start < mMovingSnippets.start) {
                                        if (leftMinTime < snippets.end) {
                                            leftMinTime = snippets.end;
                                        }
                                    }
                                } else {
                                    if (leftMinTime < snippets.end) {
                                        leftMinTime = snippets.end;
                                    }
                                }
                            }
                        }

                        long cur = posToTime(mCurOffsetX + x);
                        // A finger at or before the limit is dropped: break skips auto-scroll, the
                        // listener and the mTouchX update, though the view still redraws. Example:
                        // a neighbour ending at 3000 ms rejects 2800 ms and accepts 3200 ms.
                        if (cur > leftMinTime) {
                            mMovingSnippets.start = posToTime(mCurOffsetX + x);
                            mSnippetsChecker.checkSnippet(mMovingSnippets);
                            // checkStartTime then keeps the snippet at least 1 s long and its
                            // start at 0 or later.
                            mMovingSnippets.checkStartTime();
                        } else {
                            break;
                        }

                    } else if (mSelThumbId == SEL_THUMB_ID_RIGHT) {
                        // The right limit is the earliest start among other snippets that end
                        // after this one's end, or one past mMaxValue when there is none, so the
                        // video end stays reachable.
                        long rightMinTime = mMaxValue + 1;

                        for (Snippets snippets : mSnippetsList) {
                            if (snippets != mMovingSnippets) {
                                if (snippets.start <= mMovingSnippets.end) {
                                    if (snippets.end > mMovingSnippets.end) {
                                        if (rightMinTime > snippets.start) {
                                            rightMinTime = snippets.start;
                                        }
                                    }
                                } else {
                                    if (rightMinTime > snippets.start) {
                                        rightMinTime = snippets.start;
                                    }
                                }
                            }
                        }

                        long cur = posToTime(mCurOffsetX + x);
                        if (cur < rightMinTime) {
                            mMovingSnippets.end = posToTime(mCurOffsetX + x);
                            mSnippetsChecker.checkSnippet(mMovingSnippets);
                            // checkEndTime then keeps the snippet at least 1 s long and caps the
                            // end at mMaxValue.
                            mMovingSnippets.checkEndTime(mMaxValue);
                        } else {
                            break;
                        }
                    }

                    if (mSelThumbId != SEL_THUMB_ID_NONE) {
                        // Auto-scroll runs only while a handle is dragged. It moves the timeline,
                        // and the edge follows on the next move event, when mCurOffsetX + x is
                        // mapped to a time again.
                        startSnippetTimeUpdate();
                    }
                    if (null != mOnSlideListener &&
                            mMovingSnippets != null) {
                        if (mSelThumbId == SEL_THUMB_ID_LEFT) {
                            mOnSlideListener.onSelSlideChange(mSelThumbId, mMovingSnippets.start);
                        } else if (mSelThumbId == SEL_THUMB_ID_RIGHT) {
                            mOnSlideListener.onSelSlideChange(mSelThumbId, mMovingSnippets.end);
                        }
                    }
                } else {
                    // A finger moving right gives a negative offset, scrolling toward earlier
                    // times so the content follows the finger.
                    float offset = mTouchX - x;
                    handleTouchMove(offset);
                }
                mTouchX = x;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Auto-scroll stops first, and onSnippetTimeChangeEnd must run before mSelThumbId
                // is reset because it reads which edge was dragged.
                cancelSnippetTimeUpdate();
                if (null != mMovingSnippets
                        && mSelThumbId !=SEL_THUMB_ID_NONE) {
                    onSnippetTimeChangeEnd(mMovingSnippets);
                }
                if (null != mOnSlideListener) {
                    mOnSlideListener.onSelSlideUp(mSelThumbId);
                }

                mMovingSnippets = null;
                mSelThumbId = SEL_THUMB_ID_NONE;
                // Back to -1 so setCenterNeedleValue is honored again.
                mTouchX = -1;
                break;
            }
            default:
                break;
        }
        invalidate();
        super.onTouchEvent(event);
        // Returning true consumes the gesture, so later move and up events keep arriving here.
        return true;
    }

    private void handleTouchMove(float offset) {
        if (offset > -SLIDE_MOVE_OFFSET_SLOP &&
                offset < SLIDE_MOVE_OFFSET_SLOP) {
            return;
        }
        // The change reported to the offset listener is taken after clamping, so it can be smaller
        // than offset, or 0 at either end.
        int oldValue = mCurOffsetX;
        mCurOffsetX = (int)(mCurOffsetX + offset + 0.5f);
        DLog.e("handleTouchMove", "offsetx = " + mCurOffsetX);
        checkOffsetX();

        if (null != mOnOffsetChangeListener) {
            mOnOffsetChangeListener.offsetChange(mCurOffsetX - oldValue);
        }

        if (null != mOnCenterValueChangeListener) {
            mOnCenterValueChangeListener.centerValueChangeListener(getCenterNeedleValue());
        }

        // A selected snippet still under the needle keeps the selection. Otherwise every snippet
        // under the needle is reported in list order and the last one stays selected; with none,
        // the selection stays null.
        if (null != mSelSnippet) {
            if (!isCenterSnippets(mSelSnippet)) {
                if (null != mOnCenterSnippetListener) {
                    mOnCenterSnippetListener.onUnSelCenterSnippet(mSelSnippet);
                }
                mSelSnippet = null;
            } else {
                return;
            }
        }

        for (Snippets snippets : mSnippetsList) {
            if (isCenterSnippets(snippets)) {
                mSelSnippet = snippets;
                if (null != mOnCenterSnippetListener) {
                    mOnCenterSnippetListener.onCenterSnippetChange(snippets);
                }
            }
        }
    }

    private void checkOffsetX() {
        if (mCurOffsetX < 0) {
            mCurOffsetX = 0;
        }

        // Example: mMaxValue 60000 ms at mRatio 0.1 allows offsets from 0 to 6000 px.
        int maxOffsetX = (int) getSnippetPos(mMaxValue);
        if (mCurOffsetX > maxOffsetX) {
            mCurOffsetX = maxOffsetX;
        }
    }

    private void startSnippetTimeUpdate() {
        if (!mIsSnippetTimeUpdating) {
            mIsSnippetTimeUpdating = true;
            // One message starts the loop; the handler re-posts itself with no delay while the
            // flag stays true.
            mHandler.sendEmptyMessage(MSG_UPDATE);
        }
    }

    private void cancelSnippetTimeUpdate() {
        // Clearing the flag and removing queued messages together stop the loop.
        mIsSnippetTimeUpdating = false;
        mHandler.removeMessages(MSG_UPDATE);
    }

    /**
     * 调节结束后，若中心线不在片段内，则移动时间轴使中心线落在被拖动端点的内侧
     * @param snippets 片段
     */
    private void onSnippetTimeChangeEnd(Snippets snippets) {
        float leftPos = timeToPos(snippets.start) - mCurOffsetX;
        float rightPos = timeToPos(snippets.end) - mCurOffsetX;
        // Acts when the needle is outside the snippet or within 1 px of an edge, and scrolls so
        // the needle sits 1 px inside the dragged edge. Example: width 1000 and a left edge at x
        // 550 give offset 51, moving that edge to x 499.
        if (leftPos > getWidth() / 2 - 1 || rightPos < getWidth() / 2 + 1) {
            if (mSelThumbId == SEL_THUMB_ID_LEFT) {
                handleTouchMove(leftPos - getWidth() / 2 + 1);
            } else if (mSelThumbId == SEL_THUMB_ID_RIGHT) {
                handleTouchMove(rightPos - getWidth() / 2 - 1);
            }
        }
        return;
    }

    public void setOnOffsetChangeListener(OnOffsetChangeListener offsetChangeListener) {
        mOnOffsetChangeListener = offsetChangeListener;
    }

    public void setCenterValueChangeListener(OnCenterValueChangeListener centerValueChangeListener) {
        mOnCenterValueChangeListener = centerValueChangeListener;
    }

    public void setCenterSnippetListener(OnCenterSnippetListener centerSnippetListener) {
        mOnCenterSnippetListener = centerSnippetListener;
    }


    public Snippets getSelSnippet() {
        return mSelSnippet;
    }

    public boolean isCenterSnippets(Snippets snippets) {
        // A snippet counts as centered when its start is left of the view center plus 1 px and its
        // end is at or right of the center.
        float leftPos = timeToPos(snippets.start) - mCurOffsetX;
        float rightPos = timeToPos(snippets.end) - mCurOffsetX;
        float centerPos = getWidth() * 0.5f;
        if (leftPos <= centerPos ||
                leftPos - centerPos < 1) {

            if (rightPos >= centerPos) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Looks up by list position, not id, and returns null when the index is out of range. Java
     * picks this overload for int arguments and getSnippets(long) for long ones.
     */
    public Snippets getSnippets(int index) {
        return index >= 0 && index < mSnippetsList.size() ? mSnippetsList.get(index) : null;
    }

    public int getSelSnippetIndex() {
        for (int i = 0; i < mSnippetsList.size(); i++) {
            // Compared by reference, so -1 is returned when nothing is selected.
            if (mSnippetsList.get(i) == mSelSnippet) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Times are in milliseconds; the fields are public and changed in place by the view, so any
     * holder of a reference sees edits.
     */
    public static class Snippets implements Comparable<Snippets> {
        public long id;
        public long start;
        public long end;

        @Override
        public int compareTo(Snippets o) {
            // Orders by start only, so snippets sharing a start compare equal whatever their ids
            // or ends.
            return this.compare(o);
        }

        Snippets(long id, long start, long end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }

        /**
         * 避免起始时间小于最小限制
         */
        void checkStartTime() {
            // Example: end 5000 and a dragged start of 4500 give start 4000. The toast shows only
            // while the stored flag is true, and the flag is then saved as false.
            if (this.start > (end - MIN_SNIPPET_DURATION)) {
                if (SpUtils.obtain().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.showShort(R.string.at_least_one_second_of_video);
                    SpUtils.obtain().save("show_snippet_tip", false);
                }
                this.start = end - MIN_SNIPPET_DURATION;
            }

            // Applied after the length rule, so a snippet ending at 800 ms gets start -200 and
            // then 0, staying under 1 s.
            if (this.start < 0) {
                this.start = 0;
            }
        }

        /**
         * 避免终止时间不合法
         * @param maxSize
         */
        void checkEndTime(long maxSize) {
            // Example: start 59500 with a 60000 ms limit gives end 60500 from the length rule,
            // then 60000 from the cap, leaving 500 ms.
            if (this.end < (this.start + MIN_SNIPPET_DURATION)) {
                if (SpUtils.obtain().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.showShort(R.string.at_least_one_second_of_video);
                    SpUtils.obtain().save("show_snippet_tip", false);
                }
                this.end = this.start + MIN_SNIPPET_DURATION;
            }

            if (this.end > maxSize) {
                this.end = maxSize;
            }

        }

        public int compare(Snippets next) {
            // A null argument compares equal instead of throwing.
            if (next == null) {
                return 0;
            }

            if (this.start < next.start) {
                return -1;
            } else if (this.start > next.start) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Receives the clamped pixel change of each scroll handled by handleTouchMove.
     */
    public interface OnOffsetChangeListener {
        void offsetChange(int offset);
    }

    /**
     * Receives the needle time after each scroll handled by handleTouchMove.
     */
    public interface OnCenterValueChangeListener {
        void centerValueChangeListener(long value);
    }

    /**
     * Tracks the snippet under the needle; the old snippet's unselect is sent before a new one is
     * announced.
     */
    public interface OnCenterSnippetListener {
        void onCenterSnippetChange(Snippets centeredSnippets);

        void onUnSelCenterSnippet(Snippets unCenterSnippets);
    }

    /**
     * Down and up report the handle id grabbed, 0 for none; change reports the new edge time while
     * a handle is dragged.
     */
    public interface OnSlideListener {
        /**
         * 拖动选择线时时间变化
         * @param selThumbSel
         * @param value
         */
        void onSelSlideChange(int selThumbSel, long value);

        /**
         * 当前选择线按下
         * @param selThumbSel
         */
        void onSelSlideDown(int selThumbSel);

        /**
         * 当前选择线抬起
         * @param selThumbSel
         */
        void onSelSlideUp(int selThumbSel);
    }

    private class SnippetsChecker {
        SnippetSeekBarForSpeed mSeekBar;
        List<Snippets> mSnippetsList;

        SnippetsChecker(SnippetSeekBarForSpeed seekBar, List<Snippets> snippetsList) {
            mSeekBar = seekBar;
            mSnippetsList = snippetsList;
        }

        void checkSnippet(Snippets snippets) {

        }
    }

    /**
     * The weak reference lets the view be collected while messages are queued; once it is gone the
     * loop stops, since nothing is re-posted.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<SnippetSeekBarForSpeed> mRef;

        public UpdateHandler(SnippetSeekBarForSpeed seekBar) {
            mRef = new WeakReference<>(seekBar);
        }

        @Override
        public void handleMessage(Message msg) {
            // Removing pending copies keeps a single message in flight.
            removeMessages(MSG_UPDATE);
            SnippetSeekBarForSpeed seekBar = mRef.get();
            if (seekBar == null) {
                return;
            }

            float offset = 0;
            // Only the outer quarters scroll, and only after the finger has moved more than 2 px
            // from the down point toward that edge. Speed grows with depth into the quarter: width
            // 1000 and finger at 100 give (100-250)*100/1000-5 = -20 px per message, and at 900
            // they give +20.
            if (seekBar.mTouchX < seekBar.getWidth() / 4) {
                // 手指靠近左侧边缘，向左滚动
                if (seekBar.mTouchX < seekBar.mTouchDownX - 2) {
                    offset = (seekBar.mTouchX - seekBar.getWidth() / 4) * 100 / seekBar.getWidth() - 5;
                }
            } else if (seekBar.mTouchX > seekBar.getWidth() * 3 / 4) {
                if (seekBar.mTouchX > seekBar.mTouchDownX + 2) {
                    offset = (seekBar.mTouchX - seekBar.getWidth() * 3 / 4) * 100 / seekBar.getWidth() + 5;
                }
            }
            DLog.i(TAG, "handleMessage offset:" + offset);

            // An offset of 0 in the middle half is ignored by handleTouchMove, yet the loop keeps
            // running until cancelSnippetTimeUpdate.
            seekBar.handleTouchMove(offset);
            seekBar.invalidate();

            if (seekBar.mIsSnippetTimeUpdating) {
                sendEmptyMessage(MSG_UPDATE);
            }
        }
    }
}
