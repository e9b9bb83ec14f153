/*
 * Configures the thumbnail strip of a SnippetSeekBarContainer for one video, with one frame per
 * two seconds of duration. Each frame shows a thumbnail taken at a computed time. One constructor
 * shifts every frame by a start offset; the other skips a removed middle span. Both constructors
 * store their arguments and call init. init sets the container's duration and sizes, installs the
 * decoration that supplies the frame count and thumbnails, and then redraws the bar.
 */
package com.sylelin.xvideo.video;

import android.content.res.Resources;

import com.sylelin.xvideo.R;
import com.zentetec.common.imageloader.ImageLoader;
import com.sylelin.xvideo.widget.SnippetBgView;
import com.sylelin.xvideo.widget.SnippetSeekBarContainer;
import com.zentetec.common.ComponentContext;

/**
 * 裁剪seekbar渲染帮助类
 */

public class SnippetSeekBarHelper {

    /**
     * Two thousand time units per frame, held as a float so init's division is not truncated.
     */
    private static final float THUMB_PERFECT_DURATION = 2 * 1000;
    private SnippetSeekBarContainer mSeekBarContainer;
    private int mBgListDataSize;
    private String mVideoPath;
    private long mVideoDuration;
    /**
     * It stays 0 when the middle-span constructor is used.
     */
    private long mStartOffset = 0;
    // 中间被剪掉片段的起止时间，取缩略图时跳过这一段
    private long mMidStartOffset = 0;
    private long mMidEndOffset = 0;

    public SnippetSeekBarHelper(SnippetSeekBarContainer snippetSeekBarContainer, String videoPath,
                                long videoDuration, long startOffset) {
        mSeekBarContainer = snippetSeekBarContainer;
        mVideoPath = videoPath;
        mVideoDuration = videoDuration;
        this.mStartOffset = startOffset;
        init();
    }

    public SnippetSeekBarHelper(SnippetSeekBarContainer snippetSeekBarContainer, String videoPath, long videoDuration,
                                long midStartOffset, long midEndOffset) {
        mSeekBarContainer = snippetSeekBarContainer;
        mVideoPath = videoPath;
        mVideoDuration = videoDuration;
        this.mMidStartOffset = midStartOffset;
        this.mMidEndOffset = midEndOffset;
        init();
    }

    private void init() {

        Resources resources = ComponentContext.getContext().getResources();
        // Frames are rounded up: a duration of 5000 gives ceil(2.5) = 3, and a duration of 0 gives
        // 0 frames.
        mBgListDataSize = (int) Math.ceil(mVideoDuration * 1f / THUMB_PERFECT_DURATION);
        mSeekBarContainer.setDuration(mVideoDuration);
        mSeekBarContainer.setSize(resources.getDimensionPixelSize(R.dimen.edit_video_snippet_container_height), resources.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_height), resources.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_frame_width));
        mSeekBarContainer.setDecoration(new SnippetBgView.DataDecoration() {
            @Override
            public int getSize() {
                return mBgListDataSize;
            }

            @Override
            public void loadThumbnail(SnippetBgView.ThumbnailHolder holder, int offset) {
                // offset 1 maps to mStartOffset. The step uses integer division: duration 5000
                // with 3 frames gives a step of 1666, so offset 3 maps to mStartOffset + 3332.
                long time = mStartOffset + (mVideoDuration / mBgListDataSize) * (offset - 1);
                // Times strictly after the cut start are pushed past the removed span: with a cut
                // from 4000 to 6000, a time of 5000 becomes 7000, while a time of exactly 4000 is
                // left as is.
                if ((mMidStartOffset != 0 || mMidEndOffset != 0) && time > mMidStartOffset) {
                    time = time + (mMidEndOffset - mMidStartOffset);
                }
                // The computed time is multiplied by 1000 before being passed to the loader.
                ImageLoader.loadVideoThumbByTime(mSeekBarContainer.getContext(), mVideoPath, holder.imageView, time * 1000);
            }
        });

        // The redraw is requested last, after the duration, sizes and decoration are all in place.
        mSeekBarContainer.updateSeekBar();
    }
}
