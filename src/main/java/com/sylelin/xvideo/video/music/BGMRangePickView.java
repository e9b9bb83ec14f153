/*
 * Lets the user trim a background music track and listen to it, either alone or in sync with the
 * video. setMusicInfo loads the range seek bar and builds two MediaPlayers, one for the music and
 * one for the video file. On API 21 and later each player is prepared asynchronously. The play
 * button toggles the music from the needle position, and a PlayerHandler polls every 20 ms to move
 * the needle and pause at the range end. startPreview plays both players together until the video
 * passes the bean's right position or completes; endPreview then stops both and notifies the
 * registered callback. Players and queued messages are released on detach.
 */
package com.sylelin.xvideo.video.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.utils.VideoUtils;

import java.lang.ref.WeakReference;

/**
 * 音频选取
 */
public class BGMRangePickView extends FrameLayout implements View.OnClickListener {

    private RangeSeekBar mRangSeekBar;
    private TextView mTvCutStart;
    private TextView mTvCutEnd;
    private ImageView mBtnPaly;
    private MediaPlayer mBGMPlayer;
    private MediaPlayer mVideoPlayer;
    private VideoEditPlayerInfo.MusicInfoBean mMusicInfoBean;
    /**
     * mBGMPrepared and mVideoPrepared are reset to false whenever their player is rebuilt and set
     * true by its onPrepared listener; onClick and startPreview do nothing until the flags they
     * need are true.
     */
    private boolean mBGMPrepared;
    private boolean mVideoPrepared;
    /**
     * Whether the music was playing when the seek bar asked to pause, so resumePlayMediaplayer
     * restarts only playback that was actually running.
     */
    private boolean mSaveState;
    /**
     * True between startPreview and endPreview; it changes how updateMediaController reacts at the
     * range end and stops it moving the needle.
     */
    private boolean mIsPreviewState;
    /**
     * Message codes for the two 20 ms polling loops run by PlayerHandler; each loop is cancelled
     * separately with removeMessages.
     */
    protected static final int MESSAGE_WHAT_UPDATE_BUG_PLAYER_TIME = 2;
    protected static final int MESSAGE_WHAT_UPDATE_VIDEO_PLAYER_TIME = 3;
    private OnVideoPlayStopCallBack mOnVideoPlayStopCallBack;
    private String mVideoPath;

    /**
     * Holds the view only weakly, so queued polling messages don't keep a detached view alive; it
     * is bound to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new PlayerHandler(this);
    private RangeSeekBar.OnCallBack mRangCallBack = new RangeSeekBar.OnCallBack() {
        @Override
        public void changePlayPosition() {
            // Keeps the start label in step with the seek bar's needle time while it moves.
            mTvCutStart.setText(VideoUtils.retainSensondFormat(mRangSeekBar.getCurrentPlayTime()));
        }

        @Override
        public void pausePlayMediaplayer() {
            // If music is playing, pause it, cancel the poll loop and remember that it was playing
            // so it can resume later.
            if (mBGMPlayer.isPlaying()) {
                mSaveState = true;
                mBGMPlayer.pause();
                stopMediaPlay();
            } else {
                mSaveState = false;
            }
        }

        @Override
        public void resumePlayMediaplayer() {
            if (mSaveState) {
                //移动最小，重新播放
                mBGMPlayer.seekTo((int) mRangSeekBar.getCurrentPlayTime());
                startMediaPlay();
                mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_BUG_PLAYER_TIME, 20);
            }
        }
    };

    private MediaPlayer.OnCompletionListener mMusicCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player has already stopped by itself; this only resets the button icon and
            // cancels polling.
            stopMediaPlay();
        }
    };
    private MediaPlayer.OnCompletionListener mVideoCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // When the video finishes, the whole preview ends, music included.
            endPreview();
        }
    };

    public BGMRangePickView(Context context) {
        this(context, null);
    }

    public BGMRangePickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGMRangePickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the child layout into this FrameLayout; the lookups below depend on its ids.
        inflate(context, R.layout.bgm_range_pick_view, this);
        mBtnPaly = (ImageView) findViewById(R.id.play_btn);
        mTvCutStart = (TextView) findViewById(R.id.cur_position);
        mTvCutEnd = (TextView) findViewById(R.id.duration);
        mRangSeekBar = (RangeSeekBar) findViewById(R.id.range_seek);
        mRangSeekBar.setOnCallBack(mRangCallBack);
        mBtnPaly.setOnClickListener(this);

    }


    /**
     * 配置配乐属性
     *
     * @param musicInfoBean
     * @param videoTime
     */
    public void setMusicInfo(VideoEditPlayerInfo.MusicInfoBean musicInfoBean, long videoTime,String path) {
        mMusicInfoBean = musicInfoBean;
        mVideoPath = path;
        // videoTime sets the end label and the seek bar's span, and the bean's start and end times
        // become the initial range.
        mTvCutStart.setText(VideoUtils.retainSensondFormat(musicInfoBean.musicStartTime));
        mTvCutEnd.setText(VideoUtils.retainSensondFormat(videoTime));
        mRangSeekBar.setMusicInfo(videoTime, musicInfoBean.musicStartTime, musicInfoBean.musicEndTime);
        // The players are built only after the bean and path are stored, because both init methods
        // read them.
        initBGMMusic();
        initVideoMedaplay();
    }

