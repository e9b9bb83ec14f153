/*
 * Media controller for the edit-preview player. It inflates its own layout and looks up the play
 * button, seek bar, time labels, back view and save view. The playback widgets go to
 * BaseMediaController through the overridden getters. The back and save views are exposed only
 * through public getters, so the owning player attaches their click handlers. A custom font is
 * applied to both time labels and the save text.
 */
package com.sylelin.xvideo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.ui.video.player.BaseMediaController;
import com.sylelin.xvideo.utils.FontUtil;

public class VideoEditPreviewMediaController extends BaseMediaController {

    private ImageView mPlayBtn;

    private SeekBar mSeekBar;

    private TextView mCurTimeTv;

    private TextView mTotalTimeTv;

    private ImageView mBackBtn;

    private TextView mSaveBtn;

    public VideoEditPreviewMediaController(Context context) {
        this(context, null);
    }

    public VideoEditPreviewMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditPreviewMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.layout_video_edit_preview_controller, this);

        // These IDs must exist in layout_video_edit_preview_controller with these view types, or
        // the casts throw ClassCastException.
        mPlayBtn = (ImageView) findViewById(R.id.media_controller_pause);
        mSeekBar = (SeekBar) findViewById(R.id.media_controller_progress);
        mCurTimeTv = (TextView) findViewById(R.id.media_controller_cur_time);
        mTotalTimeTv = (TextView) findViewById(R.id.media_controller_total_time);

        mBackBtn = (ImageView) findViewById(R.id.media_controller_back);
        mSaveBtn = (TextView) findViewById(R.id.media_controller_save);

        FontUtil.setCustomFont(mCurTimeTv, mTotalTimeTv, mSaveBtn);
    }

    @Override
    protected ImageView getPauseButton() {
        return mPlayBtn;
    }

    @Override
    protected TextView getPlayTimeTextView() {
        return mCurTimeTv;
    }

    @Override
    public SeekBar getProgressSeekBar() {
        return mSeekBar;
    }

    @Override
    protected TextView getTotalTimeTextView() {
        return mTotalTimeTv;
    }

    @Override
    public void setPlayState(boolean isPlaying) {
        if (mPlayBtn != null) {
            mPlayBtn.setImageResource(isPlaying ? R.drawable.ic_video_play : R.drawable.ic_video_pause);
        }
    }

    /**
     * Returned so VideoEditPreviewPlayer can attach its click listener; it is null until initView
     * has run.
     */
    public ImageView getBackButton() {
        return mBackBtn;
    }

    public TextView getSaveButton() {
        return mSaveBtn;
    }

    @Override
    protected boolean showFloatSecond() {
        return true;
    }
}
