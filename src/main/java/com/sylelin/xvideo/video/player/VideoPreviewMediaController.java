/*
 * Media controller for the recorded-video preview. Besides the seek bar, play button and time
 * labels it gives BaseMediaController, it routes the share, delete, edit and back buttons and a
 * FourShareView to one OnVideoPreviewPlayerClickListener. It has two layouts. Normal playback
 * shows the share button and the current and total time. setPlayEnd switches to an end layout with
 * the share panel, a bottom total time and a different background. The isEnd flag links the two,
 * so the next setPlayState(false) after setPlayEnd restores the playback layout.
 */
package com.sylelin.xvideo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.ui.video.player.BaseMediaController;
import com.sylelin.xvideo.widget.FourShareView;

public class VideoPreviewMediaController extends BaseMediaController implements View.OnClickListener, FourShareView
        .ShareClickListener {

    /**
     * Receives every button and share callback; while it is null, clicks are dropped.
     */
    private OnVideoPreviewPlayerClickListener mClickListener;

    public void setClickListener(OnVideoPreviewPlayerClickListener listener) {
        this.mClickListener = listener;
    }

    private ImageView mPlayBtn;
    private RelativeLayout mRootPlayStatus;
    private SeekBar mSeekBar;
    private ImageView mBackBtn;
    private TextView mCurTimeTv;
    private TextView mTotalTimeTv;
    private TextView mTvFileName;
    /**
     * Bottom total-time label shown only in the end layout, separate from mTotalTimeTv in the
     * playback bar.
     */
    private TextView mTvTotalTime;
    private FourShareView mFourShareView;
    private RelativeLayout mFourShareViewRoot;
    /**
     * Set by setPlayEnd and cleared by setPlayState(false), so the end layout is undone at most
     * once per completion.
     */
    private boolean isEnd = false;

    public VideoPreviewMediaController(Context context) {
        this(context, null);
    }

    public VideoPreviewMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreviewMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.layout_video_preview_controller, this);

        mPlayBtn = (ImageView) findViewById(R.id.media_controller_pause);
        mSeekBar = (SeekBar) findViewById(R.id.media_controller_progress);
        mCurTimeTv = (TextView) findViewById(R.id.media_controller_cur_time);
        mTotalTimeTv = (TextView) findViewById(R.id.media_controller_total_time);

        mRootPlayStatus = (RelativeLayout) findViewById(R.id.rl_video_play_status);
        mFourShareView = (FourShareView) findViewById(R.id.fourShareView);
        mFourShareViewRoot = (RelativeLayout) findViewById(R.id.rl_fourShareView_root);

        mTvFileName = (TextView) findViewById(R.id.file_name);
        mTvTotalTime = (TextView) findViewById(R.id.total_time);


        // A single listener, this, serves all four buttons, and onClick tells them apart by view
        // ID.
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.media_controller_back).setOnClickListener(this);

        mFourShareView.setShareClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checked before dispatch so a click before setClickListener does nothing.
        if(null == mClickListener) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_share:
                mClickListener.onShareClick();
                break;
            case R.id.btn_delete:
                mClickListener.onDeleteClick();
                break;
            case R.id.btn_edit:
                mClickListener.onEditClick();
                break;
            case R.id.media_controller_back:
                mClickListener.onBackClick();
                break;
            default:
                return;
        }
    }

    /**
     * Needs initView to have run first, since mTvTotalTime is read directly.
     */
    public void setBottomTotalTime(String time) {
        mTvTotalTime.setText(time);
    }

    public void setBottomFileName(String name) {
        mTvFileName.setText(name);
    }

    @Override
    public void click(String packageName) {
        if (null == mClickListener) {
            return;
        }
        mClickListener.shareClick(packageName);
    }

    @Override
    public void clickMore() {
        if (null == mClickListener) {
            return;
        }
        mClickListener.clickMore();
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
        // Only a paused state after completion reverts the end layout. setPlayState(true) leaves
        // isEnd and the share panel as they are.
        if (!isPlaying && isEnd) {
            isEnd = false;
            mFourShareViewRoot.setVisibility(GONE);
            mTvTotalTime.setVisibility(GONE);
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            mCurTimeTv.setVisibility(View.VISIBLE);
            mTotalTimeTv.setVisibility(View.VISIBLE);
            if (null != mRootPlayStatus) {
                mRootPlayStatus.setBackgroundResource(R.drawable.paly_box_below);
            }
        }
    }

    /**
     * 播放完成
     */
    @Override
    public void setPlayEnd() {
        // The flag is set first so a later setPlayState(false) can undo the layout changes below.
        isEnd = true;
        mFourShareViewRoot.setVisibility(VISIBLE);
        mTvTotalTime.setVisibility(VISIBLE);
        findViewById(R.id.btn_share).setVisibility(GONE);
        mCurTimeTv.setVisibility(GONE);
        mTotalTimeTv.setVisibility(GONE);
        if (null != mRootPlayStatus) {
            mRootPlayStatus.setBackgroundResource(R.drawable.playback_box_black);
        }
    }

    @Override
    protected boolean showFloatSecond() {
        return true;
    }

    /**
     * Callbacks raised by onClick for the four buttons and by the FourShareView share and more
     * actions.
     */
    public interface OnVideoPreviewPlayerClickListener{
        /**
         * 点击分享框中的更多
         */
        void clickMore();

        /**
         * 点击编辑图标
         */
        void onEditClick();

        /**
         * 点击删除图标
         */
        void onDeleteClick();

        /**
         * 点击分享图标
         */
        void onShareClick();

        /**
         * 分享到
         */
        void shareClick(String packageName);

        /**
         * 返回
         */
        void onBackClick();
    }
}
