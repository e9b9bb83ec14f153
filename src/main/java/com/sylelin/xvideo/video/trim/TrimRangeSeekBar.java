/*
 * Draws a strip of video thumbnails between two draggable handles and turns the handle pixel
 * positions into start and end times in milliseconds. setVideoInfo stores the path, duration and
 * times, and the next width change in onSizeChanged uses them: it lays out the track, places the
 * handles with time2DrawPosition and starts thumbnail extraction. A background task decodes frames
 * with MediaMetadataRetriever and posts each one to the UI thread, which stores it in mBitmapList
 * and redraws. Touches pick a handle on ACTION_DOWN, move and clamp it on ACTION_MOVE, recompute
 * times in countCutTime and report through OnRangeChangeCallBack; ACTION_UP reports the final
 * range.
 */
package com.sylelin.xvideo.video.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sylelin.net.preference.SPDataManager;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.video.videotrimmer.utils.BackgroundExecutor;
import com.sylelin.xvideo.video.videotrimmer.utils.UiThreadExecutor;
import com.zentetec.common.utils.DeviceUtils;

public class TrimRangeSeekBar extends View {


    /**
     * Number of thumbnails decoded; also the divisor for both the sampling interval and each
     * thumbnail's width.
     */
    private static final int THUME_NUM = 10;
    private int mTopCutDrawable;
    /**
     * Smallest pixel gap allowed between the handles, set in onSizeChanged as one second's share
     * of the full view width; e.g. width 1000 and duration 10000 ms give 100 px.
     */
    private int mMinMaginBetweenDrawable;
    private Rect mFrameListBgRect;
    private Drawable mFrameListBgDrawable;
    private Drawable mCutPressDrawable;
    private Drawable mCutNormalDrawable;

    /**
     * X of the left handle's inner (right) edge; the handle drawable sits to its left.
     * mCutRightPosotion is the right handle's inner (left) edge.
     */
    private int mCutLeftPosotion;
    private int mCutRightPosotion;
    /**
     * Set on ACTION_DOWN and reset only on the next ACTION_DOWN; they choose the pressed drawable
     * and which time countCutTime recomputes.
     */
    private boolean mIsCanDragLeftCut;
    private boolean mIsCanDragRightCut;
    private float mLastTouchX;

    private String mVideoPath;
    /**
     * Duration in milliseconds; 0 means not set yet, which countCutTime and onSizeChanged check
     * before dividing.
     */
    private int mVideoDuration;
    private long mStartTime;
    private long mEndTime;

    private int mMeasuredWidth;
    private int mMeasuredHeight;

    private OnRangeChangeCallBack mOnRangeChangeCallBack;

    private int mUnSelectedBgColor = 0xb3000000;
    private int mLineColor;
    private Paint mPaint;

    private int mFrameListBgStartMargin = DeviceUtils.dip2px(8);
    private int mFrameListBgWidth;
    private int mFrameListBgHeight;
    private int mFrameBgWidth;
    /**
     * Starting value only; onSizeChanged replaces it with 18% of the measured height.
     */
    private int mLineHight = DeviceUtils.dip2px(8);
    private int mThumeHeight;
    private int mCutDrawableHeight;
    private int mCutDrawableWidth;
    /**
     * Persisted through SPDataManager so the too-short toast appears only once.
     */
    private boolean mIsTipNotCanTrimSmall;

    /**
     * Keyed by thumbnail index; stays null until the first decoded frame reaches the UI thread.
     */
    private LongSparseArray<Bitmap> mBitmapList = null;

    /**
     * RETAIN_CENTER dims the areas outside the handles; any other value dims the area between
     * them.
     */
    private int mType = TrimType.RETAIN_CENTER;

    public void setType(int type) {
        mType = type;
    }

    private int mThumeMargin = DeviceUtils.dip2px(0.5f);


