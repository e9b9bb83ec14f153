/*
 * Stacks a speed-editing snippet seek bar over a thumbnail strip and keeps them aligned: each
 * offset change the seek bar reports scrolls the strip by the same number of pixels. Most methods
 * pass straight through to SnippetSeekBarForSpeed. Neither child is added until setSize runs, and
 * setDecoration and updateSeekBar depend on the thumbnail width set there, so calls go setSize,
 * setDecoration, setDuration, then updateSeekBar. Both setDecoration and updateSeekBar read the
 * decoration without a null check, so a non-null one must be supplied.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class SnippetSeekBarContainerForSpeed extends FrameLayout {

    private SnippetSeekBarForSpeed mSnippetSeekBar;
    private SnippetBgView mSnippetBgView;

    private int mThumbnailItemWidth = 0;
    private SnippetBgView.DataDecoration mDataDecoration;
    private long mDuration = 0L;

    public SnippetSeekBarContainerForSpeed(Context context) {
        this(context, null);
    }

    public SnippetSeekBarContainerForSpeed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The seek bar and the strip are both built from the container's attrs and style, so XML
     * attributes on the container reach both children.
     */
    public SnippetSeekBarContainerForSpeed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSnippetSeekBar = new SnippetSeekBarForSpeed(context, attrs, defStyle);
        mSnippetBgView = new SnippetBgView(context, attrs, defStyle);
        mSnippetSeekBar.setOnOffsetChangeListener(new SnippetSeekBarForSpeed.OnOffsetChangeListener() {
            @Override
            public void offsetChange(int distance) {
                // Only horizontal scroll is applied, matching the seek bar's pixel offset.
                mSnippetBgView.scrollBy(distance, 0);
            }
        });
    }

    /**
     * height sizes the seek bar, position sizes the strip and the seek bar's mask, and
     * thumbnailItemWidth fixes each thumbnail's width. Adding the strip first puts it under the
     * seek bar in drawing order, and calling again updates params rather than adding a view twice.
     */
    public void setSize(int height, int position, int thumbnailItemWidth) {
        mSnippetSeekBar.setMaskHeight(position);
        mThumbnailItemWidth = thumbnailItemWidth;
        mSnippetBgView.setItemWidth(thumbnailItemWidth);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, position);
        // Only the strip is centered; the seek bar's params, built next, have no gravity.
        layoutParams.gravity = Gravity.CENTER;
        if (mSnippetBgView.getParent() == null) {
            addView(mSnippetBgView, layoutParams);
        } else {
            updateViewLayout(mSnippetBgView, layoutParams);
        }
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        if (mSnippetSeekBar.getParent() == null) {
            addView(mSnippetSeekBar, layoutParams);
        } else {
            updateViewLayout(mSnippetSeekBar, layoutParams);
        }
    }

    public void setDecoration(SnippetBgView.DataDecoration listener) {
        mDataDecoration = listener;
        mSnippetBgView.setDecoration(mDataDecoration);
        // Content width is the thumbnail count times the item width: 12 thumbnails of 60 px give
        // 720 px. Before setSize the item width is 0, giving 0.
        mSnippetSeekBar.setContentWidth(mDataDecoration.getSize() * mThumbnailItemWidth);
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // Sets the seek bar's maximum value only; the pixel ratio is not recomputed until
        // updateSeekBar runs.
        mSnippetSeekBar.setMaxValue(duration);
    }

    public void updateSeekBar() {
        int contentWidth = mThumbnailItemWidth * mDataDecoration.getSize();
        // Ratio of content pixels to duration: 720 px over a duration of 36000 gives 0.02. A
        // duration of 0 or less uses 1.
        float ratio = mDuration > 0 ? (float) contentWidth / mDuration : 1;
        mSnippetSeekBar.setRatio(ratio);
    }

    public void seekTo(long time) {
        mSnippetSeekBar.setCenterNeedleValue(time);
    }

    public SnippetSeekBarForSpeed.Snippets getSnippetAtCenter() {
        return mSnippetSeekBar.getSelSnippet();
    }

    public SnippetSeekBarForSpeed.Snippets getSnippets(long time) {
        return mSnippetSeekBar.getSnippets(time);
    }

    public SnippetSeekBarForSpeed.Snippets getSnippets(int position) {
        return mSnippetSeekBar.getSnippets(position);
    }

    public void setCenterSnippetListener(SnippetSeekBarForSpeed.OnCenterSnippetListener listener) {
        mSnippetSeekBar.setCenterSnippetListener(listener);
    }

    public long addSnippet(long start, long duration) {
        return mSnippetSeekBar.addSnippet(start, duration);
    }

    public long addSnippet(long start, long duration, long progress) {
        return mSnippetSeekBar.addSnippet(start, duration, progress);
    }

    public void setSelSnippet(long duration) {
        mSnippetSeekBar.setSelSnippet(duration);
    }

    public void removeSnippets(long start) {
        mSnippetSeekBar.removeSnippets(start);
    }

    public List<SnippetSeekBarForSpeed.Snippets> getAllSnippets() {
        return mSnippetSeekBar.getAllSnippets();
    }

    public boolean hasSnippets() {
        return mSnippetSeekBar.hasSnippets();
    }

    public void setCenterValueChangeListener(SnippetSeekBarForSpeed.OnCenterValueChangeListener listener) {
        mSnippetSeekBar.setCenterValueChangeListener(listener);
    }

    /**
     * Refreshes only the thumbnail strip; the seek bar's width and ratio are left as set by
     * setDecoration and updateSeekBar.
     */
    public void notifyDataSetChanged() {
        mSnippetBgView.notifyDataSetChanged();
    }

    public void setSlideListener(SnippetSeekBarForSpeed.OnSlideListener listener) {
        mSnippetSeekBar.setSlideListener(listener);
    }
}
