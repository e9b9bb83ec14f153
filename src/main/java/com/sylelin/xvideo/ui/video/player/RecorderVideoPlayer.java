/*
 * Plays one video file for editing through ExoPlayer, drawing its frames on a GLSurfaceView
 * through a GPUImage renderer, with an optional MediaPlayer for background music and a shared
 * overlay view for subtitles and watermark pictures. setVideoFilePath builds the player, reads the
 * file's metadata and then applies rotation, overlays, speed segments and music from one
 * VideoEditPlayerInfo. onLayout sizes the surface once the parent size is known, and that sizing
 * creates the renderer, whose texture becomes the player's output Surface. Play, pause, resume,
 * seek and the periodic controller update keep video, music and seek bar in step. They also map
 * between file time and displayed time after a trim or a removed middle part.
 */
package com.sylelin.xvideo.ui.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.SpeedBean;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.bean.WatermarkPicBean;
import com.sylelin.xvideo.ui.video.player.info.BgShowHelper;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.video.crop.CropView;
import com.sylelin.xvideo.widget.ContainerView;
import com.sylelin.xvideo.widget.SnippetSeekBar;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;
import com.zentetec.common.utils.thread.ThreadPool;
import com.ox.gpuimg.GPUImage;
import com.ox.gpuimg.GPUImageCropBgOESFilter;
import com.ox.gpuimg.IRenderCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses supply the layout through attachLayout. That layout must hold views with the ids
 * video_view, crop_view, video_view_container and container_subtitle, because the constructor
 * looks them up right after inflating it.
 */
public abstract class RecorderVideoPlayer extends BaseMediaPlayer {

    /**
     * Background music player. initBGMMusic builds a new one each time it runs, and stopPlay
     * releases it and sets it to null.
     */
    protected MediaPlayer mBGMPlayer;
    /**
     * Set true only in the prepared callback. startPlay and updateMediaController start the music
     * only once it is true, because calling start on an unprepared MediaPlayer fails.
     */
    private boolean mBGMPrepared;

    /**
     * Created in prepareExoPlayerFromFileUri and set to null by stopPlay, after which the null
     * checks make most playback methods do nothing.
     */
    protected SimpleExoPlayer mExoPlayer;

    /**
     * While true, a tap or the pause button calls startPlay instead of toggling pause and resume.
     */
    private boolean mFirstPlay = true;
    /**
     * Whether playback was running when a seek-bar drag began, so onStopTrackingTouch can resume
     * it afterwards.
     */
    private boolean mLastStatePlaying;

    private BaseMediaController mMediaController;
    /**
     * True only between the start and the end of a user drag on the seek bar. Only then does a
     * progress change seek the video.
     */
    private boolean mProgressTracking;

    /**
     * Speed segments after nested ones are dropped, sorted by start time. mCurrentSpeedInfo is the
     * index of the segment being applied, and it is reset to 0 on every seek and cut reset.
     */
    private List<SpeedBean> mSpeedBeans;
    private int mCurrentSpeedInfo = 0;

    protected GLSurfaceView mGlSurface;
    private RelativeLayout mVideoViewParent;
    /**
     * Both this and mVideoPrepared must be true before seek2Frame and updateStatusCut do anything,
     * and before onPlayerReady is reported.
     */
    private boolean mSurfaceCreated;
    private boolean mVideoPrepared;
    /**
     * Makes the first-ready work run once per file, because ExoPlayer enters STATE_READY again
     * after every seek or buffering pause.
     */
    private boolean mIsMideaPlayFirstReady = false;
    private int mVideoViewWidth;
    private int mVideoViewHeight;
    /**
     * Size of the area the surface is fitted into. It stays 0 until onLayout reads it, and
     * initVideoViewSize does nothing while it is 0.
     */
    private int mParentWidth;
    private int mParentHeight;
    private String mVideoPath;
    /**
     * Rotation tag read from the file's metadata, in degrees.
     */
    private int mVideoDegrees;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Displayed video size: width and height are swapped when the tag is 90 or 270, then scaled by
     * the crop rectangle unless the crop page is open.
     */
    private int mVideoWidthWithRotate;
    private int mVideoHeightWithRotate;
    /**
     * Rotation the user has applied on top of the file, kept in 0..359 and stepped by 90.
     */
    private int mViewDegree;

    private boolean mSubtitleEditable = false;
    private ContainerView mSubtitleView;

    private VideoEditPlayerInfo mPlayerInfo;
    private IVideoPlayerCallBack mVideoPlayerCallBack;
    /**
     * Video length in milliseconds from the metadata. It stays at its previous value when the
     * duration key is empty.
     */
    private int mDuration;
    private boolean mAutoLandscape = false;
    /**
     * Playback intent set by start, pause and resume. isPlaying combines it with the ExoPlayer
     * state.
     */
    private boolean mIsPlaying = false;
    /**
     * Taps on the video surface toggle playback only after setClick2Start(true).
     */
    private boolean mClick2Start = false;
    /**
     * Set when the position has reached the end of the displayed range. startPlay and resumePlay
     * then rewind through updateStatusCut before playing.
     */
    private boolean mIsInEnd = false;
    protected GPUImage mGpuImage;
    /**
     * Passed to the GPUImage constructor, so it only has an effect when set before the first
     * sizing creates the renderer.
     */
    private boolean mInitFilter;
    protected CropView mCropView;
    /**
     * While true, resumePlay returns without playing. The tap and pause-button handlers clear it.
     */
    private boolean mVideoPlayEnd;
    /**
     * Set by a user pause. It stops pausePlay from storing a resume position and stops resumePlay
     * from playing.
     */
    private boolean mPausedByUser;
    /**
     * Wraps the renderer's SurfaceTexture. It is kept so that a player created by a later
     * setVideoFilePath can be attached to the existing surface.
     */
    private Surface mSurface = null;
    /**
     * Position saved by a pause that did not come from the user. resumePlay seeks to it only when
     * it is above 0 and then resets it to 0.
     */
    private long mPausedPosMs = -1;