    public TrimRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLineColor = context.getResources().getColor(R.color.white);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);

        mCutNormalDrawable = getResources().getDrawable(R.drawable.edit_icon_handle);
        mCutPressDrawable = getResources().getDrawable(R.drawable.edit_icon_handle_selected);
        mFrameListBgDrawable = getResources().getDrawable(R.drawable.mask);
        mFrameListBgWidth = mFrameListBgDrawable.getIntrinsicWidth();
        mFrameListBgHeight = mFrameListBgDrawable.getIntrinsicHeight();

        int nomalDrawableHeight = mCutNormalDrawable.getIntrinsicHeight();
        int nomalDrawableWidth = mCutNormalDrawable.getIntrinsicWidth();
        mCutDrawableHeight = DeviceUtils.dip2px(52);
        // Scales the handle to 52dp tall while keeping the drawable's aspect ratio, e.g. an
        // intrinsic 30x120 drawable gets a width of a quarter of that height.
        mCutDrawableWidth = (int) (mCutDrawableHeight * (nomalDrawableWidth * 1.0f / nomalDrawableHeight));

        mIsTipNotCanTrimSmall = SPDataManager.getToastTrimTooSmall();

    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = getMeasuredWidth();
        // Height is fixed at 58dp whatever the parent asks; only the default-measured width is
        // kept.
        mMeasuredHeight = DeviceUtils.dip2px(58);
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout depends only on width because the height is fixed, so a height-only change skips
        // this work.
        if (w != oldw) {
            mLineHight = (int) (mMeasuredHeight * 0.18f);
            final int pl = getPaddingLeft();
            final int pr = getPaddingRight();
            // Track width between the extreme handle positions; e.g. width 1080, handle width 40
            // and no padding give 1000 px.
            mFrameBgWidth = mMeasuredWidth - mCutDrawableWidth * 2 - pl - pr;
            // Thumbnails fill the height minus a band of mLineHight above and below.
            mThumeHeight = mMeasuredHeight - mLineHight * 2;

            // Needs mFrameBgWidth computed first, because time2DrawPosition scales by it.
            mCutLeftPosotion = time2DrawPosition(mStartTime);
            mCutRightPosotion = time2DrawPosition(mEndTime);
            if (mVideoDuration != 0) {
                // Skipped when no duration is set, which avoids a division by zero.
                mMinMaginBetweenDrawable = (int) (mMeasuredWidth * 1000L / mVideoDuration);
            }

            mTopCutDrawable = (mMeasuredHeight - mCutDrawableHeight) / 2;
            // The background extends mFrameListBgStartMargin beyond each track end, under the
            // handles.
            int maginLR = mCutDrawableWidth - mFrameListBgStartMargin;
            mFrameListBgRect = new Rect(pl + maginLR, 0, mMeasuredWidth - maginLR - pr, mMeasuredHeight);
            mFrameListBgDrawable.setBounds(mFrameListBgRect);
            // Each width change starts a new extraction at the new track width.
            getBitmap(mFrameBgWidth);
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrameListBg(canvas);
        drawFrameBitmap(canvas);
        drawUnSelectedBg(canvas);
        drawDrawable(canvas);
    }

    private void drawFrameListBg(Canvas canvas) {
        mFrameListBgDrawable.draw(canvas);
    }

    /**
     * Thumbnails are drawn side by side from the track start at y = mLineHight; a null slot is
     * skipped and the following frames move left to fill it.
     */
    private void drawFrameBitmap(Canvas canvas) {
        if (mBitmapList != null) {
            canvas.save();
            int  bitmapLeft = mCutDrawableWidth + getPaddingLeft();
            for (int i = 0; i < mBitmapList.size(); i++) {
                Bitmap bitmap = mBitmapList.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, bitmapLeft, mLineHight, null);
                    bitmapLeft += bitmap.getWidth();
                }
            }
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        float rx = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsCanDragLeftCut = false;
                mIsCanDragRightCut = false;

                // The hit zone is two handle widths outside each inner edge; the left handle is
                // tested first, so it wins where the zones overlap.
                if (rx > mCutLeftPosotion - mCutDrawableWidth * 2 && rx < mCutLeftPosotion) {
                    mIsCanDragLeftCut = true;
                } else if (rx > mCutRightPosotion && rx < mCutRightPosotion + mCutDrawableWidth * 2) {
                    mIsCanDragRightCut = true;
                }
                // Redraw so the chosen handle shows its pressed drawable.
                invalidate();
                // videos this short cannot be trimmed at all
                if(mVideoDuration < 1100){
                    // Returning false declines the gesture, so no MOVE or UP events follow for
                    // clips under 1100 ms.
                    checkNeedTipNotTrimSmall();
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mOnRangeChangeCallBack != null) {
                    mOnRangeChangeCallBack.onActionUp(mStartTime, mEndTime);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastTouchX is updated at the end of every event, including DOWN, so the first
                // move is measured from the press point.
                float srx = rx - mLastTouchX;
                if (srx == 0) {
                    mLastTouchX = rx;
                    return true;
                }
                if (mIsCanDragLeftCut) {
                    // The compound assignment truncates the float delta to int. The handle is then
                    // clamped to the track start and to the minimum gap before the right handle.
                    mCutLeftPosotion += srx;
                    if (mCutLeftPosotion < mCutDrawableWidth + getPaddingLeft()) {
                        mCutLeftPosotion = mCutDrawableWidth + getPaddingLeft();
                    }
                    // Applied after the track-start clamp, so the minimum gap takes precedence if
                    // the two conflict.
                    if (mCutLeftPosotion > mCutRightPosotion - mMinMaginBetweenDrawable) {
                        mCutLeftPosotion = mCutRightPosotion - mMinMaginBetweenDrawable;
                    }

                    countCutTime();
                    invalidate();

                } else if (mIsCanDragRightCut) {
                    mCutRightPosotion += srx;
                    if (mCutRightPosotion < mCutLeftPosotion + mMinMaginBetweenDrawable) {
                        mCutRightPosotion = mCutLeftPosotion + mMinMaginBetweenDrawable;
                    }
                    // Applied after the minimum-gap clamp, so the track end takes precedence here.
                    if (mCutRightPosotion > mMeasuredWidth - mCutDrawableWidth - getPaddingRight()) {
                        mCutRightPosotion = mMeasuredWidth - mCutDrawableWidth - getPaddingRight();
                    }

                    countCutTime();
                    invalidate();
                }
                break;
        }
        mLastTouchX = rx;
        return true;
    }

    /**
     * Shows the toast at most once, and records it both in memory and in preferences.
     */
    public void checkNeedTipNotTrimSmall(){
        if (!mIsTipNotCanTrimSmall) {
            Toast.makeText(getContext(), R.string.can_not_trimmed_too_small, Toast.LENGTH_SHORT)
                    .show();
            SPDataManager.setToastTrimTooSmall(true);
            mIsTipNotCanTrimSmall = true;
        }
    }

    /**
     * Maps the moved handle's inner edge to a time by its fraction of the track; e.g. track start
     * 40, track width 1000, duration 10000 ms and left edge 290 give (250/1000)*10000 = 2500 ms.
     */
    private void countCutTime() {

        if (mVideoDuration == 0 || mFrameBgWidth == 0) {
            return;
        }

        if (mIsCanDragLeftCut) {
            mStartTime = (long) (((mCutLeftPosotion - mCutDrawableWidth - getPaddingLeft()) * 1.0f / mFrameBgWidth) * mVideoDuration);

            // A range under 1300 ms snaps start to end minus 1000; e.g. end 5000 and computed
            // start 3800 (gap 1200) give start 4000. The handle's pixel position is not changed.
            if(1300L > mEndTime - mStartTime){
                checkNeedTipNotTrimSmall();
                mStartTime = mEndTime - 1000L;
            }

        }
        else {
            // Measured from the left padding and handle width, the same origin that
            // time2DrawPosition adds back.
            mEndTime = (long) (((mCutRightPosotion - mCutDrawableWidth - getPaddingLeft()) * 1.0f / mFrameBgWidth) * mVideoDuration);

            if(1300L > mEndTime - mStartTime){
                checkNeedTipNotTrimSmall();
                mEndTime = mStartTime + 1000L;
            }
        }

        if (mOnRangeChangeCallBack != null) {
            // The first argument tells the listener whether the left handle moved.
            mOnRangeChangeCallBack.onRangeChange(mIsCanDragLeftCut, mStartTime, mEndTime);
        }
    }

    private void drawUnSelectedBg(Canvas canvas) {
        mPaint.setColor(mUnSelectedBgColor);
        // The left dim area ends at the handle drawable's outer edge (mCutLeftPosotion minus its
        // width), and the right one starts at the right drawable's outer edge.
        if(mType == TrimType.RETAIN_CENTER) {
            // left
            canvas.drawRect(mCutDrawableWidth + getPaddingLeft(), mLineHight, mCutLeftPosotion - mCutDrawableWidth, mMeasuredHeight - mLineHight, mPaint);
            // right
            canvas.drawRect(mCutRightPosotion + mCutDrawableWidth, mLineHight, mMeasuredWidth - mCutDrawableWidth - getPaddingRight(), mMeasuredHeight - mLineHight, mPaint);
        }else{
            canvas.drawRect( mCutLeftPosotion, mLineHight,mCutRightPosotion, mMeasuredHeight - mLineHight, mPaint);
        }
    }

    private void drawLine(Canvas canvas) {

        mPaint.setColor(mLineColor);

        //top
        canvas.drawRect(mCutLeftPosotion, 0, mCutRightPosotion, mLineHight, mPaint);

        // bottom
        canvas.drawRect(mCutLeftPosotion, mMeasuredHeight - mLineHight, mCutRightPosotion, mMeasuredHeight, mPaint);
    }

    private void drawDrawable(Canvas canvas) {
        // Pressed state follows the drag flags, which stay set after ACTION_UP until the next
        // ACTION_DOWN.
        Drawable leftCutDrawable = mIsCanDragLeftCut ? mCutPressDrawable : mCutNormalDrawable;
        drawLeftCutDrawable(canvas, leftCutDrawable);
        Drawable rightCutDrawable = mIsCanDragRightCut ? mCutPressDrawable : mCutNormalDrawable;
        drawRightCutDrawable(canvas, rightCutDrawable);
    }

    private void drawLeftCutDrawable(Canvas canvas, Drawable drawable) {
        // The left handle occupies the handle width to the left of its inner edge, vertically
        // centred by mTopCutDrawable.
        drawable.setBounds(mCutLeftPosotion - mCutDrawableWidth, mTopCutDrawable,
                mCutLeftPosotion, mTopCutDrawable + mCutDrawableHeight);
        drawable.draw(canvas);
    }

    private void drawRightCutDrawable(Canvas canvas, Drawable drawable) {
        drawable.setBounds(mCutRightPosotion, mTopCutDrawable,
                mCutRightPosotion + mCutDrawableWidth, mTopCutDrawable + mCutDrawableHeight);
        drawable.draw(canvas);
    }

    /**
     * Runs entirely on BackgroundExecutor; results reach the view only through returnBitmaps.
     */
    private void getBitmap(final int measuredWidth) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override public void execute() {
                MediaMetadataRetriever meta = new MediaMetadataRetriever();
                try {
                    meta.setDataSource(mVideoPath);

                    String duration = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // METADATA_KEY_DURATION is in milliseconds, and getFrameAtTime takes
                    // microseconds; e.g. 10000 ms becomes 10,000,000 us, a 1,000,000 us interval.
                    long videoLengthInMs = Integer.parseInt(duration) * 1000L;
                    long numThumeam = THUME_NUM;
                    final long intervalX = videoLengthInMs / numThumeam;

                    // Each thumbnail gets a tenth of the width passed in, which is mFrameBgWidth.
                    int widthBitmap = (int) ((measuredWidth * 1.0f) / THUME_NUM);

                    int cutW = 0;
                    int cutH = 0;
                    int headX = 0;
                    int headY = 0;
                    float sw = 0f;
                    float sh = 0f;
                    // Target width-to-height ratio that every frame is cropped to.
                    float bitmapScale = widthBitmap * 1.0f / mThumeHeight;
                    Matrix matrix = new Matrix();
                    for (int i = 0; i < THUME_NUM; ++i) {
                        Bitmap b = meta.getFrameAtTime(i * intervalX, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            // crop region and scale are computed once from the first decoded frame
                            if (b != null && cutW == 0) {
                                // A frame narrower than the target keeps its full width and is
                                // cropped top and bottom; otherwise it keeps its full height and
                                // is cropped on both sides. E.g. a 1080x1920 frame against a
                                // 100/60 target gives cutW 1080, cutH 648, headY 636 and scale
                                // 100/1080.
                                if (b.getWidth() * 1.0f / b.getHeight() < bitmapScale) {
                                    cutW = b.getWidth();
                                    cutH = (int) (b.getWidth() / bitmapScale);
                                    headY = (b.getHeight() - cutH) / 2;
                                    sw = widthBitmap * 1.0f / cutW;
                                    matrix.postScale(sw, sw);
                                } else {
                                    cutW = (int) (b.getHeight() * bitmapScale);
                                    cutH = b.getHeight();
                                    headX = (b.getWidth() - cutW) / 2;
                                    sh = mThumeHeight * 1.0f / cutH;
                                    matrix.postScale(sh, sh);
                                }
                            }

                            // Every frame reuses the crop and matrix from the first decoded one. A
                            // null frame throws here, the exception is caught, and null is passed
                            // on for drawFrameBitmap to skip.
                            b = Bitmap.createBitmap(b, headX, headY, cutW, cutH, matrix, false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each frame is posted on its own, so the strip fills in as decoding goes
                        // on.
                        returnBitmaps(i, b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally so the retriever is freed even when setting the
                        // source or decoding fails.
                        meta.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * mBitmapList is created and filled only on the UI thread, the same thread onDraw reads it on.
     */
    private void returnBitmaps(final int position, final Bitmap bitmap) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override public void run() {

                if (mBitmapList == null) {
                    mBitmapList = new LongSparseArray<>();
                }
                mBitmapList.put(position, bitmap);
                invalidate();

            }
        }, 0L);
    }

    /**
     * Inverse of countCutTime. The full duration maps straight to the track end, avoiding float
     * rounding; e.g. 2500 of 10000 ms on a 1000 px track starting at 40 gives 290.
     */
    public int time2DrawPosition(long time) {
        if (time == mVideoDuration) {
            return mMeasuredWidth - mCutDrawableWidth - getPaddingRight();
        } else {
            return (int) (((time * 1.0f) / mVideoDuration) * mFrameBgWidth + mCutDrawableWidth) + getPaddingLeft();
        }
    }

    /**
     * Clips under 1100 ms get an end time equal to the whole duration. The values take effect on
     * the next width change in onSizeChanged.
     */
    public void setVideoInfo(String path, int duration, long startTime, long endTime) {
        mVideoPath = path;
        mVideoDuration = duration;
        mStartTime = startTime;
        if(mVideoDuration < 1100){
            mEndTime = mVideoDuration;
        }else {
            mEndTime = endTime;
        }
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public interface OnRangeChangeCallBack {

        /**
         * isRestartNewBitmap receives true when the left handle moved and false when the right one
         * did.
         */
        void onRangeChange(boolean isRestartNewBitmap, long startTime, long endTime);

        void onActionUp(long startTime, long endTime);

    }

    public void setOnRangeChangeCallBack(
        OnRangeChangeCallBack onRangeChangeCallBack) {
        mOnRangeChangeCallBack = onRangeChangeCallBack;
    }
}
