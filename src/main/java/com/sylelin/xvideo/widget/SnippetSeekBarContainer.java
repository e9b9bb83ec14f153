/*
 * Stacks a snippet seek bar over a thumbnail strip and keeps the two in step: when the seek bar
 * reports an offset change, the strip scrolls by the same pixel distance. Most methods pass
 * straight through to the seek bar. Neither child is added until setSize runs, and setDecoration
 * and updateSeekBar read the thumbnail width set there, so the code relies on the order setSize,
 * setDecoration, setDuration, updateSeekBar. updateSeekBar dereferences the decoration, so
 * setDecoration must have been given a non-null one first.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class SnippetSeekBarContainer extends FrameLayout {

    private SnippetSeekBar mSnippetSeekBar;
    private SnippetBgView mSnippetBgView;

    private int mThumbnailItemWidth = 0;
    private SnippetBgView.DataDecoration mDataDecoration;
    private long mDuration = 0L;

    public SnippetSeekBarContainer(Context context) {
        this(context, null);
    }

    public SnippetSeekBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both children receive the container's own attrs and style, so attributes set on the
     * container in XML reach both of them.
     */
    public SnippetSeekBarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSnippetSeekBar = new SnippetSeekBar(context, attrs, defStyle);
        mSnippetBgView = new SnippetBgView(context, attrs, defStyle);
        mSnippetSeekBar.setOnOffsetChangeListener(new SnippetSeekBar.OnOffsetChangeListener() {
            @Override
            public void offsetChange(int distance) {
                // Moves the strip horizontally by the seek bar's offset; vertical scroll is never
                // changed.
                mSnippetBgView.scrollBy(distance, 0);
            }
        });
    }

    /**
     * height sizes the seek bar, position sizes both the strip and the seek bar's mask, and
     * thumbnailItemWidth fixes each thumbnail's width. The strip is added before the seek bar so
     * the seek bar draws over it, and a repeat call updates params instead of adding the views
     * twice.
     */
    public void setSize(int height, int position, int thumbnailItemWidth) {
        mSnippetSeekBar.setMaskHeight(position);
        mThumbnailItemWidth = thumbnailItemWidth;
        mSnippetBgView.setItemWidth(thumbnailItemWidth);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, position);
        // Centers the strip in the container; the seek bar's params, built next, have no gravity.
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
        // Content width is thumbnail count times item width: 10 thumbnails of 80 px give 800 px.
        // If setSize has not run, the width is still 0.
        mSnippetSeekBar.setContentWidth(mDataDecoration.getSize() * mThumbnailItemWidth);
    }

    public void setDuration(long duration) {
        mDuration = duration;
        mSnippetSeekBar.setMaxValue(duration);
    }

    public void updateSeekBar() {
        int contentWidth = mThumbnailItemWidth * mDataDecoration.getSize();
        // Pixels per unit of duration: 800 px over a duration of 40000 gives 0.02. A zero or
        // negative duration falls back to a ratio of 1.
        float ratio = mDuration > 0 ? (float) contentWidth / mDuration : 1;
        mSnippetSeekBar.setRatio(ratio);
    }

    public void seekTo(long time) {
        // Moves the seek bar's center needle to the given time; the strip follows only through the
        // offset listener.
        mSnippetSeekBar.setCenterNeedleValue(time);
    }

    public SnippetSeekBar.Snippets getSnippetAtCenter() {
        return mSnippetSeekBar.getSelSnippet();
    }

    public SnippetSeekBar.Snippets getSnippets(long time) {
        return mSnippetSeekBar.getSnippets(time);
    }

    public SnippetSeekBar.Snippets getSnippets(int position) {
        return mSnippetSeekBar.getSnippets(position);
    }

    public void setCenterSnippetListener(SnippetSeekBar.OnCenterSnippetListener listener) {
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

    public List<SnippetSeekBar.Snippets> getAllSnippets() {
        return mSnippetSeekBar.getAllSnippets();
    }

    public boolean hasSnippets() {
        return mSnippetSeekBar.hasSnippets();
    }

    public void setCenterValueChangeListener(SnippetSeekBar.OnCenterValueChangeListener listener) {
        mSnippetSeekBar.setCenterValueChangeListener(listener);
    }

    /**
     * Refreshes only the thumbnail strip; the seek bar's content width changes only through
     * setDecoration and its ratio only through updateSeekBar.
     */
    public void notifyDataSetChanged() {
        mSnippetBgView.notifyDataSetChanged();
    }

    public void setSlideListener(SnippetSeekBar.OnSlideListener listener) {
        mSnippetSeekBar.setSlideListener(listener);
    }
}