    /**
     * Orders speed segments by start time for initSpeed, so they are applied in timeline order.
     */
    Comparator<SpeedBean> comparator = new Comparator<SpeedBean>() {  // 升序
        @Override
        public int compare(SpeedBean bean1, SpeedBean bean2) {
            if (bean1.getStartTime() > bean2.getStartTime()) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    public RecorderVideoPlayer(Context context) {
        this(context, null);
    }

    public RecorderVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attachLayout must run before the findViewById calls, since every looked-up view comes from
     * the subclass layout. The overlay view starts with touch disabled because mSubtitleEditable
     * is false at this point.
     */
    public RecorderVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachLayout();
        mGlSurface = (GLSurfaceView) findViewById(R.id.video_view);
        mCropView = (CropView) findViewById(R.id.crop_view);
        mVideoViewParent = (RelativeLayout) findViewById(R.id.video_view_container);
        mSubtitleView = (ContainerView) findViewById(R.id.container_subtitle);
        mSubtitleView.setTouchable(mSubtitleEditable);
        initMediaController();
    }

    /**
     * Static, so it is shared by every instance. While true, initMetadata keeps the full video
     * size instead of scaling it by the saved crop rectangle.
     */
    public static boolean mInCropPage = false;
    /**
     * Static crop rectangle in normalized 0..1 coordinates, starting as the whole frame.
     */
    public static RectF mCropRectF = new RectF(0, 0, 1, 1);

    /**
     * Wires surface taps and the controller's pause button to the same three-way choice: first
     * start, pause or resume. It also wires the seek bar to seeking, callbacks and speed changes.
     */
    private void initMediaController() {
        mMediaController = getMediaController();
        mGlSurface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mClick2Start) {
                    return;
                }
                // Each user action sets mPausedByUser and clears mVideoPlayEnd first, so the
                // guards in pausePlay and resumePlay reflect this choice. A user pause sets
                // mPausedByUser, so no resume position is stored.
                if (mFirstPlay) {
                    mPausedByUser = false;
                    mVideoPlayEnd = false;
                    startPlay();
                    mFirstPlay = false;
                } else if (isPlaying()) {
                    mPausedByUser = true;
                    mVideoPlayEnd = false;
                    pausePlay();
                } else {
                    mPausedByUser = false;
                    mVideoPlayEnd = false;
                    resumePlay();
                }
            }
        });
        mMediaController.setOnPauseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the base class flag, so the pause button is ignored while the controller is
                // hidden.
                if (!mShowMediaController) {
                    return;
                }
                if (mFirstPlay) {
                    mPausedByUser = false;
                    mVideoPlayEnd = false;
                    startPlay();
                    mFirstPlay = false;
                } else if (isPlaying()) {
                    mPausedByUser = true;
                    mVideoPlayEnd = false;
                    pausePlay();
                } else {
                    mPausedByUser = false;
                    mVideoPlayEnd = false;
                    resumePlay();
                }
            }
        });
        mMediaController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar also moves during playback, when updateMediaController sets the time.
                // Only moves made during a drag seek the video.
                if (mProgressTracking) {
                    updateProgress(progress);
                }
                if (mVideoPlayerCallBack != null) {
                    mVideoPlayerCallBack.onProgressChanged(seekBar, progress);
                }
                // Speed segments apply only while playing, on API 23 and above, and progress here
                // is displayed time. Example: segment 2000..5000 at 2.0. At 2100 the speed
                // differs, so it becomes 2.0. At 5000 the first test fails because the speed
                // already equals 2.0, so the second test sets 1.0 and moves to the next segment.
                if (mSpeedBeans != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isPlaying()) {
                        if (mCurrentSpeedInfo < mSpeedBeans.size()) {
                            SpeedBean speedBean = mSpeedBeans.get(mCurrentSpeedInfo);
                            if (progress >= speedBean.getStartTime() && (mExoPlayer.getPlaybackParameters() == null || mExoPlayer.getPlaybackParameters().speed != speedBean.getSpeed())) {
                                PlaybackParameters playbackParameters = new PlaybackParameters(speedBean.getSpeed(), 1.0f);
                                mExoPlayer.setPlaybackParameters(playbackParameters);
                            } else if (progress >= speedBean.getEndTime() && (mExoPlayer.getPlaybackParameters() == null || mExoPlayer.getPlaybackParameters().speed != 1.0f)) {
                                PlaybackParameters playbackParameters = new PlaybackParameters(1.0f, 1.0f);
                                mExoPlayer.setPlaybackParameters(playbackParameters);
                                mCurrentSpeedInfo++;
                            }
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops video and music directly instead of through pausePlay, so no resume
                // position is stored and mPausedByUser keeps its value.
                mLastStatePlaying = isPlaying();
                mIsPlaying = false;
                if (mExoPlayer != null) {
                    mExoPlayer.setPlayWhenReady(false);
                }
                if (mBGMPlayer != null && mBGMPlayer.isPlaying()) {
                    mBGMPlayer.pause();
                }
                onPausePlay();
                mProgressTracking = true;
                if (mVideoPlayerCallBack != null) {
                    mVideoPlayerCallBack.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mProgressTracking = false;
                // Letting go at the bar's maximum, or after playback ended, cancels the automatic
                // resume.
                if (seekBar.getProgress() == mMediaController.getProgressSeekBar().getMax()
                        || mExoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                    mLastStatePlaying = false;
                }
                // resumePlay still checks mPausedByUser and mVideoPlayEnd, so it may return
                // without playing.
                if (mLastStatePlaying) {
                    resumePlay();
                }
                if (mVideoPlayerCallBack != null) {
                    mVideoPlayerCallBack.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    protected abstract void attachLayout();

    /**
     * Resets the readiness flags, then builds the player. A surface that already exists is
     * attached at once, because onSurfaceTextureCreated will not fire again for it. Errors while
     * preparing are only printed. initMetadata throws when the file cannot be opened or its
     * rotation tag is not a number, and that exception reaches the caller after the music player
     * has already been set up.
     */
    public void setVideoFilePath(String path, final VideoEditPlayerInfo playerInfo) throws Exception {
        mVideoPrepared = false;
        mBGMPrepared = false;
        mIsMideaPlayFirstReady = false;
        mVideoPath = path;
        mPlayerInfo = playerInfo;
        try {
            prepareExoPlayerFromFileUri(Uri.fromFile(new File(mVideoPath)));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (mExoPlayer != null && mSurface != null) {
            mExoPlayer.setVideoSurface(mSurface);
            mSurfaceCreated = true;
        }
        mExoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only the ended and ready states do work; all other events are ignored.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_ENDED:
                        // On reaching the file's end, the controller shows paused and the music
                        // returns to its clip start. mVideoPlayEnd blocks automatic resumes until
                        // the user taps.
                        onPausePlay();
                        updateStatusBGM();
                        if (mVideoPlayerCallBack != null) {
                            mVideoPlayerCallBack.onPlayerEnd();
                        }
                        mMediaController.setPlayEnd();
                        mVideoPlayEnd = true;
                        break;
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_READY:
                        // First READY for this file: onPlayerReady fires here only if the surface
                        // exists; otherwise onSurfaceTextureCreated reports it. updateStatusCut
                        // then shows the first displayed frame and sets the bar maximum, and the
                        // music is rewound.
                        if (!mIsMideaPlayFirstReady) {
                            mVideoPrepared = true;
                            if (mVideoPlayerCallBack != null && mSurfaceCreated && mVideoPrepared) {
                                mVideoPlayerCallBack.onPlayerReady();
                            }
                            updateStatusCut();
                            updateStatusBGM();
                            mMediaController.setPlayState(true);
                        }
                        mIsMideaPlayFirstReady = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int i) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {

            }

            @Override
            public void onPositionDiscontinuity(int i) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        initBGMMusic();
        // 提取信息
        initMetadata();
        // 旋转
        initRotate();
        // 字幕
        initSubtitle();
        // 速度
        initSpeed();
        // 水印
        initWatermarkImg();
    }

    /**
     * Sizes the surface for the saved rotation, passing height as width at 90 or 270. Example: a
     * 1920x1080 display size at 90 degrees is sized as 1080x1920.
     */
    public void initRotate() {
        mViewDegree = 0;
        if (mPlayerInfo != null && mPlayerInfo.mRotationInfo != null) {
            // The modulo keeps the saved value in 0..359; for example, 450 gives 90.
            mViewDegree = (mViewDegree + mPlayerInfo.mRotationInfo.rotation) % 360;
        } else {
            mViewDegree = 0;
        }
        if (mAutoLandscape) {
            if (mVideoWidthWithRotate < mVideoHeightWithRotate) {
                if (mViewDegree == 90 || mViewDegree == 270) {
                    initVideoViewSize(mVideoHeightWithRotate, mVideoWidthWithRotate);
                } else {
                    initVideoViewSize(mVideoWidthWithRotate, mVideoHeightWithRotate);
                }
            } else {
                if (mViewDegree == 90 || mViewDegree == 270) {
                    initVideoViewSize(mVideoHeightWithRotate, mVideoWidthWithRotate);
                } else {
                    initVideoViewSize(mVideoWidthWithRotate, mVideoHeightWithRotate);
                }
            }
        } else {
            if (mViewDegree == 90 || mViewDegree == 270) {
                initVideoViewSize(mVideoHeightWithRotate, mVideoWidthWithRotate);
            } else {
                initVideoViewSize(mVideoWidthWithRotate, mVideoHeightWithRotate);
            }
        }
    }

    /**
     * The overlay view holds both subtitles and watermark pictures. It is cleared and hidden only
     * when both lists are empty. Otherwise it is shown and every subtitle bean is added after 300
     * ms with the current editable flag. Beans already in the view are not removed here.
     */
    public void initSubtitle() {
        if ((mPlayerInfo == null
                || mPlayerInfo.mWatermarkImgInfo == null
                || mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans == null
                || mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans.isEmpty())
                && (mPlayerInfo == null
                || mPlayerInfo.mSubTitleInfo == null
                || mPlayerInfo.mSubTitleInfo.mSubtitleBeans == null
                || mPlayerInfo.mSubTitleInfo.mSubtitleBeans.isEmpty())) {
            mSubtitleView.clearAll();
            mSubtitleView.setVisibility(GONE);
            return;
        } else {
            if (mSubtitleView.getVisibility() != VISIBLE) {
                mSubtitleView.setVisibility(VISIBLE);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerInfo != null
                            && mPlayerInfo.mSubTitleInfo != null
                            && mPlayerInfo.mSubTitleInfo.mSubtitleBeans != null) {
                        for (SubtitleBean subtitleBean : mPlayerInfo.mSubTitleInfo.mSubtitleBeans) {
                            mSubtitleView.addSubtitleBean(subtitleBean, mSubtitleEditable);
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * Same visibility rule as initSubtitle. The watermark pictures are then added after 300 ms,
     * always with true as the second argument, whereas subtitles use mSubtitleEditable.
     */
    public void initWatermarkImg() {
        if ((mPlayerInfo == null
                || mPlayerInfo.mWatermarkImgInfo == null
                || mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans == null
                || mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans.isEmpty())
                && (mPlayerInfo == null
                || mPlayerInfo.mSubTitleInfo == null
                || mPlayerInfo.mSubTitleInfo.mSubtitleBeans == null
                || mPlayerInfo.mSubTitleInfo.mSubtitleBeans.isEmpty())) {
            mSubtitleView.clearAll();
            mSubtitleView.setVisibility(GONE);
            return;
        } else {
            if (mSubtitleView.getVisibility() != VISIBLE) {
                mSubtitleView.setVisibility(VISIBLE);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerInfo != null
                            && mPlayerInfo.mWatermarkImgInfo != null
                            && mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans != null) {
                        for (WatermarkPicBean pictureBean : mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans) {
                            mSubtitleView.addPhotoBean(pictureBean, true);
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * Example: A 1000..8000, B 2000..3000 and C 7000..9000 give A and C sorted by start, since B
     * lies inside A and C only overlaps it. A single bean list is used as the same list object.
     * With no beans, only the index is reset and mSpeedBeans keeps its earlier value.
     */
    public void initSpeed() {
        mCurrentSpeedInfo = 0;
        if (mPlayerInfo != null && mPlayerInfo.mSpeedInfo != null
                && mPlayerInfo.mSpeedInfo.mSpeedBeans != null && !mPlayerInfo.mSpeedInfo.mSpeedBeans.isEmpty()) {
            List<SpeedBean> oriInfo = mPlayerInfo.mSpeedInfo.mSpeedBeans;
            if (oriInfo.size() > 1) {
                mSpeedBeans = new ArrayList<>();
                mSpeedBeans.addAll(oriInfo);
                ArrayList<SpeedBean> removeData = new ArrayList<>();
                // A bean whose range lies inside the range of another bean that is kept is dropped.
                // The list is walked from its end, so of beans with the same range the first one is
                // kept, as in the saved video. The comparison is by reference, so a bean is never
                // compared with itself.
                for (int i = oriInfo.size() - 1; i >= 0; i--) {
                    SpeedBean speedBean = oriInfo.get(i);
                    for (SpeedBean speedBean1 : oriInfo) {
                        if (speedBean != speedBean1 && !removeData.contains(speedBean1)) {
                            if (speedBean.getStartTime() >= speedBean1.getStartTime()
                                    && speedBean.getEndTime() <= speedBean1.getEndTime()) {
                                removeData.add(speedBean);
                            }
                        }
                    }
                }
                if (removeData.size() > 0) {
                    for (SpeedBean speedBean : removeData) {
                        mSpeedBeans.remove(speedBean);
                    }
                }
                if (mSpeedBeans.size() > 1) {
                    Collections.sort(mSpeedBeans, comparator);
                }
            } else {
                mSpeedBeans = oriInfo;
            }
        }
    }

    /**
     * Builds a new MediaPlayer from the first music bean and prepares it asynchronously. Any
     * exception, such as an unreadable path, is printed and leaves the music off. When there is no
     * music bean, the method returns before touching the existing player.
     */
    public void initBGMMusic() {
        try {
            VideoEditPlayerInfo.MusicInfoBean musicInfoBean = getMusicInfoBean();
            if (musicInfoBean == null) {
                return;
            }
            if (mBGMPlayer != null) {
                mBGMPlayer.reset();
                mBGMPlayer.release();
            }
            mBGMPrepared = false;
            mBGMPlayer = new MediaPlayer();
            mBGMPlayer.setDataSource(musicInfoBean.musicPath);
            mBGMPlayer.setLooping(musicInfoBean.looper);
            mBGMPlayer.setVolume(musicInfoBean.musicVolume, musicInfoBean.musicVolume);
            // MediaPlayer.setAudioAttributes exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA);
                mBGMPlayer.setAudioAttributes(builder.build());
            }
            mBGMPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Aligns the music with the displayed progress. Example: music starts on the
                    // timeline at 2000, clip 10000..40000, progress 35000: (35000-2000)%30000 is
                    // 3000, so it seeks to 13000. The music starts here only when it begins at 0
                    // and the video is playing. Otherwise updateMediaController starts it once
                    // progress passes positionLeft.
                    mBGMPrepared = true;
                    if (mBGMPlayer != null) {
                        VideoEditPlayerInfo.MusicInfoBean musicInfoBean = getMusicInfoBean();
                        if (musicInfoBean != null) {
                            long position = mMediaController.getProgressSeekBar().getProgress();
                            if (position <= musicInfoBean.positionLeft) {
                                mBGMPlayer.seekTo((int) musicInfoBean.musicStartTime);
                            } else if (position > musicInfoBean.positionLeft && position <= musicInfoBean.positionRight) {
                                position = (position - musicInfoBean.positionLeft) % (musicInfoBean.musicEndTime - musicInfoBean.musicStartTime);
                                mBGMPlayer.seekTo((int) (musicInfoBean.musicStartTime + position));
                            } else if (position > musicInfoBean.positionRight) {
                                mBGMPlayer.seekTo((int) musicInfoBean.musicStartTime);
                            }
                            if (musicInfoBean.positionLeft == 0 && isPlaying()) {
                                mBGMPlayer.start();
                                mExoPlayer.setVolume(musicInfoBean.videoVolume);
                            }
                        }
                    }
                }
            });
            mBGMPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new copy of the first music bean, so edits to the result do not change the stored
     * info. For music that does not loop, the timeline end is clamped to the clip length. Example:
     * left 1000, right 20000, clip 5000..12000 gives right 8000.
     */
    private VideoEditPlayerInfo.MusicInfoBean getMusicInfoBean() {
        VideoEditPlayerInfo.MusicInfoBean mediaInfoBean = null;
        if (mPlayerInfo != null
                && mPlayerInfo.mMusicInfo != null
                && mPlayerInfo.mMusicInfo.musicInfoBeanList != null
                && !mPlayerInfo.mMusicInfo.musicInfoBeanList.isEmpty()) {
            VideoEditPlayerInfo.MusicInfoBean temp = mPlayerInfo.mMusicInfo.musicInfoBeanList.get(0);
            if (temp != null) {
                mediaInfoBean = new VideoEditPlayerInfo.MusicInfoBean();
                mediaInfoBean.id = temp.id;
                mediaInfoBean.musicPath = temp.musicPath;
                mediaInfoBean.musicName = temp.musicName;
                mediaInfoBean.musicStartTime = temp.musicStartTime;
                mediaInfoBean.musicEndTime = temp.musicEndTime;
                mediaInfoBean.positionLeft = temp.positionLeft;
                if (temp.looper) {
                    mediaInfoBean.positionRight = temp.positionRight;
                } else {
                    long musicTime = temp.musicEndTime - temp.musicStartTime;
                    if ((temp.positionRight - temp.positionLeft) <= musicTime) {
                        mediaInfoBean.positionRight = temp.positionRight;
                    } else {
                        mediaInfoBean.positionRight = temp.positionLeft + musicTime;
                    }
                }
                mediaInfoBean.musicVolume = temp.musicVolume;
                mediaInfoBean.videoVolume = temp.videoVolume;
                mediaInfoBean.looper = temp.looper;
            }
        }
        return mediaInfoBean;
    }

    /**
     * A file the retriever cannot open releases it and throws a plain Exception. A width missing
     * from the metadata falls back to the first frame's bitmap. The height uses that bitmap only
     * if the width lookup already fetched it; otherwise the height keeps its previous value.
     */
    private void initMetadata() throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
        } catch (Exception ignored) {
            retriever.release();
            throw new Exception();
        }
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (rotation != null) {
            try {
                mVideoDegrees = Integer.valueOf(rotation);
            } catch (NumberFormatException e) {
                retriever.release();
                throw e;
            }
        }
        Bitmap bitmap = null;
        try {
            mVideoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } catch (Exception ignored) {
            bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                mVideoWidth = bitmap.getWidth();
            }
        }
        mVideoWidthWithRotate = mVideoWidth;
        try {
            mVideoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception ignored) {
            if (bitmap != null) {
                mVideoHeight = bitmap.getHeight();
            }
        }
        mVideoHeightWithRotate = mVideoHeight;
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (!TextUtils.isEmpty(duration)) {
            mDuration = Integer.valueOf(duration);
        }
        retriever.release();
        // Swaps the displayed size for rotated files, then applies the crop. Example: 1080x1920
        // with a crop of 0.1..0.9 horizontally and 0..0.5 vertically gives 864x960. This path
        // reads mPlayerInfo.mCropInfo, so the info must not be null here.
        if (mVideoDegrees == 90 || mVideoDegrees == 270) {
            int temp = mVideoWidthWithRotate;
            mVideoWidthWithRotate = mVideoHeightWithRotate;
            mVideoHeightWithRotate = temp;
        }
        if (!mInCropPage) {
            if (mPlayerInfo.mCropInfo != null && mPlayerInfo.mCropInfo.rectF != null) {
                mVideoWidthWithRotate = (int) (mVideoWidthWithRotate * (mPlayerInfo.mCropInfo.rectF.right - mPlayerInfo.mCropInfo.rectF.left));
                mVideoHeightWithRotate = (int) (mVideoHeightWithRotate * (mPlayerInfo.mCropInfo.rectF.bottom - mPlayerInfo.mCropInfo.rectF.top));
            }
        }
    }

    /**
     * Fits the video inside the parent and keeps its aspect ratio. It does nothing until both
     * parent and video sizes are known. Example: parent 1080x1500, video 1920x1080: 0.72 <= 1.78,
     * so the width is 1080 and the height is 1080/1920*1080+0.5, which is 608. The crop view is
     * then given the same size, and the renderer is created on the first successful call.
     */
    private void initVideoViewSize(int videoWidth, int videoHeight) {
        if (mParentWidth > 0 && mParentHeight > 0 && videoWidth > 0 && videoHeight > 0) {
            BgShowHelper.getInstance().setVideoWH(videoWidth, videoHeight);
            int freeWidth = mParentWidth;
            int freeHeight = mParentHeight;
            boolean widthWider = freeWidth * 1.0f / freeHeight <= videoWidth * 1.0f / videoHeight;
            if (widthWider) {
                mVideoViewWidth = freeWidth;
                mVideoViewHeight = (int) ((freeWidth * 1f) / videoWidth * videoHeight + 0.5f);
            } else {
                mVideoViewHeight = freeHeight;
                mVideoViewWidth = (int) ((freeHeight * 1f) / videoHeight * videoWidth + 0.5f);
            }
            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mGlSurface
                    .getLayoutParams();
            surfaceParams.width = mVideoViewWidth;
            surfaceParams.height = mVideoViewHeight;
            VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
            if (videoEditPlayerInfo != null) {
                VideoEditPlayerInfo.BgInfo bgInfo = videoEditPlayerInfo.mBgInfo;
                if (bgInfo != null) {
                    if (bgInfo.bitmap != null) {
                        // With a background bitmap shown, the surface instead fills the parent at
                        // the background's width-to-height rate. Example: parent 1080x1500 with
                        // rate 1.0: 0.72 > 1.0 is false, so the surface becomes 1080x1080.
                        if (BgShowHelper.getInstance().showBg()) {
                            widthWider = freeWidth * 1.0f / freeHeight > bgInfo.rate * 1.0f;
                            if (widthWider) {
                                mVideoViewHeight = freeHeight;
                                mVideoViewWidth = (int) ((freeHeight * 1f) * bgInfo.rate + 0.5f);
                            } else {
                                mVideoViewWidth = freeWidth;
                                mVideoViewHeight = (int) ((freeWidth * 1f) / bgInfo.rate + 0.5f);
                            }
                            surfaceParams.width = mVideoViewWidth;
                            surfaceParams.height = mVideoViewHeight;
                            BgShowHelper.getInstance().setBgWH(mVideoViewWidth, mVideoViewHeight);
                        }
                    }
                }
            }

            mGlSurface.setLayoutParams(surfaceParams);
            if (mCropView != null) {
                FrameLayout.LayoutParams cropViewParams = (FrameLayout.LayoutParams) mCropView.getLayoutParams();
                cropViewParams.width = mVideoViewWidth;
                cropViewParams.height = mVideoViewHeight;
                mCropView.setLayoutParams(cropViewParams);
                mCropView.setParams(mVideoViewWidth, mVideoViewHeight);
                if (mPlayerInfo != null && mPlayerInfo.mCropInfo != null && mPlayerInfo.mCropInfo.rectF != null) {
                    mCropView.setRectF(mPlayerInfo.mCropInfo.rectF);
                }
            }
            initGPUImage();
        }
    }

    public void setInitFilter(boolean init) {
        mInitFilter = init;
    }

    /**
     * Runs once: later calls return at the start, so the background bitmap given here applies only
     * at creation, and setBgBitmap changes it afterwards. The renderer uses the
     * crop-and-background OES filter, and its texture callback makes the player draw into the GL
     * surface.
     */
    private void initGPUImage() {
        if (mGpuImage != null) {
            return;
        }
        mGpuImage = new GPUImage(getContext(), true, mInitFilter);
        mGpuImage.setFilter(new GPUImageCropBgOESFilter(), true);
        if (BgShowHelper.getInstance().showBg()) {
            VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
            if (videoEditPlayerInfo != null && videoEditPlayerInfo.mBgInfo != null) {
                VideoEditPlayerInfo.BgInfo bgInfo = videoEditPlayerInfo.mBgInfo;
                mGpuImage.setBgBitmap(bgInfo.bitmap);
            }
        }
        mGpuImage.setGLSurfaceView(mGlSurface);
        mGpuImage.setRenderCallback(new IRenderCallback() {
            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                if (mGlSurface != null) {
                    // Continuous rendering keeps drawing each new video frame without explicit
                    // render requests.
                    mGlSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                }
                // The Surface is created only if the player exists at this moment.
                // setVideoFilePath attaches mSurface later only when it is non-null.
                if (mExoPlayer != null) {
                    mSurface = new Surface(surfaceTexture);
                    if (mSurface != null) {
                        mExoPlayer.setVideoSurface(mSurface);
                        mSurfaceCreated = true;
                    } else {
                        mSurfaceCreated = false;
                    }
                }
                // Readiness and the cut reset touch the views and the controller, so they are
                // posted to the UI thread.
                ThreadPool.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoPlayerCallBack != null && mSurfaceCreated && mVideoPrepared) {
                            mVideoPlayerCallBack.onPlayerReady();
                        }
                        updateStatusCut();
                    }
                });
            }

            @Override
            public void onFrameAvaliable(long timestamp) {
            }
        });
    }

    /**
     * Skips unchanged layouts once a parent size is known; otherwise it reads the sizes and
     * re-runs the rotation sizing. The width comes from this view and the height from the video
     * container. On a real size change the overlay view is reset and the subtitles are added
     * again; watermarks are not re-added here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!changed && (mParentWidth > 0 || mParentHeight > 0)) {
            return;
        }
        mParentWidth = getWidth();
        mParentHeight = mVideoViewParent.getHeight();
        initRotate();
        if (changed) {
            mSubtitleView.reSetInit();
            mSubtitleView.requestLayout();
            DLog.i("initSubtitle", "onLayout");
            initSubtitle();
        }
    }

    /**
     * Rewinds to the first displayed frame when playback has ended, then plays. The music starts
     * immediately only when it begins at timeline 0. Otherwise updateMediaController starts it
     * later, and the video volume drops to videoVolume while music plays.
     */
    public void startPlay() {
        if (mExoPlayer != null) {
            if (mExoPlayer.getPlaybackState() == Player.STATE_ENDED || mIsInEnd) {
                updateStatusCut();
                updateStatusBGM();
            }
            mIsPlaying = true;
            mFirstPlay = false;
            mExoPlayer.setPlayWhenReady(true);
            ThreadPool.runUITask(new Runnable() {
                @Override
                public void run() {
                    if (mExoPlayer != null && mExoPlayer.getCurrentPosition() < 100) {
                        // 100 ms after playback starts, this seeks to the 100 ms position if the
                        // player is still before it, whatever trim is set, and asks for a frame.
                        mExoPlayer.seekTo(100);
                    }
                    if (mGpuImage != null) {
                        mGpuImage.requestRender();
                    }
                }
            }, 100);
            if (mBGMPlayer != null && mBGMPrepared) {
                VideoEditPlayerInfo.MusicInfoBean musicInfoBean = getMusicInfoBean();
                if (musicInfoBean != null) {
                    if (musicInfoBean.positionLeft == 0) {
                        mBGMPlayer.start();
                        mExoPlayer.setVolume(musicInfoBean.videoVolume);
                    }
                }
            }
            onStartPlay();
        }
    }

    /**
     * Releases both players. After this, most methods are no-ops until setVideoFilePath builds a
     * new player.
     */
    public void stopPlay() {
        if (mExoPlayer != null) {
            mIsPlaying = false;
            mExoPlayer.release();
            mExoPlayer = null;
            if (mBGMPlayer != null) {
                mBGMPlayer.reset();
                mBGMPlayer.release();
                mBGMPlayer = null;
            }
            onStopPlay();
        }
    }

    /**
     * Acts only while playing. Pausing the music also restores the video to full volume, since the
     * lowered volume only applies while music plays.
     */
    public void pausePlay() {
        if (mExoPlayer != null && isPlaying()) {
            mIsPlaying = false;
            // A pause that is not from the user stores a position for resumePlay to seek to. The
            // position is clamped to the trim range or moved past the removed part. Example: trim
            // 2000..8000 and paused at 9000 gives 2000. Removed 3000..5000: a pause at 4000 gives
            // 5000, and a pause at 6000 stays 6000.
            if (!mPausedByUser) {
                mPausedPosMs = mExoPlayer.getCurrentPosition();
                if (mPlayerInfo != null && mPlayerInfo.mTrimInfo != null
                        && mPlayerInfo.mTrimInfo.hasInfo()) {
                    int startTime = (int) mPlayerInfo.mTrimInfo.startTime;
                    int endTime = (int) mPlayerInfo.mTrimInfo.endTime;
                    if (mPausedPosMs < startTime || mPausedPosMs >= endTime) {
                        mPausedPosMs = startTime;
                    }
                } else if (mPlayerInfo != null && mPlayerInfo.mRemoveMidInfo != null
                        && mPlayerInfo.mRemoveMidInfo.hasInfo()) {
                    int startTime = (int) mPlayerInfo.mRemoveMidInfo.startTime;
                    int endTime = (int) mPlayerInfo.mRemoveMidInfo.endTime;
                    if (mPausedPosMs >= startTime && mPausedPosMs < endTime) {
                        mPausedPosMs = endTime;
                    }
                }
            }
            mExoPlayer.setPlayWhenReady(false);
            if (mBGMPlayer != null && mBGMPlayer.isPlaying()) {
                mBGMPlayer.pause();
                mExoPlayer.setVolume(1f);
            }
            onPausePlay();
        }
    }

    /**
     * Plays from a stored pause position if there is one. The music restarts only if the displayed
     * progress lies within its timeline range, inclusive at both ends.
     */
    public void resumePlay() {
        if (mPausedByUser) {
            //用户主动暂停时不恢复播放
            mPausedPosMs = 0;
            return;
        }
        if (mVideoPlayEnd) {
            mPausedPosMs = 0;
            return;
        }
        if (mExoPlayer != null && !isPlaying()) {
            if (mExoPlayer.getPlaybackState() == Player.STATE_ENDED || mIsInEnd) {
                updateStatusCut();
                updateStatusBGM();
            }
            mIsPlaying = true;
            if (mPausedPosMs > 0) {
                mExoPlayer.seekTo(mPausedPosMs);
                mPausedPosMs = 0;
            }
            mExoPlayer.setPlayWhenReady(true);
            // 从pause回来需要看一下bgm播放状态
            if (mBGMPlayer != null) {
                VideoEditPlayerInfo.MusicInfoBean musicInfoBean = getMusicInfoBean();
                if (musicInfoBean != null) {
                    long currentPosition = mMediaController.getProgressSeekBar().getProgress();
                    if (currentPosition >= musicInfoBean.positionLeft && currentPosition <= musicInfoBean.positionRight) {
                        mBGMPlayer.start();
                        mExoPlayer.setVolume(musicInfoBean.videoVolume);
                    }
                }
            }
            onResumePlay();
        }
    }

    /**
     * While playing, overlays cannot be touched and nothing is selected. On pause or stop,
     * editable overlays regain touch and the last subtitle is selected.
     */
    @Override
    protected void onStartPlay() {
        super.onStartPlay();
        mMediaController.setPlayState(false);
        mSubtitleView.setTouchable(false);
        mSubtitleView.selectNone();
    }

    @Override
    protected void onStopPlay() {
        super.onStopPlay();
        mMediaController.setPlayState(true);
        if (mSubtitleEditable) {
            mSubtitleView.setTouchable(true);
            mSubtitleView.selectLastSubtitle();
        }
    }

    @Override
    protected void onPausePlay() {
        super.onPausePlay();
        mMediaController.setPlayState(true);
        if (mSubtitleEditable) {
            mSubtitleView.setTouchable(true);
            mSubtitleView.selectLastSubtitle();
        }
    }

    @Override
    protected void onResumePlay() {
        super.onResumePlay();
        mMediaController.setPlayState(false);
        mSubtitleView.setTouchable(false);
        mSubtitleView.selectNone();
    }

    /**
     * Pauses even when isPlaying is false and never stores a resume position, so the cut updates
     * below always stop playback.
     */
    public void pauseAnyway() {
        if (mExoPlayer != null) {
            mIsPlaying = false;
            mExoPlayer.setPlayWhenReady(false);
            if (mBGMPlayer != null && mBGMPlayer.isPlaying()) {
                mBGMPlayer.pause();
                mExoPlayer.setVolume(1f);
            }
            onPausePlay();
        }
    }

    /**
     * Maps displayed progress to file time. With a trim of 2000..8000, progress 1000 seeks to
     * 3000. With 3000..5000 removed, progress 2500 stays 2500 and 4000 becomes 6000. Reaching the
     * bar's maximum pauses and marks the end. The speed index restarts at 0, so the segments are
     * checked again from the first.
     */
    public void updateProgress(int progress) {
        mIsInEnd = false;
        mCurrentSpeedInfo = 0;
        if (mMediaController == null || mMediaController.getProgressSeekBar() == null) {
            return;
        }
        if (mExoPlayer == null) {
            return;
        }
        if (progress == mMediaController.getProgressSeekBar().getMax()
                || mExoPlayer.getPlaybackState() == Player.STATE_ENDED) {
            mIsInEnd = true;
            mIsPlaying = false;
            mVideoPlayEnd = true;
            mExoPlayer.setPlayWhenReady(false);
            if (mBGMPlayer != null && mBGMPlayer.isPlaying()) {
                mBGMPlayer.pause();
                mExoPlayer.setVolume(1f);
            }
            onPausePlay();
        }
        if (mPlayerInfo != null && mPlayerInfo.mTrimInfo != null && mPlayerInfo.mTrimInfo.hasInfo()) {
            seek2Frame((int) (progress + mPlayerInfo.mTrimInfo.startTime));
        } else if (mPlayerInfo != null && mPlayerInfo.mRemoveMidInfo != null && mPlayerInfo.mRemoveMidInfo.hasInfo()) {
            if (progress <= mPlayerInfo.mRemoveMidInfo.startTime) {
                seek2Frame(progress);
            } else {
                seek2Frame((int) (progress + mPlayerInfo.mRemoveMidInfo.endTime - mPlayerInfo.mRemoveMidInfo.startTime));
            }
        } else {
            seek2Frame(progress);
        }
        mMediaController.setTime(progress, mMediaController.getProgressSeekBar().getMax());
        // Same music alignment as the prepared callback: before the music's range or after it, the
        // music goes to its clip start; inside the range, it goes to the offset modulo the clip
        // length.
        if (mBGMPlayer != null) {
            VideoEditPlayerInfo.MusicInfoBean musicInfoBean = getMusicInfoBean();
            if (musicInfoBean != null) {
                if (progress <= musicInfoBean.positionLeft) {
                    mBGMPlayer.seekTo((int) musicInfoBean.musicStartTime);
                } else if (progress > musicInfoBean.positionLeft && progress <= musicInfoBean.positionRight) {
                    long offset = (progress - musicInfoBean.positionLeft) % (musicInfoBean.musicEndTime - musicInfoBean.musicStartTime);
                    mBGMPlayer.seekTo((int) (musicInfoBean.musicStartTime + offset));
                } else if (progress > musicInfoBean.positionRight) {
                    mBGMPlayer.seekTo((int) musicInfoBean.musicStartTime);
                }
            }
        }
        mSubtitleView.setCurrentVideoPosition(progress);
    }

    /**
     * Does nothing until player, renderer, surface and preparation are all in place. The render
     * request redraws the frame while paused.
     */
    public void seek2Frame(int time) {
        if (mExoPlayer != null && mGpuImage != null && mSurfaceCreated && mVideoPrepared) {
            mExoPlayer.seekTo(time);
            mGpuImage.requestRender();
        }
    }

    /**
     * An ended player counts as not playing, even if mIsPlaying is still set.
     */
    @Override
    public boolean isPlaying() {
        return mIsPlaying && mExoPlayer.getPlaybackState() != Player.STATE_ENDED;
    }

    /**
     * Copies the values into the existing trim object, or clears it when given null, then pauses
     * and rewinds to the new start. mPlayerInfo must already be set.
     */
    public void updatePlayerInfo2Cut(VideoEditPlayerInfo.TrimInfo trimInfo) {
        if (trimInfo != null) {
            if (mPlayerInfo.mTrimInfo == null) {
                mPlayerInfo.mTrimInfo = new VideoEditPlayerInfo.TrimInfo();
            }
            mPlayerInfo.mTrimInfo.update(trimInfo);
        } else {
            mPlayerInfo.mTrimInfo = null;
        }
        pauseAnyway();
        updateStatusCut();
    }

    /**
     * Drops both kinds of cut, so the full file is shown again from 0.
     */
    public void resetCut() {
        mPlayerInfo.mRemoveMidInfo = null;
        mPlayerInfo.mTrimInfo = null;
        pauseAnyway();
        updateStatusCut();
    }

    /**
     * Same flow as the trim overload, for the removed middle part.
     */
    public void updatePlayerInfo2Cut(VideoEditPlayerInfo.RemoveMidInfo removeMidInfo) {
        if (removeMidInfo != null) {
            if (mPlayerInfo.mRemoveMidInfo == null) {
                mPlayerInfo.mRemoveMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
            }
            mPlayerInfo.mRemoveMidInfo.update(removeMidInfo);
        } else {
            mPlayerInfo.mRemoveMidInfo = null;
        }
        pauseAnyway();
        updateStatusCut();
    }

    /**
     * Replaces or clears the music settings and rebuilds the music player from the first bean.
     */
    public void updatePlayerInfo2BGM(VideoEditPlayerInfo.MusicInfo musicInfo) {
        if (musicInfo != null) {
            if (mPlayerInfo.mMusicInfo == null) {
                mPlayerInfo.mMusicInfo = new VideoEditPlayerInfo.MusicInfo();
            }
            mPlayerInfo.mMusicInfo.update(musicInfo);
        } else {
            mPlayerInfo.mMusicInfo = null;
        }
        initBGMMusic();
    }

    /**
     * Appends the bean to the stored list and calls initSubtitle. That call adds every bean of the
     * list to the view after 300 ms.
     */
    public void addPlayerInfo2Subtitle(SubtitleBean subtitleBean) {
        if (mPlayerInfo.mSubTitleInfo == null) {
            mPlayerInfo.mSubTitleInfo = new VideoEditPlayerInfo.SubTitleInfo();
            mPlayerInfo.mSubTitleInfo.mSubtitleBeans = new ArrayList<>();
        }
        mPlayerInfo.mSubTitleInfo.mSubtitleBeans.add(subtitleBean);
        DLog.i("initSubtitle", "addPlayerInfo2Subtitle");
        initSubtitle();
    }

    public void updatePlayerInfo2Subtitle(VideoEditPlayerInfo.SubTitleInfo subTitleInfo) {
        // Only the old subtitles leave the view, so that initSubtitle re-adds the updated beans
        // without doubling them. Watermark pictures stay as they are.
        if (mPlayerInfo.mSubTitleInfo != null && mPlayerInfo.mSubTitleInfo.mSubtitleBeans != null) {
            for (SubtitleBean bean : mPlayerInfo.mSubTitleInfo.mSubtitleBeans) {
                mSubtitleView.deleteSubtitleBean(bean.getId());
            }
        }
        if (subTitleInfo != null) {
            if (mPlayerInfo.mSubTitleInfo == null) {
                mPlayerInfo.mSubTitleInfo = new VideoEditPlayerInfo.SubTitleInfo();
            }
            mPlayerInfo.mSubTitleInfo.update(subTitleInfo);
        } else {
            mPlayerInfo.mSubTitleInfo = null;
        }
        DLog.i("initSubtitle", "updatePlayerInfo2Subtitle");
        initSubtitle();
    }

    /**
     * Creates the info or its list when missing, appends the picture and calls initWatermarkImg.
     * That call adds every picture of the list to the view after 300 ms.
     */
    public void addPlayerInfo2WatermarkImg(WatermarkPicBean pictureBean) {
        if (mPlayerInfo.mWatermarkImgInfo == null) {
            mPlayerInfo.mWatermarkImgInfo = new VideoEditPlayerInfo.WatermarkImgInfo();
            mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans = new ArrayList<>();
        }
        if (mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans == null) {
            mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans = new ArrayList<>();
        }
        mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans.add(pictureBean);
        initWatermarkImg();
    }

    /**
     * Resizes the surface at once. The overlays are re-added 300 ms later, and each of those calls
     * waits another 300 ms, so they appear about 600 ms after this call.
     */
    public void updatePlayerInfo2Rotate(VideoEditPlayerInfo.RotationInfo rotationInfo) {
        if (rotationInfo != null) {
            if (mPlayerInfo.mRotationInfo == null) {
                mPlayerInfo.mRotationInfo = new VideoEditPlayerInfo.RotationInfo();
            }
            mPlayerInfo.mRotationInfo.update(rotationInfo);
        } else {
            mPlayerInfo.mRotationInfo = null;
        }
        mSubtitleView.reSetInit();
        initRotate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                DLog.i("initSubtitle", "updatePlayerInfo2Rotate");
                initSubtitle();
                initWatermarkImg();
            }
        }, 300);
    }

    /**
     * Shows the first displayed frame and sets the bar's maximum. Example: duration 10000 with
     * 0..3000 removed seeks to 3000, and the maximum is 7000. It clears mIsPlaying but leaves
     * playWhenReady as it is. startPlay and resumePlay set mIsPlaying again right after calling
     * it.
     */
    public void updateStatusCut() {
        if (mVideoPrepared && mSurfaceCreated) {
            mIsPlaying = false;
            mCurrentSpeedInfo = 0;
            int maxAfterCut = mDuration;
            if (mPlayerInfo != null && mPlayerInfo.mTrimInfo != null && mPlayerInfo.mTrimInfo.hasInfo()) {
                int startTime = (int) mPlayerInfo.mTrimInfo.startTime;
                seek2Frame(startTime);
                maxAfterCut = (int) (mPlayerInfo.mTrimInfo.endTime - startTime);
            } else if (mPlayerInfo != null && mPlayerInfo.mRemoveMidInfo != null && mPlayerInfo.mRemoveMidInfo.hasInfo()) {
                int removeStartTIme = (int) mPlayerInfo.mRemoveMidInfo.startTime;
                int removeEndTime = (int) mPlayerInfo.mRemoveMidInfo.endTime;
                seek2Frame(removeStartTIme == 0 ? removeEndTime : 0);
                maxAfterCut = mDuration - removeEndTime + removeStartTIme;
            } else {
                seek2Frame(0);
            }
            mMediaController.setMax(maxAfterCut);
            mMediaController.setTime(0, maxAfterCut);
        }
    }

    /**
     * Pauses the music, restores full video volume and moves the music to its clip start, ready
     * for the next play.
     */
    private void updateStatusBGM() {
        if (mBGMPlayer != null) {
            if (mBGMPlayer.isPlaying()) {
                mBGMPlayer.pause();
                mExoPlayer.setVolume(1f);
            }
            VideoEditPlayerInfo.MusicInfoBean musicInfoBean = getMusicInfoBean();
            if (musicInfoBean != null) {
                mBGMPlayer.seekTo((int) musicInfoBean.musicStartTime);
            }
        }
    }

    /**
     * Converts the file position to displayed progress and keeps the bar, music and overlays in
     * step with it. Example: with a trim of 2000..8000, position 5000 shows 3000 of 6000. A
     * position before the trim start pauses; pausePlay stores the trim start, updateStatusCut
     * seeks there, and resumePlay plays from it.
     */
    @Override
    protected void updateMediaController() {
        if (mExoPlayer != null && mMediaController != null) {
            int maxAfterCut = mDuration;
            int progress = (int) mExoPlayer.getCurrentPosition();
            mIsInEnd = false;
            if (mPlayerInfo != null && mPlayerInfo.mTrimInfo != null && mPlayerInfo.mTrimInfo.hasInfo()) {
                int startTime = (int) mPlayerInfo.mTrimInfo.startTime;
                int endTime = (int) mPlayerInfo.mTrimInfo.endTime;
                if (progress < startTime) {
                    pausePlay();
                    updateStatusCut();
                    updateStatusBGM();
                    resumePlay();
                    return;
                } else if (progress >= endTime) {
                    mIsInEnd = true;
                    mVideoPlayEnd = true;
                    pausePlay();
                    int trimDuration = endTime - startTime;
                    mMediaController.setMax(trimDuration);
                    mMediaController.setTime(progress - startTime, trimDuration);
                    return;
                } else {
                    progress -= startTime;
                }
                maxAfterCut = endTime - startTime;
            } else if (mPlayerInfo != null && mPlayerInfo.mRemoveMidInfo != null && mPlayerInfo.mRemoveMidInfo.hasInfo()) {
                int startTime = (int) mPlayerInfo.mRemoveMidInfo.startTime;
                int endTime = (int) mPlayerInfo.mRemoveMidInfo.endTime;
                if (progress <= startTime || progress >= endTime) {
                    if (progress >= endTime) {
                        progress = progress - endTime + startTime;
                    }
                } else {
                    pausePlay();
                    seek2Frame(endTime);
                    progress = mDuration;
                    if (progress - endTime >= 50) {
                        resumePlay();
                        return;
                    } else {
                        progress = progress - endTime + startTime;
                    }
                }
                maxAfterCut = mDuration - endTime + startTime;
            }
            // Progress past the displayed length stops playback and is clamped to the maximum.
            if (progress > maxAfterCut) {
                mIsInEnd = true;
                mIsPlaying = false;
                mExoPlayer.setPlayWhenReady(false);
                if (mBGMPlayer != null && mBGMPlayer.isPlaying()) {
                    mBGMPlayer.pause();
                    mExoPlayer.setVolume(1f);
                }
                onPausePlay();
                progress = maxAfterCut;
            }
            if (mBGMPlayer != null && mBGMPrepared) {
                VideoEditPlayerInfo.MusicInfoBean musicInfoBean = getMusicInfoBean();
                if (musicInfoBean != null) {
                    // Music plays only while progress is strictly between positionLeft and
                    // positionRight, and is paused after positionRight. For looping music, a
                    // position outside the clip is sent back to the clip start.
                    if (progress > musicInfoBean.positionLeft && progress < musicInfoBean.positionRight) {
                        if (!mBGMPlayer.isPlaying()) {
                            mBGMPlayer.start();
                            mExoPlayer.setVolume(musicInfoBean.videoVolume);
                        }
                    } else if (progress > musicInfoBean.positionRight) {
                        if (mBGMPlayer.isPlaying()) {
                            mBGMPlayer.pause();
                            mExoPlayer.setVolume(1f);
                        }
                    }
                    if (musicInfoBean.looper) {
                        int bgmProgress = mBGMPlayer.getCurrentPosition();
                        if (bgmProgress < musicInfoBean.musicStartTime) {
                            mBGMPlayer.seekTo((int) musicInfoBean.musicStartTime);
                        } else if (bgmProgress > musicInfoBean.musicEndTime) {
                            mBGMPlayer.seekTo((int) musicInfoBean.musicStartTime);
                        }
                    }
                }
            }
            if (mSubtitleView != null) {
                mSubtitleView.setCurrentVideoPosition(progress);
            }
            mMediaController.setMax(maxAfterCut);
            mMediaController.setTime(progress, maxAfterCut);
        }
    }

    /**
     * Steps the rotation by 90 (270 becomes 0) and stores it in the info. It then resizes with
     * width and height swapped at 90 or 270 and re-adds both overlay kinds.
     */
    public void rotate90() {
        mViewDegree = (mViewDegree + 90) % 360;
        if (mPlayerInfo.mRotationInfo == null) {
            mPlayerInfo.mRotationInfo = new VideoEditPlayerInfo.RotationInfo();
        }
        mPlayerInfo.mRotationInfo.rotation = mViewDegree;
        mSubtitleView.reSetInit();
        if (mAutoLandscape) {
            if (mVideoWidthWithRotate < mVideoHeightWithRotate) {
                if (mViewDegree == 90 || mViewDegree == 270) {
                    initVideoViewSize(mVideoHeightWithRotate, mVideoWidthWithRotate);
                } else {
                    initVideoViewSize(mVideoWidthWithRotate, mVideoHeightWithRotate);
                }
            } else {
                if (mViewDegree == 90 || mViewDegree == 270) {
                    initVideoViewSize(mVideoHeightWithRotate, mVideoWidthWithRotate);
                } else {
                    initVideoViewSize(mVideoWidthWithRotate, mVideoHeightWithRotate);
                }
            }
        } else {
            if (mViewDegree == 90 || mViewDegree == 270) {
                initVideoViewSize(mVideoHeightWithRotate, mVideoWidthWithRotate);
            } else {
                initVideoViewSize(mVideoWidthWithRotate, mVideoHeightWithRotate);
            }
        }
        initSubtitle();
        initWatermarkImg();
    }

    /**
     * pausePlay runs with mPausedByUser as last set, so a non-user state stores a resume position.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pausePlay();
    }

    /**
     * Selection is ignored during playback, matching onStartPlay, which clears the selection.
     */
    public void selectSubtitle(long id) {
        if (isPlaying()) {
            return;
        }
        mSubtitleView.selectSubtitle(id);
    }

    public void hideSelectSubtitle() {
        mSubtitleView.hideSelectSubtitle();
    }

    /**
     * Removes only the first bean with this id. The break right after the removal ends the
     * for-each loop, since advancing the iterator of a list such as ArrayList after a removal
     * throws. The view deletes the id even if the list had no match.
     */
    public void removeSubtitleBean(long id) {
        if (mPlayerInfo.mSubTitleInfo != null && mPlayerInfo.mSubTitleInfo.mSubtitleBeans != null
                && !mPlayerInfo.mSubTitleInfo.mSubtitleBeans.isEmpty()) {
            for (SubtitleBean subtitleBean : mPlayerInfo.mSubTitleInfo.mSubtitleBeans) {
                if (subtitleBean.getId() == id) {
                    mPlayerInfo.mSubTitleInfo.mSubtitleBeans.remove(subtitleBean);
                    break;
                }
            }
        }
        mSubtitleView.deleteSubtitleBean(id);
    }

    public void removeWatermarkBean(long id) {
        if (mPlayerInfo.mWatermarkImgInfo != null && mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans != null
                && !mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans.isEmpty()) {
            for (WatermarkPicBean pictureBean : mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans) {
                if (pictureBean.getId() == id) {
                    mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans.remove(pictureBean);
                    break;
                }
            }
        }
        mSubtitleView.deleteWatermarkBean(id);
    }

    /**
     * Pushes the snippet's start and end, cast to int milliseconds, to the matching subtitle in
     * the view.
     */
    public void updateSubtitleBeanInfo(SnippetSeekBar.Snippets snippet) {
        if (snippet != null) {
            int startTime = (int) snippet.start;
            int endTime = (int) snippet.end;
            mSubtitleView.updateSubtitleBean(snippet.id, startTime, endTime);
        }
    }

    public void setSubtitleViewListener(ContainerView.ContainerListener containerListener) {
        mSubtitleView.setContainerListener(containerListener);
    }

    public void setVideoPlayerCallBack(IVideoPlayerCallBack videoPlayerCallBack) {
        mVideoPlayerCallBack = videoPlayerCallBack;
    }

    /**
     * Copies the overlay beans from the view, where the user may have moved or edited them, into
     * the info. Empty view lists leave the stored lists unchanged. The same info object is
     * returned, not a copy.
     */
    public VideoEditPlayerInfo getPlayerInfo() {
        List<SubtitleBean> temp = mSubtitleView.getSubtitleBeans();
        if (temp != null && !temp.isEmpty()) {
            if (mPlayerInfo.mSubTitleInfo == null) {
                mPlayerInfo.mSubTitleInfo = new VideoEditPlayerInfo.SubTitleInfo();
            }
            mPlayerInfo.mSubTitleInfo.mSubtitleBeans = mSubtitleView.getSubtitleBeans();
        }
        List<WatermarkPicBean> temp2 = mSubtitleView.getWatermarkPicBeans();
        if (temp2 != null && !temp2.isEmpty()) {
            if (mPlayerInfo.mWatermarkImgInfo == null) {
                mPlayerInfo.mWatermarkImgInfo = new VideoEditPlayerInfo.WatermarkImgInfo();
            }
            mPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans = mSubtitleView.getWatermarkPicBeans();
        }
        return mPlayerInfo;
    }

    public void setSubtitleEditable(boolean subtitleEditable) {
        mSubtitleEditable = subtitleEditable;
        mSubtitleView.setTouchable(mSubtitleEditable);
    }

    /**
     * Position in the file, before any cut mapping.
     */
    public int getRealProgress() {
        if (mExoPlayer != null) {
            return (int) mExoPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Displayed position from the seek bar, after trim or removal mapping.
     */
    public int getShowProgress() {
        if (mMediaController != null && mMediaController.getProgressSeekBar() != null) {
            return mMediaController.getProgressSeekBar().getProgress();
        } else {
            return 0;
        }
    }

    public void setAutoLandscape(boolean autoLandscape) {
        mAutoLandscape = autoLandscape;
    }

    public ContainerView getSubtitleView() {
        return mSubtitleView;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getVideoDegrees() {
        return mVideoDegrees;
    }

    /**
     * Opens a FileDataSource once to get the uri for the media item. The factory hands out that
     * same instance, which is closed again before prepare. Open errors are only printed. The false
     * argument makes ExoPlayer leave audio focus alone.
     */
    private void prepareExoPlayerFromFileUri(Uri uri) {
        mExoPlayer = new SimpleExoPlayer.Builder(ComponentContext.getContext())
                .setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };
        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(factory,
                new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(fileDataSource.getUri()));
        try {
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        mExoPlayer.setAudioAttributes(new com.google.android.exoplayer2.audio.AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build(), false);
        mExoPlayer.prepare(audioSource);
    }

    public void setClick2Start(boolean clickStart) {
        mClick2Start = clickStart;
    }

    public CropView getCropView() {
        return mCropView;
    }

    /**
     * 设置背景
     */
    public void setBgBitmap(Bitmap bit) {
        // mGpuImage exists only after the first successful sizing, so this must not be called
        // earlier.
        mGpuImage.setBgBitmap(bit);
    }

    /**
     * 滤镜
     */
    public void setFilter(int index) {
        // Same precondition as setBgBitmap: the renderer must already exist.
        mGpuImage.setFilterIndex(index);
    }

    /**
     * Frees only the renderer; stopPlay is what releases the video and music players.
     */
    public void destroy() {
        if (mGpuImage != null) {
            mGpuImage.destroy();
        }
    }

    /**
     * Host callbacks: seek-bar drag events, the ready signal once the video is prepared and the
     * surface exists, and the end of the file.
     */
    public interface IVideoPlayerCallBack {
        void onStartTrackingTouch(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int progress);

        void onStopTrackingTouch(SeekBar seekBar);

        void onPlayerReady();

        void onPlayerEnd();
    }

}
