/*
 * Draws a fixed-size download control whose look is chosen by mState. setProgress moves it into
 * the ring state, setHasDownload moves it to one of the two pill states, and each of these calls
 * redraws the view. onDraw paints everything with one shared Paint, so any style, colour or text
 * size it changes for one state must be set again before another state draws.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sylelin.xvideo.R;
import com.zentetec.common.utils.DeviceUtils;

/**
 * The control of an online music row, in one of three states: not downloaded (a grey pill
 * reading "download"), downloading (a ring filled to the progress with the percent inside) and
 * downloaded (a red pill reading "use").
 */
public class MusicThreeControllerView extends View {

    /**
     * Only these three values are ever stored in mState. onDraw treats anything other than
     * STATE_PROGRESS as a pill and picks the pill's colours by testing for STATE_USE.
     */
    private static final int STATE_DOWNLOAD = 0;
    private static final int STATE_PROGRESS = 1;
    private static final int STATE_USE = 2;

    private int mState = STATE_DOWNLOAD;
    private float mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public MusicThreeControllerView(Context context) {
        this(context, null);
    }

    public MusicThreeControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // This 12sp size is the pill text size. The ring state changes it and puts it back at the
        // end of its branch.
        mPaint.setTextSize(DeviceUtils.sp2pxF(context, 12));
    }

    /**
     * 0 to 100; shows the downloading state.
     */
    public void setProgress(float progress) {
        // Any call here switches to the ring, even from the downloaded state; only setHasDownload
        // leaves it.
        mState = STATE_PROGRESS;
        mProgress = progress;
        invalidate();
    }

    public void setHasDownload(boolean hasDownload) {
        mState = hasDownload ? STATE_USE : STATE_DOWNLOAD;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 60x28dp. resolveSize lets an exact size from the parent win and caps the
        // request at an AT_MOST limit.
        setMeasuredDimension(resolveSize(DeviceUtils.dip2px(getContext(), 60), widthMeasureSpec),
                resolveSize(DeviceUtils.dip2px(getContext(), 28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Baseline that centres the text vertically. Ascent is negative, so subtracting the mean
        // of descent and ascent moves the baseline below the middle.
        float textY = h / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
        if (mState == STATE_PROGRESS) {
            // The ring is sized by the height. With h = 56 px the stroke is 5.6 px and the radius
            // 22.4 px. The stroke is centred on the path, so its outer edge lies 25.2 px from the
            // centre, inside the half height of 28 px.
            float stroke = h / 10;
            float r = h / 2 - stroke;
            mRect.set(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(0xFFCCCCCC);
            canvas.drawOval(mRect, mPaint);
            mPaint.setColor(0xFFFF4A5B);
            // The sweep starts at 12 o'clock (-90 degrees) and runs clockwise, so progress 25
            // gives a 90-degree arc.
            canvas.drawArc(mRect, -90, 360 * mProgress / 100, false, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            // The percent text is 0.7 of the ring radius and is centred with the same baseline
            // formula, using the new size. The int cast drops the fraction, so 99.9 shows as 99%.
            mPaint.setTextSize(r * 0.7f);
            mPaint.setColor(0xFF1C1C1C);
            canvas.drawText((int) mProgress + "%", w / 2, h / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
            // Restores the pill size so that a later draw in a pill state sizes and centres its
            // text correctly.
            mPaint.setTextSize(DeviceUtils.sp2pxF(getContext(), 12));
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mState == STATE_USE ? 0xFFFF4A5B : 0xFFE5E5E5);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        mPaint.setColor(mState == STATE_USE ? 0xFFFFFFFF : 0xFF1C1C1C);
        canvas.drawText(getContext().getString(mState == STATE_USE ? R.string.music_use : R.string.music_download),
                w / 2, textY, mPaint);
    }
}