    /**
     * 获取修剪过的起始值
     *
     * @return
     */
    public long getStartTime() {
        return mRangSeekBar.getStartTime();
    }

    /**
     * 获取修建过的结束值
     *
     * @return
     */
    public long getEndTime() {
        return mRangSeekBar.getEndTime();
    }

    /**
     * Rebuilds the music player from the bean: it releases any old player and loads the path at
     * the bean's volume. On API 21 and later it also sets media attributes and listeners and
     * starts async preparation. Errors are only printed, and mBGMPrepared stays false, so tap
     * playback stays disabled.
     */
    public void initBGMMusic() {
        try {
            if (mMusicInfoBean == null) {
                return;
            }
            if (mBGMPlayer != null) {
                mBGMPlayer.reset();
                mBGMPlayer.release();
            }
            mBGMPrepared = false;
            mBGMPlayer = new MediaPlayer();
            mBGMPlayer.setDataSource(mMusicInfoBean.musicPath);
            mBGMPlayer.setVolume(mMusicInfoBean.musicVolume, mMusicInfoBean.musicVolume);
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setUsage(AudioAttributes.USAGE_MEDIA);
                mBGMPlayer.setAudioAttributes(builder.build());
                mBGMPlayer.setOnCompletionListener(mMusicCompletionListener);
                mBGMPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Marks the player ready and cues it at the bean's start time.
                        mBGMPrepared = true;
                        if (mBGMPlayer != null && mMusicInfoBean != null) {
                            mBGMPlayer.seekTo((int) mMusicInfoBean.musicStartTime);
                        }

                    }
                });
                mBGMPlayer.prepareAsync();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until the music is prepared. A tap while playing pauses; otherwise
        // playback resumes from the needle and the 20 ms poll loop starts.
        if (mBGMPlayer != null && mBGMPrepared) {
            if (mBGMPlayer.isPlaying()) {
                mBGMPlayer.pause();
                stopMediaPlay();
            } else {
                //重新播放
                mBGMPlayer.seekTo((int) mRangSeekBar.getCurrentPlayTime());
                startMediaPlay();
                mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_BUG_PLAYER_TIME, 20);
            }
        }
    }

    /**
     * Starts the music and shows the pause icon; callers start polling themselves.
     */
    public void startMediaPlay() {
        mBGMPlayer.start();
        mBtnPaly.setImageResource(R.drawable.music_edit_icon_pause);

    }

    /**
     * Only resets the icon and cancels the music poll loop; callers pause the player themselves
     * where needed.
     */
    public void stopMediaPlay() {
        mBtnPaly.setImageResource(R.drawable.music_edit_icon_preview);
        mHandler.removeMessages(MESSAGE_WHAT_UPDATE_BUG_PLAYER_TIME);
    }

    /**
     * Runs on each music poll tick. Example outside preview with a range of 2000–8000 ms: a
     * position of 5000 moves the needle and label to 5000, while a position of 8000 or more pauses
     * and returns the needle to 2000. In preview the needle is left alone; at the end a looping
     * player jumps back to the start, otherwise it pauses.
     */
    public void updateMediaController() {
        //循环
        int currentPosition = mBGMPlayer.getCurrentPosition();
        long endTime = mRangSeekBar.getEndTime();

        if (currentPosition >= endTime) {
            if (!mIsPreviewState) {
                mBGMPlayer.pause();
                stopMediaPlay();
                mRangSeekBar.upDataNeedle(mRangSeekBar.getStartTime());
            } else {
                if (mBGMPlayer.isLooping()) {
                    mBGMPlayer.seekTo((int) mRangSeekBar.getStartTime());
                } else {
                    mBGMPlayer.pause();
                    stopMediaPlay();
                }
            }


        } else {
            if (!mIsPreviewState) {
                mRangSeekBar.upDataNeedle(currentPosition);
                mTvCutStart.setText(VideoUtils.retainSensondFormat(currentPosition));
            }

        }


    }

    /**
     * The polling loops use these checks to decide whether to reschedule themselves.
     */
    public boolean isBGMPlaying() {
        if (mBGMPlayer != null) {
            return mBGMPlayer.isPlaying();
        }
        return false;
    }

    public boolean isVideoPlaying() {
        if (mVideoPlayer != null) {
            return mVideoPlayer.isPlaying();
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases both players and then drops every queued poll message, so no later tick runs
        // against them.
        if (mBGMPlayer != null) {
            mBGMPlayer.reset();
            mBGMPlayer.release();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.reset();
            mVideoPlayer.release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Handles the two poll codes. Each tick reschedules itself 20 ms later only while its player
     * is still playing, so pausing ends that loop. If the view has been collected, the tick does
     * nothing.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<BGMRangePickView> mWeakReference;

        public PlayerHandler(BGMRangePickView pickView) {
            mWeakReference = new WeakReference<>(pickView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BGMRangePickView pickView = mWeakReference != null ? mWeakReference.get() : null;
            if (pickView != null) {
                switch (msg.what) {
                    case MESSAGE_WHAT_UPDATE_BUG_PLAYER_TIME:
                        pickView.updateMediaController();
                        if (pickView.isBGMPlaying()) {
                            pickView.mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_BUG_PLAYER_TIME, 20);
                        }
                        break;
                    case MESSAGE_WHAT_UPDATE_VIDEO_PLAYER_TIME:
                        pickView.checkVideoPlayEnd();
                        if (pickView.isVideoPlaying()) {
                            pickView.mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_VIDEO_PLAYER_TIME, 20);
                        }
                        break;
                }
            }

        }
    }

    /**
     * Ends the preview once the video passes the bean's right position, so a preview spans
     * positionLeft to positionRight of the video.
     */
    private void checkVideoPlayEnd() {
        int positionRight = mVideoPlayer.getCurrentPosition();
        if (positionRight > mMusicInfoBean.positionRight) {
            endPreview();
        }
    }


    /**
     * 设置播放是否循环
     *
     * @param intent
     */
    public void setMediaPlayLoop(boolean intent) {
        if (mBGMPlayer != null) {
            mBGMPlayer.setLooping(intent);

        }
    }

    /**
     * 播放预览
     */
    public void startPreview() {
        // Runs only when the music player exists and both players are prepared; otherwise it
        // returns silently.
        if (mBGMPlayer == null) {
            return;
        }
        if (!mBGMPrepared) {
            return;
        }
        if (!mVideoPrepared) {
            return;
        }
        // Enters preview: the music restarts at the range start, the seek bar switches to preview
        // mode, and the play button is disabled so taps can't interfere.
        mIsPreviewState = true;
        stopMediaPlay();
        mBGMPlayer.seekTo((int) mRangSeekBar.getStartTime());
        mRangSeekBar.setPreview(true);
        mBtnPaly.setClickable(false);

        // Both players start together, the video from the bean's left position, and both poll
        // loops begin.
        mBGMPlayer.start();
        mVideoPlayer.seekTo((int) mMusicInfoBean.positionLeft);
        mVideoPlayer.start();
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_BUG_PLAYER_TIME, 20);
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_VIDEO_PLAYER_TIME, 20);

    }

    /**
     * 结束预览
     */
    public void endPreview() {
        // Reached from the dialog's stop button, from video completion or from checkVideoPlayEnd;
        // the callback runs first so the caller can reset its own state.
        if (this.mOnVideoPlayStopCallBack != null) {
            this.mOnVideoPlayStopCallBack.end();
        }
        mIsPreviewState = false;
        mBGMPlayer.pause();
        stopMediaPlay();
        mRangSeekBar.setPreview(false);
        // Looping is switched off again; the dialog sets it before each preview.
        setMediaPlayLoop(false);
        mBtnPaly.setClickable(true);
        mHandler.removeMessages(MESSAGE_WHAT_UPDATE_BUG_PLAYER_TIME);
        mHandler.removeMessages(MESSAGE_WHAT_UPDATE_VIDEO_PLAYER_TIME);
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    /**
     * Receives the dialog's seek bar value divided by 100 and applies it to both channels.
     */
    public void setBgmVolue(float volue) {
        mBGMPlayer.setVolume(volue, volue);
    }

    public void setVideoVolue(float volue) {
        mVideoPlayer.setVolume(volue, volue);
    }

    /**
     * Does the same rebuild as initBGMMusic for the file at mVideoPath, using the bean's video
     * volume. Preparation only sets mVideoPrepared and does not seek, because startPreview
     * positions the video.
     */
    public void initVideoMedaplay() {
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.reset();
                mVideoPlayer.release();
            }
            mVideoPrepared = false;
            mVideoPlayer = new MediaPlayer();

            mVideoPlayer.setDataSource(mVideoPath);
            mVideoPlayer.setVolume(mMusicInfoBean.videoVolume, mMusicInfoBean.videoVolume);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes.Builder attrBuild = new AudioAttributes.Builder();
                attrBuild.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                attrBuild.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                attrBuild.setUsage(AudioAttributes.USAGE_MEDIA);
                mVideoPlayer.setAudioAttributes(attrBuild.build());
                mVideoPlayer.setOnCompletionListener(mVideoCompletionListener);
                mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mVideoPrepared = true;
                    }
                });
                mVideoPlayer.prepareAsync();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOnVideoPlayStopCallBack(OnVideoPlayStopCallBack onVideoPlayStopCallBack) {
        this.mOnVideoPlayStopCallBack = onVideoPlayStopCallBack;
    }

    /**
     * Notified by endPreview each time a preview ends, whatever ended it.
     */
    interface OnVideoPlayStopCallBack {
        void end();
    }
}
