/*
 * Horizontal timeline for picking clip ranges. Times are mapped to pixels by mRatio, and the
 * content is scrolled by mCurOffsetX, so the fixed needle in the middle of the view marks the time
 * that getCenterNeedleValue returns. Ranges are held as Snippets in one list and drawn as colored
 * bars over a nine-patch background. The snippet under the needle becomes the selected one and
 * gets a drag handle on each edge. A touch that starts on a handle drags that edge, any other drag
 * scrolls through handleTouchMove (which also re-picks the selection and notifies listeners), and
 * while an edge is dragged UpdateHandler loops to keep the edge under the finger and auto-scroll
 * near the view's sides. mMaxValue bounds every time value and scroll offset, so setMaxValue
 * should come first.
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

import com.sylelin.net.preference.SpUtils;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.ToastUtils;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SnippetSeekBar extends View {
    private static final String TAG = SnippetSeekBar.class.getSimpleName();

    /**
     * Scroll deltas smaller than this many pixels in either direction are ignored by
     * handleTouchMove, so a zero offset never scrolls or fires listeners.
     */
    private static final float SLIDE_MOVE_OFFSET_SLOP = 0.01f;

    /**
     * The one message code UpdateHandler loops on while an edge is being dragged.
     */
    private static final int MSG_UPDATE = 4008;

    private static final int MIN_SNIPPET_DURATION = 1000; //剪辑视频最小时间间隔

    /**
     * Kept in insertion order; drawing, hit tests and the centered-snippet scan all walk this list
     * in that order.
     */
    private ArrayList<Snippets> mSnippetsList = new ArrayList<>();

    private NinePatchDrawable mBgDrawable;

    /**
     * Largest time value; posToTime, getCenterNeedleValue, checkOffsetX and addSnippet all clamp
     * to it, and it stays 0 until setMaxValue is called.
     */
    private long mMaxValue;

    /**
     * Scroll position in pixels, equal to the needle's time times mRatio; checkOffsetX keeps it in
     * 0..mMaxValue*mRatio.
     */
    private int mCurOffsetX = 0; //当前位置
    /**
     * Pixel width of the whole timeline, used only to size the background; the caller must keep it
     * in step with mRatio.
     */
    private int mContentWidth;

    private Paint mBitmapPaint;
    private Bitmap mNeedleBitmap;
    private Rect mNeedleRect;

    private Paint mColorPaint;
    private int mSnippetsColor = ComponentContext.getContext()
            .getResources().getColor(R.color.snippet_sel_color);

    /**
     * Height of the snippet bars; 0 means the bars fill the full view height.
     */
    private int mMaskHeight = 0;
    /**
     * Gap kept below the snippet bars, so a bar's bottom sits this many pixels above the view's
     * bottom.
     */
    private int mDrawHOffset = ComponentContext.getContext()
            .getResources().getDimensionPixelSize(R.dimen.edit_video_snippet_mask_top_margin);

    /**
     * The background is widened by this margin on both sides of the timeline.
     */
    private int mBgLefMargin = ComponentContext.getContext()
            .getResources().getDimensionPixelSize(R.dimen.edit_video_snippet_mask_left_margin);

    /**
     * Pixels per time unit. For example, with 0.1 a 60000-long timeline spans 6000 pixels.
     */
    private float mRatio = 1.0f;

    private Bitmap mNormalThumb;
    private Bitmap mSelThumb;

    /**
     * Last x of the current gesture, or -1 when no finger is down; setCenterNeedleValue checks
     * this to ignore seeks during a gesture.
     */
    private float mTouchX = -1.0f;
    /**
     * x where the gesture began; UpdateHandler auto-scrolls only once the finger has moved more
     * than 2 pixels toward the edge it is near.
     */
    private float mTouchDownX = -1.0f;

    /**
     * Which handle the current gesture drags; draw code shows the selected bitmap for it, and it
     * is reset to NONE on up or cancel.
     */
    private int mSelThumbId = SEL_THUMB_ID_NONE;
    public static final int SEL_THUMB_ID_NONE = 0;
    public static final int SEL_THUMB_ID_LEFT = 1;
    public static final int SEL_THUMB_ID_RIGHT = 2;
    /**
     * True while the UpdateHandler loop is running; it keeps the loop from being started twice.
     */
    private boolean mIsSnippetTimeUpdating = false;

    /**
     * The snippet covering the needle, or null; changes to it go through OnCenterSnippetListener
     * with an unselect call before each new select.
     */
    private Snippets mSelSnippet;

    private Rect mCacheRect;

    /**
     * The snippet whose edge the current gesture edits; it is captured on down so a later change
     * of selection does not retarget the drag.
     */
    private Snippets mMovingSnippets;

    private SnippetsChecker mSnippetsChecker;

    private OnOffsetChangeListener mOnOffsetChangeListener;
    private OnCenterValueChangeListener mOnCenterValueChangeListener;
    private OnSlideListener mOnSlideListener;
    private OnCenterSnippetListener mOnCenterSnippetListener;

    /**
     * Created during field setup on the thread that builds the view, so its messages run on that
     * thread's looper.
     */
    private Handler mHandler = new UpdateHandler(this);

    public SnippetSeekBar(Context context) {
        this(context, null);
    }

    public SnippetSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnippetSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mSnippetsChecker = new SnippetsChecker(this, mSnippetsList);
    }

    public void setMaxValue(long maxValue) {
        mMaxValue = maxValue;
    }

    public long addSnippet(long start, long end) {
        // The id starts at the current clock value and counts up past taken ids, so two adds in
        // the same millisecond still get distinct ids.
        long id = System.currentTimeMillis();
        while (getSnippets(id) != null) {
            id++;
        }
        return addSnippet(id, start, end);
    }

    public long addSnippet(long id, long start, long end) {
        // The end is clamped before the range check, so setMaxValue must come first; with the
        // default 0 every add is rejected.
        end = end > mMaxValue ? mMaxValue : end;

        if (start < 0 || start >= end) {
            return -1;
        }

        boolean hasSnippet = false;
        // An id already in the list is rejected with -1. The two-argument overload starts from
        // the current millisecond and moves on to the next unused id.
        for (Snippets snippets : mSnippetsList) {
            if (snippets.id == id) {
                hasSnippet = true;
                break;
            }
        }

        if (!hasSnippet) {
            Snippets snippets = new Snippets(id, start, end);
            mSnippetsList.add(snippets);

            // The new snippet is selected only if it already covers the needle; any previous
            // selection gets its unselect callback first.
            if (isCenterSnippets(snippets)) {
                if (mSelSnippet != null) {
                    if (mOnCenterSnippetListener != null) {
                        mOnCenterSnippetListener.onUnSelCenterSnippet(mSelSnippet);
                    }
                }

                mSelSnippet = snippets;
                if (mOnCenterSnippetListener != null) {
                    mOnCenterSnippetListener.onCenterSnippetChange(mSelSnippet);
                }
            }
            invalidate();
            return id;
        }
        return -1;
    }

    public void setSelSnippet(long id) {
        // Selecting the current snippet again is a no-op with no callbacks; an unknown id leaves
        // the selection as is, and the timeline is not scrolled to the snippet either way.
        if (mSelSnippet != null && mSelSnippet.id == id) {
            return;
        }
        Snippets snippet = null;
        for (Snippets snippets : mSnippetsList) {
            if (snippets.id == id) {
                snippet = snippets;
                break;
            }
        }

        if (snippet != null) {
            if (mSelSnippet != null) {
                if (mOnCenterSnippetListener != null) {
                    mOnCenterSnippetListener.onUnSelCenterSnippet(mSelSnippet);
                }
            }

            mSelSnippet = snippet;

            if (mOnCenterSnippetListener != null) {
                mOnCenterSnippetListener.onCenterSnippetChange(mSelSnippet);
            }
        }
        invalidate();
    }

    public void updateSnippet(long id, long start, long end) {
        Snippets snippet = getSnippets(id);
        if (snippet != null) {
            // A negative start or end leaves that side unchanged, so one edge can be updated
            // alone.
            if (start >= 0) {
                snippet.start = start;
            }

            if (end >= 0) {
                snippet.end = end;
            }

            // For the selected snippet the view scrolls so the needle is back inside it, one pixel
            // past the edge. For example, at ratio 0.1 with the needle at 5000 and a new end of
            // 4000 the offset is -1000*0.1-1 = -101 pixels; a needle already inside gives 0, which
            // handleTouchMove ignores.
            if (mSelSnippet == snippet) {
                long centerTime = getCenterNeedleValue();
                float offset = 0;
                if (centerTime > snippet.end) {
                    offset = (snippet.end - centerTime) * mRatio - 1;
                } else if (centerTime < snippet.start) {
                    offset = (snippet.start - centerTime) * mRatio + 1;
                }
                handleTouchMove(offset);
            }

            invalidate();
        }
    }

    public void removeSnippets(long id) {
        Snippets removeSnippets = null;
        for (Snippets snippets : mSnippetsList) {
            if (snippets.id == id) {
                removeSnippets = snippets;
                break;
            }
        }

        if (removeSnippets != null) {
            // Clears the selection with its callback only if the removed snippet was selected; no
            // other snippet is looked up under the needle here.
            mSnippetsList.remove(removeSnippets);
            unSelSnippet(removeSnippets);
        }
        invalidate();
    }

    /**
     * Matches by id; note that an int argument picks the index overload getSnippets(int) instead.
     */
    public Snippets getSnippets(long id) {
        Snippets snippets = null;
        for (Snippets tmp : mSnippetsList) {
            if (tmp.id == id) {
                snippets = tmp;
                break;
            }
        }
        return snippets;
    }

    private void unSelSnippet(Snippets removeSnippets) {
        if (mSelSnippet != null && removeSnippets == mSelSnippet) {
            if (mOnCenterSnippetListener != null) {
                mOnCenterSnippetListener.onUnSelCenterSnippet(removeSnippets);
            }
            mSelSnippet = null;
        }
    }

    public List<Snippets> getAllSnippets() {
        // Returns the internal list itself, so changes made by the caller show up in the next
        // draw.
        return mSnippetsList;
    }

    public boolean hasSnippets() {
        return mSnippetsList != null && !mSnippetsList.isEmpty();
    }

    /**
     * The offset is a pixel delta added to the current scroll position, not an absolute position.
     */
    public void setOffset(float offset) {
        handleTouchMove(offset);
        invalidate();
    }

    public void setMaskHeight(int maskHeight) {
        mMaskHeight = maskHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order sets the z-order: background, all bars, the selected snippet's handles, and the
        // needle on top.
        drawBg(canvas);
        for (Snippets snippets : mSnippetsList) {
            drawSnippets(canvas, snippets);
        }
        drawSelSnippets(canvas, mSelSnippet);

        drawNeedle(canvas);
    }

    private void drawNeedle(Canvas canvas) {
        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (mNeedleBitmap == null) {
            mNeedleBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.edit_icon_indicator);
        }

        // The needle rectangle is computed once from the view size at the first draw and reused
        // after that.
        if (mNeedleRect == null) {
            mNeedleRect = new Rect();
            mNeedleRect.set(getWidth() / 2 - mNeedleBitmap.getWidth() / 2, 0,
                    getWidth() / 2 + mNeedleBitmap.getWidth() / 2, getHeight());
        }
        canvas.drawBitmap(mNeedleBitmap, null, mNeedleRect, mBitmapPaint);
    }

    private void drawSnippets(Canvas canvas, Snippets snippets) {
        if (mCacheRect == null) {
            mCacheRect = new Rect();
        }
        if (mColorPaint == null) {
            mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        mColorPaint.setColor(mSnippetsColor);

        int width = getWidth();
        int height = getHeight();

        // Bars are bottom-aligned: top = height - drawHeight - mDrawHOffset, so with height 100,
        // mask 60 and offset 10 a bar spans y 30..90.
        int drawHeight = mMaskHeight == 0 ? height : mMaskHeight;

        int top = height - drawHeight - mDrawHOffset;
        // Content x minus scroll plus half the width puts time t at the needle when t*mRatio
        // equals mCurOffsetX.
        int left = (int) (getSnippetPos(snippets.start) - mCurOffsetX + width / 2);
        int right = (int) (getSnippetPos(snippets.end) - mCurOffsetX + width / 2);
        int bot = top + drawHeight;

        mCacheRect.set(left, top, right, bot);
        canvas.drawRect(mCacheRect, mColorPaint);
    }

    private void drawSelSnippets(Canvas canvas, Snippets snippets) {
        if (snippets == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        float left = getSnippetPos(snippets.start) - mCurOffsetX + width / 2;
        float right = getSnippetPos(snippets.end) - mCurOffsetX + width / 2;
        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        if (mNormalThumb == null) {
            mNormalThumb = BitmapFactory.decodeResource(
                    getResources(), R.drawable.edit_icon_handle);
        }
        if(mSelThumb == null) {
            mSelThumb = BitmapFactory.decodeResource(
                    getResources(), R.drawable.edit_icon_handle_selected);
        }

        Bitmap bitmapLeft = mNormalThumb;
        Bitmap bitmapRight = mNormalThumb;
        // Only the handle being dragged uses the selected bitmap; with no drag both use the normal
        // one.
        if (mSelThumbId == SEL_THUMB_ID_LEFT) {
            bitmapLeft = mSelThumb;
        } else if (mSelThumbId == SEL_THUMB_ID_RIGHT){
            bitmapRight = mSelThumb;
        }

        // The left handle sits just outside the start edge and the right handle just outside the
        // end edge, both at full view height; both use the normal handle's width.
        mCacheRect.set((int) (left - mNormalThumb.getWidth()), 0, (int) left, height);
        canvas.drawBitmap(bitmapLeft, null, mCacheRect, mBitmapPaint);
        mCacheRect.set((int) right, 0, (int) (right + mNormalThumb.getWidth()), height);
        canvas.drawBitmap(bitmapRight, null, mCacheRect, mBitmapPaint);
    }

    private void drawBg(Canvas canvas) {
        if (mBgDrawable == null) {
            mBgDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.mask);
        }

        // timeToPos(0) - mCurOffsetX is where time 0 lands on screen, so the background starts
        // there minus the margin.
        float backLeft = timeToPos(0) - mCurOffsetX;
        backLeft -= mBgLefMargin;
        int backright = (int) backLeft + mContentWidth + mBgLefMargin * 2;
        // Both ends are clamped to the visible area plus one margin, so the nine-patch is never
        // stretched far off screen.
        backright = backright > getWidth() + mBgLefMargin * 2 ? getWidth() + mBgLefMargin * 2 : backright;
        backLeft = backLeft < -mBgLefMargin ? -mBgLefMargin : backLeft;
        mBgDrawable.setBounds((int) backLeft, 0, backright, getHeight());
        mBgDrawable.draw(canvas);
    }

    public void setContentWidth(int width) {
        mContentWidth = width;
    }

    private int getSliderWidth() {
        // Until the handle bitmap is decoded at the first draw of a selection, hit tests use a
        // 50-pixel handle width.
        int width = 50;
        if (mNormalThumb != null) {
            width = mNormalThumb.getWidth();
        }
        return width;
    }

    public void setRatio(float ratio) {
        // The needle time is read at the old ratio and turned back into an offset at the new one,
        // so zooming keeps the needle on the same time. For example, 2000 at 0.1 is offset 200,
        // and at 0.2 it becomes 400.
        long time = getCenterNeedleValue();
        mRatio = ratio;

        mCurOffsetX = (int) getSnippetPos(time);
        checkOffsetX();

        invalidate();
    }

    private float getSnippetPos(long time) {
        return time * mRatio;
    }

    private float timeToPos(long time) {
        // Adds half the view width, so time 0 maps to the needle at zero scroll; for example,
        // width 1000 and ratio 0.1 put time 2000 at x 700.
        return time * mRatio + getWidth() / 2;
    }

    private long posToTime(float x) {
        // Inverse of timeToPos, clamped to 0..mMaxValue. Callers pass mCurOffsetX + touch x so
        // that a view x becomes a content x first.
        long time = (long) ((x - getWidth() / 2) / mRatio);
        if (time < 0) {
            return 0;
        }

        if (time > mMaxValue) {
            return mMaxValue;
        }

        return time;
    }

    public void setCenterNeedleValue(long value) {
        // Works out the absolute target offset (value * mRatio) and then scrolls by its difference
        // from the current one.
        int targetOffset = (int) (timeToPos(value) - getWidth() / 2);
        // Seeks are ignored while a finger is down, so playback updates do not fight the user's
        // drag.
        if (mTouchX < 0) {
            // The center-value listener is detached for the programmatic scroll, so a seek from
            // outside is not reported back to its caller.
            OnCenterValueChangeListener listener = mOnCenterValueChangeListener;
            mOnCenterValueChangeListener = null;
            setOffset(targetOffset - mCurOffsetX);
            mOnCenterValueChangeListener = listener;
        }
    }

    public long getCenterNeedleValue() {
        // Adds half a pixel before dividing. For example, offset 200 at ratio 0.1 gives
        // (200.5)/0.1 = 2005.
        long value = (long) ((mCurOffsetX + 0.5f) / mRatio);
        if (value < 0) {
            return 0;
        }

        if (value > mMaxValue) {
            return mMaxValue;
        }
        return value;
    }

    public void setSlideListener(OnSlideListener slideListener) {
        mOnSlideListener = slideListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int event_code = event.getAction();
        float x = event.getX();
        switch (event_code) {
            case MotionEvent.ACTION_DOWN:
                // On down, a handle is hit within one handle width either side of its edge; the
                // left edge is tested first, so it wins when a short snippet's handles overlap.
                Snippets selSnippets = getSelSnippet();
                if (selSnippets == null) {
                    mSelThumbId = SEL_THUMB_ID_NONE;
                } else {
                    float touchLeft = timeToPos(selSnippets.start) - mCurOffsetX;
                    float touchRight = timeToPos(selSnippets.end) - mCurOffsetX;
                    float sliderWidth = getSliderWidth();
                    if (x > touchLeft - sliderWidth && x < touchLeft + sliderWidth) {
                        mSelThumbId = SEL_THUMB_ID_LEFT;
                    } else if (x <= touchRight - sliderWidth || x >= touchRight + sliderWidth) {
                        mSelThumbId = SEL_THUMB_ID_NONE;
                    } else {
                        mSelThumbId = SEL_THUMB_ID_RIGHT;
                    }
                }

                if (mOnSlideListener != null) {
                    mOnSlideListener.onSelSlideDown(mSelThumbId);
                }

                // Any down starts a gesture, even with no snippet selected; mMovingSnippets is
                // then null and moves only scroll.
                mTouchX = x;
                mTouchDownX = x;
                mMovingSnippets = selSnippets;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The auto-scroll loop is stopped before the final recenter, so no queued message
                // moves the edge again after release.
                cancelSnippetTimeUpdate();

                // After an edge drag the view scrolls so the needle stays inside the edited
                // snippet.
                if (mMovingSnippets != null && mSelThumbId != SEL_THUMB_ID_NONE) {
                    onSnippetTimeChangeEnd(mMovingSnippets);
                }

                if (mOnSlideListener != null) {
                    mOnSlideListener.onSelSlideUp(mSelThumbId);
                }

                // Resetting mTouchX to -1 ends the gesture, which lets setCenterNeedleValue seek
                // again.
                mMovingSnippets = null;
                mSelThumbId = SEL_THUMB_ID_NONE;
                mTouchX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMovingSnippets != null && mSelThumbId != SEL_THUMB_ID_NONE) {
                    if (mSelThumbId == SEL_THUMB_ID_LEFT) {
                        // The dragged edge follows the finger; checkStartTime then enforces the
                        // minimum length and the lower bound of 0.
                        mMovingSnippets.start = posToTime(mCurOffsetX + x);
                        mSnippetsChecker.checkSnippet(mMovingSnippets);
                        mMovingSnippets.checkStartTime();
                    } else if (mSelThumbId == SEL_THUMB_ID_RIGHT) {
                        mMovingSnippets.end = posToTime(mCurOffsetX + x);
                        mSnippetsChecker.checkSnippet(mMovingSnippets);
                        mMovingSnippets.checkEndTime(mMaxValue);
                    }

                    // The loop is started on the first move of an edge drag; later moves only
                    // update the edge because the flag is already set.
                    if (mSelThumbId != SEL_THUMB_ID_NONE) {
                        startSnippetTimeUpdate();
                    }

                    if (mOnSlideListener != null && mMovingSnippets != null) {
                        if (mSelThumbId == SEL_THUMB_ID_LEFT) {
                            mOnSlideListener.onSelSlideChange(mSelThumbId, mMovingSnippets.start);
                        } else if (mSelThumbId == SEL_THUMB_ID_RIGHT) {
                            mOnSlideListener.onSelSlideChange(mSelThumbId, mMovingSnippets.end);
                        }
                    }

                    mTouchX = x;
                    invalidate();
                    super.onTouchEvent(event);
                    // An edge drag returns here without scrolling; scrolling during a drag comes
                    // only from UpdateHandler.
                    return true;
                }
                // Dragging right gives a negative delta, so content moves with the finger and the
                // needle time decreases.
                handleTouchMove(mTouchX - x);
                mTouchX = x;
                break;
        }
        invalidate();
        super.onTouchEvent(event);
        return true;
    }

    private void handleTouchMove(float offset) {
        if (offset <= -SLIDE_MOVE_OFFSET_SLOP || offset >= SLIDE_MOVE_OFFSET_SLOP) {
            int preOffset = mCurOffsetX;
            // Rounds half up to whole pixels. For example, 100 + 2.3 becomes 102, and 100 - 2.3
            // becomes 98.
            mCurOffsetX = (int) (preOffset + offset + 0.5f);
            checkOffsetX();
            if (mOnOffsetChangeListener != null) {
                // Reports the delta after clamping, which can be smaller than the requested offset
                // or 0 at either end.
                mOnOffsetChangeListener.offsetChange(mCurOffsetX - preOffset);
            }
            if (mOnCenterValueChangeListener != null) {
                mOnCenterValueChangeListener.centerValueChangeListener(getCenterNeedleValue());
            }

            // A selection that still covers the needle is kept with no callbacks and no scan.
            if (mSelSnippet != null) {
                if (isCenterSnippets(mSelSnippet)) {
                    return;
                }

                if (mOnCenterSnippetListener != null) {
                    mOnCenterSnippetListener.onUnSelCenterSnippet(mSelSnippet);
                }
                mSelSnippet = null;
            }

            // Every snippet under the needle is selected in turn with a callback for each, so with
            // overlapping snippets the last one in list order ends up selected.
            for (Snippets snippets : mSnippetsList) {
                if (isCenterSnippets(snippets)) {
                    mSelSnippet = snippets;
                    if (mOnCenterSnippetListener != null) {
                        mOnCenterSnippetListener.onCenterSnippetChange(mSelSnippet);
                    }
                }
            }
        }
    }

    private void checkOffsetX() {
        if (mCurOffsetX < 0) {
            mCurOffsetX = 0;
        }

        // The largest offset puts mMaxValue at the needle; for example, 60000 at 0.1 gives 6000.
        int maxOffset = (int) getSnippetPos(mMaxValue);
        if (mCurOffsetX > maxOffset) {
            mCurOffsetX = maxOffset;
        }
    }

    private void startSnippetTimeUpdate() {
        if (!mIsSnippetTimeUpdating) {
            mIsSnippetTimeUpdating = true;
            // Sends the first message right away; handleMessage re-sends it each time while the
            // flag is set.
            mHandler.sendEmptyMessage(MSG_UPDATE);
        }
    }

    private void cancelSnippetTimeUpdate() {
        mIsSnippetTimeUpdating = false;
        // Clearing the flag and removing queued messages both matter, because a message being
        // handled checks the flag before it re-sends.
        mHandler.removeMessages(MSG_UPDATE);
    }

    private static class UpdateHandler extends Handler {
        /**
         * Holds the view weakly, so a pending message does not keep a detached view alive; a
         * collected view ends the loop.
         */
        private WeakReference<SnippetSeekBar> mRef;

        public UpdateHandler(SnippetSeekBar snippetSeekBar) {
            super();
            mRef = new WeakReference<>(snippetSeekBar);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops any duplicate queued message, so only one is pending at a time.
            removeMessages(MSG_UPDATE);

            SnippetSeekBar snippetSeekBar = mRef.get();
            if (snippetSeekBar == null) {
                return;
            }

            // Auto-scroll while a thumb is dragged near either edge of the view
            float offset = 0;
            // Auto-scroll triggers in the outer quarter of the width, and only after a pull of
            // more than 2 pixels toward that side. For example, with width 1000 and touch at 100
            // the offset is (100-250)*100/1000 - 5 = -20 pixels per message.
            if (snippetSeekBar.mTouchX < snippetSeekBar.getWidth() / 4) {
                if (snippetSeekBar.mTouchX < snippetSeekBar.mTouchDownX - 2) {
                    offset = (snippetSeekBar.mTouchX - snippetSeekBar.getWidth() / 4) * 100.0f / snippetSeekBar.getWidth() - 5;
                }
            } else if (snippetSeekBar.mTouchX > snippetSeekBar.getWidth() * 3 / 4) {
                // The right side mirrors this; a touch at 900 gives (900-750)*0.1 + 5 = 20 pixels.
                if (snippetSeekBar.mTouchX > snippetSeekBar.mTouchDownX + 2) {
                    offset = (snippetSeekBar.mTouchX - snippetSeekBar.getWidth() * 3 / 4) * 100.0f / snippetSeekBar.getWidth() + 5;
                }
            }
            DLog.i(TAG, "handleMessage offset:" + offset);

            // The edge is set again from the finger and the current scroll on each message, so it
            // keeps pace with the content as it scrolls under a finger held still.
            if (snippetSeekBar.mSelThumbId == SEL_THUMB_ID_LEFT) {
                snippetSeekBar.mMovingSnippets.start = snippetSeekBar.posToTime(snippetSeekBar.mTouchX + snippetSeekBar.mCurOffsetX);
                snippetSeekBar.mSnippetsChecker.checkSnippet(snippetSeekBar.mMovingSnippets);
                snippetSeekBar.mMovingSnippets.checkStartTime();

                if (snippetSeekBar.mOnSlideListener != null) {
                    snippetSeekBar.mOnSlideListener.onSelSlideChange(snippetSeekBar.mSelThumbId, snippetSeekBar.mMovingSnippets.start);
                }
            } else if (snippetSeekBar.mSelThumbId == SEL_THUMB_ID_RIGHT) {
                snippetSeekBar.mMovingSnippets.end = snippetSeekBar.posToTime(snippetSeekBar.mTouchX + snippetSeekBar.mCurOffsetX);
                snippetSeekBar.mSnippetsChecker.checkSnippet(snippetSeekBar.mMovingSnippets);
                snippetSeekBar.mMovingSnippets.checkEndTime(snippetSeekBar.mMaxValue);

                if (snippetSeekBar.mOnSlideListener != null) {
                    snippetSeekBar.mOnSlideListener.onSelSlideChange(snippetSeekBar.mSelThumbId, snippetSeekBar.mMovingSnippets.end);
                }
            }

            // The scroll comes after the edge update, so the edge is one step behind the new
            // offset until the next message.
            snippetSeekBar.handleTouchMove(offset);
            snippetSeekBar.invalidate();

            // Re-sent with no delay, so the loop runs every turn of the looper until
            // cancelSnippetTimeUpdate clears the flag.
            if (snippetSeekBar.mIsSnippetTimeUpdating) {
                sendEmptyMessage(MSG_UPDATE);
            }
        }
    }

    private void onSnippetTimeChangeEnd(Snippets snippets) {
        // Screen x of both edges, used to check whether the needle is still between them.
        float startX = timeToPos(snippets.start) - mCurOffsetX;
        float endX = timeToPos(snippets.end) - mCurOffsetX;

        // The needle counts as outside when the start is right of center minus 1 or the end is
        // left of center plus 1.
        if (startX > getWidth() / 2 - 1 || endX < getWidth() / 2 + 1) {
            if (mSelThumbId == SEL_THUMB_ID_LEFT) {
                // The dragged edge is scrolled to one pixel past the needle. For example, width
                // 1000 and startX 520 scroll by 21, leaving the start at 499.
                handleTouchMove(startX - getWidth() / 2 + 1);
            } else if (mSelThumbId == SEL_THUMB_ID_RIGHT) {
                handleTouchMove(endX - getWidth() / 2 - 1);
            }
        }
    }

    public void setOnOffsetChangeListener(OnOffsetChangeListener listener) {
        mOnOffsetChangeListener = listener;
    }

    public void setCenterValueChangeListener(OnCenterValueChangeListener listener) {
        mOnCenterValueChangeListener = listener;
    }

    public void setCenterSnippetListener(OnCenterSnippetListener listener) {
        mOnCenterSnippetListener = listener;
    }

    public Snippets getSelSnippet() {
        return mSelSnippet;
    }

    public boolean isCenterSnippets(Snippets snippets) {
        // The start edge may lie up to one pixel right of center and still count, matching the
        // one-pixel nudges used in updateSnippet and onSnippetTimeChangeEnd.
        float startX = timeToPos(snippets.start) - mCurOffsetX;
        float startOffset = startX - getWidth() * 0.5f;
        boolean startReached = startX <= getWidth() * 0.5f || startOffset < 1;

        float endX = timeToPos(snippets.end) - mCurOffsetX;
        // The end edge must be at or right of center; a zero-length snippet on the needle still
        // counts.
        boolean endReached = endX >= getWidth() * 0.5f;

        return startReached && endReached;
    }

    /**
     * Index lookup in list order; an out-of-range index gives null instead of throwing.
     */
    public Snippets getSnippets(int index) {
        if (index >= 0 && index < mSnippetsList.size()) {
            return mSnippetsList.get(index);
        }

        return null;
    }

    public int getSelSnippetIndex() {
        for (int i = 0; i < mSnippetsList.size(); i++) {
            // Compares by reference, so it finds the selected object itself, not a snippet with
            // equal values.
            if (mSnippetsList.get(i) == mSelSnippet) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ordering uses start only, so two snippets with the same start compare as equal whatever
     * their ids or ends.
     */
    public static class Snippets implements Comparable<Snippets> {
        public long id;
        public long start;
        public long end;

        @Override
        public int compareTo(Snippets another) {
            return compare(another);
        }

        Snippets(long id, long start, long end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }

        void checkStartTime() {
            if (start > (end - MIN_SNIPPET_DURATION)) {
                // The tip is shown only once ever, because the saved flag stays false after the
                // first time.
                if (SpUtils.obtain().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.showShort("视频时间长度必须大于一秒");
                    SpUtils.obtain().save("show_snippet_tip", false);
                }
                // Pulls start back to keep the minimum length. For example, end 3000 and start
                // 2500 give start 2000; the clamp to 0 runs after this.
                start = end - MIN_SNIPPET_DURATION;
            }

            if (start < 0) {
                start = 0;
            }
        }

        void checkEndTime(long maxTime) {
            // Pushes end forward to start plus the minimum, and the clamp to maxTime runs last, so
            // maxTime wins over the minimum.
            if (end < start + MIN_SNIPPET_DURATION) {
                if (SpUtils.obtain().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.showShort("视频时间长度必须大于一秒");
                    SpUtils.obtain().save("show_snippet_tip", false);
                }
                end = start + MIN_SNIPPET_DURATION;
            }

            if (end > maxTime) {
                end = maxTime;
            }
        }

        public int compare(Snippets another) {
            // A null argument compares as equal instead of throwing.
            if (another == null) {
                return 0;
            }

            if (start < another.start) {
                return -1;
            } else if (start > another.start) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Bound to the same list instance as the view, so it sees every add and remove.
     */
    private class SnippetsChecker {
        SnippetSeekBar mSeekBar;
        List<Snippets> mSnippetsList;

        SnippetsChecker(SnippetSeekBar seekBar, List<Snippets> snippetsList) {
            mSeekBar = seekBar;
            mSnippetsList = snippetsList;
        }

        // Currently performs no adjustment of the snippet.
        void checkSnippet(Snippets snippets) {
        }

    }

    /**
     * The offset is the applied pixel delta after clamping.
     */
    public interface OnOffsetChangeListener {
        void offsetChange(int offset);
    }

    /**
     * Receives the needle time after each scroll step, except during setCenterNeedleValue.
     */
    public interface OnCenterValueChangeListener {
        void centerValueChangeListener(long value);
    }

    /**
     * Thumb ids are the SEL_THUMB_ID constants, and NONE is also reported for down and up events
     * that miss a handle.
     */
    public interface OnSlideListener {
        void onSelSlideDown(int thumbId);
        void onSelSlideUp(int thumbId);

        void onSelSlideChange(int thumbId, long time);
    }

    /**
     * onUnSelCenterSnippet always comes before onCenterSnippetChange when the selection moves from
     * one snippet to another.
     */
    public interface OnCenterSnippetListener {
        void onCenterSnippetChange(Snippets snippets);
        void onUnSelCenterSnippet(Snippets snippets);
    }

}
