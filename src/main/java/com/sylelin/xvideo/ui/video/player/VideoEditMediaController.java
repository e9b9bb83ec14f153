/*
 * Control bar for the video edit screen that inflates its own layout and hands its play button,
 * seek bar and two time labels to the base class getters. It also exposes a full-screen button for
 * the player. Times are shown with a tenths digit, such as "01:05.3".
 */
package com.sylelin.xvideo.ui.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.FontUtil;

public class VideoEditMediaController  extends BaseMediaController{
    /**
     * Left without initializers: initView assigns these during the base constructor, and an
     * initializer would run afterwards and overwrite them.
     */
    private ImageView mFullScreenBtn;
    private ImageView mPlayBtn;
    private SeekBar mSeekBar;
    private TextView mCurTimeTv;
    private TextView mTotalTimeTv;

    public VideoEditMediaController(Context context) {
        this(context, null);
    }

    public VideoEditMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        View.inflate(getContext(), R.layout.layout_video_edit_controller, this);
        mPlayBtn = (ImageView) findViewById(R.id.edit_media_controller_play_btn);
        mSeekBar = (SeekBar) findViewById(R.id.edit_media_controller_progress);
        mCurTimeTv = (TextView) findViewById(R.id.edit_media_controller_cur_time);
        mTotalTimeTv = (TextView) findViewById(R.id.edit_media_controller_total_time);
        mFullScreenBtn = (ImageView) findViewById(R.id.edit_media_controller_full_screen);
        // Only the two time labels get the custom font.
        FontUtil.setCustomFont(mCurTimeTv, mTotalTimeTv);
    }

    @Override
    protected boolean showFloatSecond() {
        return true;
    }

    @Override
    protected TextView getTotalTimeTextView() {
        return mTotalTimeTv;
    }

    @Override
    protected TextView getPlayTimeTextView() {
        return mCurTimeTv;
    }

    @Override
    protected ImageView getPauseButton() {
        return mPlayBtn;
    }

    @Override
    public void setPlayState(boolean isPlaying) {
        if (mPlayBtn != null) {
            // true shows video_icon_play and false shows video_icon_pause. A missing button is
            // skipped.
            mPlayBtn.setImageResource(isPlaying ? R.drawable.video_icon_play : R.drawable.video_icon_pause);
        }
    }

    public ImageView getFullScreenButton() {
        return mFullScreenBtn;
    }


    @Override
    public SeekBar getProgressSeekBar() {
        return mSeekBar;
    }
}
