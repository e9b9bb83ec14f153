/*
 * Builds the thumbnail strip for a speed-edit seek bar. Either constructor stores the container,
 * video path, duration and offsets, then calls init. init sizes the container, splits the duration
 * into slots of about two seconds, and installs a decoration that loads one video frame per slot.
 * Frame times are shifted by a start offset, or moved past a removed middle range.
 */
package com.sylelin.xvideo.video;

import android.content.res.Resources;

import com.sylelin.xvideo.R;
import com.zentetec.common.imageloader.ImageLoader;
import com.sylelin.xvideo.widget.SnippetBgView;
import com.sylelin.xvideo.widget.SnippetSeekBarContainerForSpeed;
import com.zentetec.common.ComponentContext;

/**
 * 视频缩略图时间轴处理
 */
public class SnippetSeekBarHelperForSpeed {

    private SnippetSeekBarContainerForSpeed mSeekBarContainer;

    private String mVideoPath;

    private long mVideoDuration;

    private int mBgListDataSize;

    private long mStartOffset = 0;

    private long mMidStartOffset = 0;

    private long mMidEndOffset = 0;


    /**
     * Target gap between thumbnails in ms; e.g. a 9000 ms video gives ceil(4.5) = 5 slots.
     */
    private static final float THUMB_PERFECT_DURATION = 2000; //  理想的缩略图之间差2秒

    public SnippetSeekBarHelperForSpeed(SnippetSeekBarContainerForSpeed container, String path, long duration, long startOffset) {
        mSeekBarContainer = container;
        mVideoPath = path;
        mVideoDuration = duration;
        mStartOffset = startOffset;
        init();
    }

    public SnippetSeekBarHelperForSpeed(SnippetSeekBarContainerForSpeed container, String path, long duration, long midstartOffset, long midendOffset) {
        mSeekBarContainer = container;
        mVideoPath = path;
        mVideoDuration = duration;
        mMidStartOffset = midstartOffset;
        mMidEndOffset = midendOffset;
        init();
    }


    private void init() {
        Resources res = ComponentContext.getContext().getResources();

        // Float division rounds the last partial slot up; a zero duration gives zero slots.
        mBgListDataSize = (int) Math.ceil(mVideoDuration * 1.0f / THUMB_PERFECT_DURATION);

        mSeekBarContainer.setDuration(mVideoDuration);
        mSeekBarContainer.setSize(res.getDimensionPixelSize(R.dimen.edit_video_snippet_container_height),
                res.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_height),
                res.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_frame_width));

        mSeekBarContainer.setDecoration(new SnippetBgView.DataDecoration() {

            @Override
            public int getSize() {
                return mBgListDataSize;
            }

            @Override
            public void loadThumbnail(SnippetBgView.ThumbnailHolder holder, int index) {
                // Each slot spans duration / size ms; e.g. 10000 ms over 5 slots at index 3 gives
                // 0 + 2000 * 2 = 4000.
                long startTime = mStartOffset + mVideoDuration / mBgListDataSize * (index - 1);
                // Only the second constructor sets a middle range. Times past its start are pushed
                // beyond it; e.g. with a range of 3000–5000, 4000 becomes 6000.
                if (mMidStartOffset != 0 || mMidEndOffset != 0) {
                    // 跳过中间被删除的一段
                    if (startTime > mMidStartOffset) {
                        startTime = startTime + (mMidEndOffset - mMidStartOffset);
                    }
                }

                // 毫秒转微秒
                startTime *= 1000;

                ImageLoader.loadVideoThumbByTime(mSeekBarContainer.getContext(), mVideoPath,
                        holder.imageView, startTime);
            }
        });

        // Runs after the setters above, so the refresh uses the values just set.
        mSeekBarContainer.updateSeekBar();

    }

}
