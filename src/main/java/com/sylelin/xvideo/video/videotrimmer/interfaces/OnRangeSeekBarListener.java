/*
 * Callback contract for a range selector: each call passes the selector, an index and a value, at
 * creation, at seek start, during a seek and at seek stop.
 */
package com.sylelin.xvideo.video.videotrimmer.interfaces;

import com.sylelin.xvideo.video.videotrimmer.view.VideoLengthSelector;

/**
 * 区间控制器
 */
public interface OnRangeSeekBarListener {

    void onCreate(VideoLengthSelector selector, int index, float value);

    void onSeek(VideoLengthSelector selector, int index, float value);

    void onSeekStart(VideoLengthSelector selector, int index, float value);

    void onSeekStop(VideoLengthSelector selector, int index, float value);
}
