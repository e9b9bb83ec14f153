/*
 * Provides the shared screen for editing one video with a live preview and for exporting the
 * edited result. onCreate reads the source path from the intent and checks that
 * MediaMetadataRetriever can open it. It then sizes the preview player to the space between the
 * toolbar and the bottom panel, and loads the player with either the edit info restored from a
 * pause or from VideoEditPlayerInfoHelper, or a fresh one. Subclasses fill the tool panel and
 * react through onEditPlayerReady, onPlayerProgressChanged and onClickSave. doSave reads the
 * shared edit info and chains an optional VideoTrimDevice pass into an AsyncTask that adds music,
 * renders subtitles and watermarks, or remuxes for speed, then copies into the edited-video
 * folder, scans it and calls onSaveSuccess. The static mIsSaving flag and the mSaveTask reference
 * are the state that every asynchronous callback checks so that it can ignore work after a cancel.
 */
package com.sylelin.xvideo.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.msdk.api.AdError;
import com.ft.ads.utils.AdUtils;
import com.jaeger.library.StatusBarUtil;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.base.BaseAdActivity;
import com.sylelin.xvideo.listener.OnRewardAdListener;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.ui.video.player.RecorderVideoPlayer;
import com.sylelin.xvideo.ui.video.player.VideoEditPlayer;
import com.sylelin.xvideo.ui.video.player.info.BgShowHelper;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FolderHelper;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.utils.ScreenUtils;
import com.sylelin.xvideo.utils.StatAgent;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.video.container.GifGPUImageFilter;
import com.sylelin.xvideo.video.crop.CropView;
import com.sylelin.xvideo.video.music.AddBgmUtils;
import com.sylelin.xvideo.video.trim.TrimType;
import com.sylelin.xvideo.widget.ContainerView;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;
import com.zentetec.common.utils.DeviceUtils;
import com.zentetec.common.utils.FileUtil;
import com.zentetec.common.utils.thread.ThreadPool;
import com.ox.av.AVMuxerTool;
import com.ox.av.VideoFilterDevice;
import com.ox.av.VideoTrimDevice;
import com.ox.gpuimg.GPUImageFilterGroup;
import com.ox.gpuimg.GPUImageOESFilter;
import com.ox.gpuimg.util.LocationUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract base that subclasses extend by supplying the save action, the title and save-label
 * resources, and shouldShowInAppId. They can also override the empty hooks, the save-button style
 * and the initial edit info.
 */
public abstract class VideoEditWithPlayerActivity extends BaseAdActivity {
    /**
     * Intent extra holding the source video path. A missing or empty value, or a file
     * MediaMetadataRetriever cannot open, makes onCreate show a toast and finish.
     */
    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    /**
     * Intent extra read into mNeedToSaveHere. It defaults to false when absent.
     */
    public static final String EXTRA_NEED_TO_SAVE_HERE = "extra_need_to_save_here";
    @BindView(R.id.title_bar)
    FrameLayout mTitleBar;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.edit_video_player)
    protected VideoEditPlayer mVideoEditPlayer;
    @BindView(R.id.root)
    FrameLayout mRootView;
    @BindView(R.id.edit_video_tools_panel)
    FrameLayout mEditVideoToolsPanel;
    @BindView(R.id.edit_video_loading)
    FrameLayout mEditVideoLoading;
    /**
     * Holds either tv_save or iv_save, picked in initView by showIconSave. It stays null until
     * initView runs, so showToolBarBtn and updateSaveBtn must not be called before that.
     */
    protected View mTvSave;
    protected Intent mIntent;
    protected String mVideoPath;
    /**
     * When true, back and the back button ask for confirmation instead of exiting. updateSaveBtn
     * also uses it to enable or dim the save button. onCreate resets it to false.
     */
    protected boolean mNeedSave;
    protected boolean mNeedToSaveHere;
    /**
     * Set just before returning when the source path is empty or unreadable, so it records that
     * onCreate stopped early.
     */
    protected boolean mVideoError = false;
    protected boolean mRewarded = false;
    @BindView(R.id.save_anim_view)
    protected VideoEditSavingView mSavingAnimView;
    /**
     * Snapshot of the player's edit state taken in onPause. getCurrentPlayerInfo prefers it over
     * the helper's copy.
     */
    protected VideoEditPlayerInfo mCurrentPlayerInfo;
    /**
     * Static, so it is shared by every instance. doSave sets it at the start, and the cancel
     * button, the null-info early exit and toFinishActivity clear it. The trim callbacks only
     * continue the pipeline while it is true.
     */
    public static boolean mIsSaving = false;
    /**
     * Last root height seen by the layout listener, starting at 0. The player is resized only when
     * the height actually changes, so repeated layouts with the same height do not trigger more
     * layout passes.
     */
    private int mLastScreenHeight;//记录上一次的Layout高度
    /**
     * Built on the first request and then reused; onDestroy dismisses it if it is showing.
     */
    private AlertDialog mExitAlertDialog;
    /**
     * Passed to the player once in onCreate, so a subclass must set it before that point for it to
     * take effect.
     */
    protected boolean initFilter;

    /**
     * The background half of the save pipeline. It is created in doSave before any trimming
     * starts, so the trim and muxer callbacks can test it for null or cancellation.
     */
    private AsyncTask<String, Object, Boolean> mSaveTask;
    /**
     * Stored only on the ad path of onSaveSuccess, together with currentType.
     */
    private String savePath;
    private VideoEditSuccessActivity.BackTarget currentType;
    protected boolean mShowAdSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_edit_with_player_activity);
        ButterKnife.bind(this);
        initIntent();
        // Stops before EventBus registration and player setup when no path was passed.
        if (TextUtils.isEmpty(mVideoPath)) {
            Toast.makeText(this, R.string.failed_to_edit_video, Toast.LENGTH_SHORT).show();
            finish();
            mVideoError = true;
            return;
        }

        // Probes the file only to confirm it opens. The finally block releases the retriever on
        // both the success path and the early return.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
        } catch (Exception e) {
            Toast.makeText(this, R.string.failed_to_edit_video, Toast.LENGTH_SHORT).show();
            finish();
            mVideoError = true;
            return;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Registered only after the source has been validated; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Without a navigation bar the usable height is fixed, so the player height is computed
        // once from the full screen height. For example, a 2000 px screen minus a 60 px status
        // bar, a 120 px toolbar and a 300 px bottom panel leaves 1520 px.
        if (!ScreenUtils.checkDeviceHasNavigationBar(ComponentContext.getContext())) {
            mVideoEditPlayer.getLayoutParams().height = DeviceUtils.getScreenHeightPx() -
                    DeviceUtils.getStatusBarHeight() -
                    getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height) -
                    getResources().getDimensionPixelOffset(R.dimen.video_edit_bottom_height);
        } else {
            // With a navigation bar the root's height can change, so the player height is
            // recomputed from the root's actual height on each layout that changes it.
            mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int screenHeight = bottom - top;
                    if (mLastScreenHeight != screenHeight) {
                        mLastScreenHeight = screenHeight;
                        ViewGroup.LayoutParams layoutParams = mVideoEditPlayer.getLayoutParams();
                        // Uses the same subtraction as the branch above, but starts from the
                        // measured root height instead of the screen height.
                        layoutParams.height = screenHeight - DeviceUtils.getStatusBarHeight() -
                                getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height) -
                                getResources().getDimensionPixelOffset(R.dimen.video_edit_bottom_height);
                        // setLayoutParams is needed here to request a new layout, unlike the
                        // one-shot branch, which edits the params before the first layout.
                        mVideoEditPlayer.setLayoutParams(layoutParams);
                    }
                }
            });
        }
        mVideoEditPlayer.setInitFilter(initFilter);
        initView();
        // Starts with nothing to save, so back exits without the confirmation dialog.
        setNeedSave(false);
        // Turns background drawing on for the preview; saveSubtitle turns it off before rendering
        // the export.
        BgShowHelper.getInstance().setShowBg(true);
        // The player stays hidden behind the loading view until onPlayerReady makes it visible.
        showLoadingView();
        mVideoEditPlayer.setVisibility(View.INVISIBLE);
        // Reuses the state from a previous pause or from the shared helper, and falls back to a
        // fresh info only when neither exists.
        VideoEditPlayerInfo playerInfo = getCurrentPlayerInfo();
        if (playerInfo == null) {
            playerInfo = initPlayerInfo();
        }

        // A failure here finishes the activity, but mVideoError is left untouched.
        try {
            mVideoEditPlayer.setVideoFilePath(mVideoPath, playerInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed_to_edit_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mVideoEditPlayer.setVideoPlayerCallBack(new RecorderVideoPlayer.IVideoPlayerCallBack() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress) {
                onPlayerProgressChanged(seekBar, progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onPlayerReady() {
                mVideoEditPlayer.setVisibility(View.VISIBLE);
                hideLoadingView();
                onEditPlayerReady();
            }

            @Override
            public void onPlayerEnd() {

            }
        });
    }

    protected void initView() {
        // Sets a fixed status bar colour to match the editor's background.
        StatusBarUtil.setColor(this, Color.parseColor("#ff141416"));
        mTvTitle.setText(getString(getTitleName()));
        // showIconSave picks between the text button and the icon button. Only the chosen one is
        // made visible and stored in mTvSave.
        boolean saveBtnIsTextView = !showIconSave();
        if (saveBtnIsTextView) {
            mTvSave = findViewById(R.id.tv_save);
            mTvSave.setVisibility(View.VISIBLE);
            FontUtil.setCustomFont((TextView) mTvSave);
        } else {
            mTvSave = findViewById(R.id.iv_save);
            mTvSave.setVisibility(View.VISIBLE);
        }
        FontUtil.setCustomFont(mTvTitle);
    }

    /**
     * The default is the icon button; subclasses return false to use the text button with the
     * custom font.
     */
    protected boolean showIconSave() {
        return true;
    }

    /**
     * Hides both toolbar buttons while a save runs so the user cannot leave or start a second save
     * through them.
     */
    protected void showToolBarBtn(boolean show) {
        if (show) {
            mIvBack.setVisibility(View.VISIBLE);
            mTvSave.setVisibility(View.VISIBLE);
        } else {
            mIvBack.setVisibility(View.GONE);
            mTvSave.setVisibility(View.GONE);
        }
    }

    public void setNeedSave(boolean needSave) {
        mNeedSave = needSave;
    }

    /**
     * When disabled, the button is dimmed to 40% opacity and stops taking clicks.
     */
    protected void updateSaveBtn() {
        if (mNeedSave) {
            mTvSave.setAlpha(1.f);
            mTvSave.setEnabled(true);
            mTvSave.setClickable(true);
        } else {
            mTvSave.setAlpha(0.4f);
            mTvSave.setEnabled(false);
            mTvSave.setClickable(false);
        }
    }

    /**
     * Fresh edit info used when neither a paused snapshot nor the helper has one.
     */
    protected VideoEditPlayerInfo initPlayerInfo() {
        return new VideoEditPlayerInfo();
    }

    /**
     * Called first in onCreate, so mVideoPath is known before any validation.
     */
    protected void initIntent() {
        mIntent = getIntent();
        mVideoPath = mIntent.getStringExtra(EXTRA_VIDEO_PATH);
        mNeedToSaveHere = mIntent.getBooleanExtra(EXTRA_NEED_TO_SAVE_HERE, false);
    }

    /**
     * Both save views go to onClickSave, because either one may be the visible save button.
     */
    @OnClick({R.id.iv_back, R.id.tv_save, R.id.iv_save})
    public void onViewClicked(View view) {
        int vId = view.getId();
        if (vId == R.id.iv_back) {
            onClickBack();
        } else if (vId == R.id.tv_save || vId == R.id.iv_save) {
            onClickSave();
        }
    }

    protected abstract void onClickSave();

    protected abstract int getTitleName();

    protected abstract int getTvSaveName();

    /**
     * Builds the dialog once and reuses it. Cancel dismisses it, exit calls onExit, the back key
     * can cancel it but an outside touch cannot. The button colours are set after show() because
     * AlertDialog creates its buttons only when it is shown.
     */
    private void showExitExitAlertDialog() {
        if (mExitAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mExitAlertDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onExit();
                }
            });
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.video_exit_dialog_message);
            mExitAlertDialog = builder.create();
            mExitAlertDialog.setCancelable(true);
            mExitAlertDialog.setCanceledOnTouchOutside(false);
            mExitAlertDialog.show();
            mExitAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.delete_dialog_text_color));
            mExitAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.delete_dialog_text_color));
        } else {
            mExitAlertDialog.show();
        }
    }

    /**
     * Replaces whatever the panel held with the given view.
     */
    public void setToolContent(View view) {
        mEditVideoToolsPanel.removeAllViews();
        mEditVideoToolsPanel.addView(view);
    }

    /**
     * Ignores the call when the panel is not bound. Otherwise it clears the panel and inflates the
     * layout directly into it.
     */
    public void setToolContentRes(int res) {
        if (mEditVideoToolsPanel == null) {
            return;
        }
        mEditVideoToolsPanel.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        layoutInflater.inflate(res, mEditVideoToolsPanel, true);
    }

    /**
     * Pauses playback and stores the player's current edit info so that it can be restored later
     * through getCurrentPlayerInfo.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoEditPlayer != null) {
            mVideoEditPlayer.pausePlay();
            mCurrentPlayerInfo = mVideoEditPlayer.getPlayerInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected abstract boolean shouldShowInAppId();

    /**
     * Returns the snapshot from onPause when present, otherwise whatever VideoEditPlayerInfoHelper
     * holds, which may be null.
     */
    protected VideoEditPlayerInfo getCurrentPlayerInfo() {
        VideoEditPlayerInfo playerInfo = mCurrentPlayerInfo;
        if (playerInfo != null) return playerInfo;
        return VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
    }

    /**
     * Stops playback, unregisters from EventBus, drops a showing dialog, and cancels a running
     * save task with interrupt so that the pipeline's isCancelled checks stop further steps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoEditPlayer != null) {
            mVideoEditPlayer.stopPlay();
        }
        EventBus.getDefault().unregister(this);
        if (mExitAlertDialog != null && mExitAlertDialog.isShowing()) {
            mExitAlertDialog.dismiss();
            mExitAlertDialog = null;
        }
        if (mSaveTask != null) {
            mSaveTask.cancel(true);
            mSaveTask = null;
        }
    }

    /**
     * Only changes visibility when the view is not already visible.
     */
    protected void showLoadingView() {
        if (mEditVideoLoading.getVisibility() != View.VISIBLE)
            mEditVideoLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Callable from background callbacks: off the main thread it posts the change through
     * ThreadPool.runUITask, because views may only be touched on the UI thread.
     */
    protected void hideLoadingView() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadPool.runUITask(new Runnable() {
                @Override
                public void run() {
                    if (mEditVideoLoading.getVisibility() == View.VISIBLE)
                        mEditVideoLoading.setVisibility(View.GONE);
                }
            });
        } else {
            if (mEditVideoLoading.getVisibility() == View.VISIBLE)
                mEditVideoLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Asks before leaving only when there are unsaved edits.
     */
    protected void onClickBack() {
        if (mNeedSave) {
            showExitExitAlertDialog();
        } else {
            onExit();
        }
    }

    /**
     * Default exit just finishes; subclasses can override to add cleanup or navigation.
     */
    protected void onExit() {
        finish();
    }

    /**
     * Uses the same unsaved-edit rule as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        if (mNeedSave) {
            showExitExitAlertDialog();
        } else {
            onExit();
        }
    }

    /**
     * Empty hook called after the player becomes ready and visible.
     */
    protected void onEditPlayerReady() {

    }

    /**
     * Empty hook forwarded from the player's seek bar progress callback.
     */
    protected void onPlayerProgressChanged(SeekBar seekBar, int progress) {

    }

    /**
     * Starts the export for the given back target. It builds the temp and output paths, chooses
     * the trim, rotate, crop or background pass from the shared edit info, and then either runs
     * VideoTrimDevice first or starts mSaveTask directly on the source.
     */
    public void doSave(final VideoEditSuccessActivity.BackTarget type) {
        // Cancelling resets the saving flag, restores the toolbar, stops the animation and cancels
        // the task. A stat event is sent only for the crop and subtitle targets. It does nothing
        // while mSaveTask is still null.
        mSavingAnimView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSaveTask != null) {
                    mIsSaving = false;
                    showToolBarBtn(true);
                    hideVideoSavingAnim();
                    mSaveTask.cancel(true);
                    switch (type) {
                        case BACK_TO_CROP:
                            StatAgent.onEvent(VideoEditWithPlayerActivity.this
                                    , "save_cancel"
                                    , "function_type", "视频尺寸剪辑");
                            break;

                        case BACK_TO_ADD_SUBTITLE:
                            StatAgent.onEvent(VideoEditWithPlayerActivity.this
                                    , "save_cancel"
                                    , "function_type", "视频添加水印");
                            break;
                    }
                }
            }
        });
        // From here on the UI is in saving mode, and playback is paused so the preview does not
        // run during export.
        mIsSaving = true;
        showToolBarBtn(false);
        showVideoSavingAnim();
        mVideoEditPlayer.pausePlay();

        // Builds the output name from the current time to the second with Locale.US digits. Two
        // saves in the same second produce the same name, and the final copy overwrites.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        final String editedPath = GlobalConfig.getEditedVideoDirectory() + format.format(new Date()) + "_edited.mp4";

        // Fixed temp paths that are reused by every save.
        String trimPath = GlobalConfig.getTempDirectory() + "trim";
        final String musicOutputPath = GlobalConfig.getTempDirectory() + "music";
        final String subtitlePath = GlobalConfig.getTempDirectory() + "subtitle";

        // The pipeline reads the helper's info, not mCurrentPlayerInfo. If the helper has none,
        // the saving UI is rolled back and nothing is written.
        VideoEditPlayerInfo playerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
        if (null == playerInfo) {
            mIsSaving = false;
            showToolBarBtn(true);
            hideVideoSavingAnim();
            return;
        }

        // Each step counts only when its list is non-null and non-empty.
        final boolean hasMusic = (playerInfo.mMusicInfo != null && playerInfo.mMusicInfo.musicInfoBeanList != null && !playerInfo.mMusicInfo.musicInfoBeanList.isEmpty());
        final boolean hasSubtitle = (playerInfo.mSubTitleInfo != null && playerInfo.mSubTitleInfo.mSubtitleBeans != null && !playerInfo.mSubTitleInfo.mSubtitleBeans.isEmpty());
        final boolean hasWatermark = (playerInfo.mWatermarkImgInfo != null && playerInfo.mWatermarkImgInfo.mWaterMarkPicBeans != null && !playerInfo.mWatermarkImgInfo.mWaterMarkPicBeans.isEmpty());
        int videoDuration = mVideoEditPlayer.getDuration();

        long beginTime = 0;
        long endTime = 0;
        boolean needTrim = false;
        int trimMode = 0;
        int rotation = 0;
        // The first matching case wins. A range trim (mode 1) keeps only start to end, so a 10000
        // to 25000 ms range gives a duration of 15000.
        if (playerInfo.mTrimInfo != null && playerInfo.mTrimInfo.hasInfo()) {
            needTrim = true;
            trimMode = 1;
            //旋转角度
            rotation = mVideoEditPlayer.getVideoDegrees() + (playerInfo.mRotationInfo != null ? playerInfo.mRotationInfo.rotation : 0);
            beginTime = playerInfo.mTrimInfo.startTime;
            endTime = playerInfo.mTrimInfo.endTime;
            videoDuration = (int) (endTime - beginTime);
        } else if (playerInfo.mRemoveMidInfo != null && playerInfo.mRemoveMidInfo.hasInfo()) {
            needTrim = true;
            trimMode = 2;
            //旋转角度
            rotation = mVideoEditPlayer.getVideoDegrees() + (playerInfo.mRotationInfo != null ? playerInfo.mRotationInfo.rotation : 0);
            beginTime = playerInfo.mRemoveMidInfo.startTime;
            endTime = playerInfo.mRemoveMidInfo.endTime;
            videoDuration = (int) (mVideoEditPlayer.getDuration() - endTime + beginTime);
        } else if (playerInfo.mRotationInfo != null) {
            needTrim = true;
            //旋转角度
            rotation = mVideoEditPlayer.getVideoDegrees() + playerInfo.mRotationInfo.rotation;
            videoDuration = mVideoEditPlayer.getDuration();
            endTime = mVideoEditPlayer.getDuration();
        } else if (playerInfo.mCropInfo != null) {
            needTrim = true;
            //旋转角度
            rotation = mVideoEditPlayer.getVideoDegrees();
            videoDuration = mVideoEditPlayer.getDuration();
            endTime = mVideoEditPlayer.getDuration();
        } else if (playerInfo.mBgInfo != null) {
            needTrim = true;
            //旋转角度
            rotation = mVideoEditPlayer.getVideoDegrees();
            videoDuration = mVideoEditPlayer.getDuration();
            endTime = mVideoEditPlayer.getDuration();
        }

        final boolean needSpeed = (playerInfo.mSpeedInfo != null);
        // Only an exact 360 is folded back to 0, for example a 270 degree source rotated a further
        // 90.
        if (rotation == 360) {
            rotation = 0;
        }

        // Start time used only for the timing logs in the task.
        final long trimStart = System.currentTimeMillis();

        // Estimates the save time as 0.3× the duration for each heavy step, and smooths the
        // progress bar toward 100 over that estimate. A 20000 ms video with a trim and a subtitle
        // gives 6000 + 6000 = 12000.
        long totalTime = 0;
        if (needTrim) {
            //有剪辑
            totalTime = (long) (totalTime + videoDuration * 0.3);
        }

        if (hasMusic) {
            totalTime = (long) (totalTime + videoDuration * 0.3);
        }
        if (hasSubtitle) {
            totalTime = (long) (totalTime + videoDuration * 0.3);
        }
        if (hasWatermark) {
            totalTime = (long) (totalTime + videoDuration * 0.3);
        }

        // A speed-only export adds just 0.01× the duration; for a 20000 ms video that is 200.
        if (!needTrim && needSpeed) {
            totalTime = (long) (totalTime + videoDuration * 0.01);
        }
        mSavingAnimView.setProgressSmooth(100, totalTime);

        //需要剪辑影音时先执行剪辑
        //再执行添音乐, 加字, 添加速度

        final String outputPath = editedPath;
        final boolean finalNeedTrim = needTrim;
        final boolean finalNeedSpeed = needSpeed;
        // Subtitles and watermarks are drawn in the same filter pass, so either one triggers
        // saveSubtitle.
        final boolean finalSaveSubtitle = hasSubtitle || hasWatermark;
        // Takes the current input path, which is the trimmed temp file or the untouched source.
        // Each later step can replace that path with its own output.
        mSaveTask = new AsyncTask<String, Object, Boolean>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String[] params) {
                // isCancelled is checked before each stage so that a cancel from the button or
                // onDestroy stops the chain between steps.
                if (!isCancelled()) {
                    String inputPath = params[0];
                    //先加音乐

                    VideoEditPlayerInfo playerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();

                    long trimSaved = System.currentTimeMillis();
                    DLog.e("save", "trimSaved: " + (trimSaved - trimStart));
                    if (!isCancelled()) {
                        boolean musicSaved = false;
                        VideoEditPlayerInfo.SpeedInfo speedInfo = playerInfo.mSpeedInfo;
                        //添加音乐
                        boolean needAddMusic = hasMusic;
                        // Only the first music entry is applied. If AddBgmUtils.save fails, the
                        // pipeline continues with the previous input and no music.
                        if (needAddMusic) {
                            String temp1 = GlobalConfig.getTempDirectory() + "musicTemp1";
                            String temp2 = GlobalConfig.getTempDirectory() + "musicTemp2";
                            musicSaved = AddBgmUtils.save(playerInfo.mMusicInfo.musicInfoBeanList.get(0), inputPath, temp1, temp2, musicOutputPath, null);
                        }

                        if (musicSaved)
                            inputPath = musicOutputPath;

                        final long musicSaved1 = System.currentTimeMillis();
                        DLog.e("save", "musicSaved: " + (musicSaved1 - trimSaved));
                        if (!isCancelled()) {
                            //添加速度和文字
                            boolean textSaved = false;
                            // saveSubtitle only starts the filter render; textSaved means it
                            // started. The result arrives later in this callback on the render's
                            // own schedule.
                            if (finalSaveSubtitle) {
                                final String finalInputPath = inputPath;
                                textSaved = saveSubtitle(mVideoEditPlayer.getSubtitleView(), inputPath, subtitlePath, new VideoFilterDevice.ResultCallback() {
                                    @Override
                                    public void onProgress(float progress) {

                                    }

                                    @Override
                                    public void onSuccess(File outFile) {
                                        if (isCancelled()) {
                                            DLog.e("save", "saveCanceled55555");
                                            return;
                                        }

                                        // With speed set and no trim pass, the rendered file is
                                        // remuxed into the final output by AVMuxerTool; otherwise
                                        // it is copied there as is.
                                        if (!finalNeedTrim && finalNeedSpeed) {
                                            //不需要裁剪，并且需要调节倍速，这样这次的结果就是最终的输出
                                            long dur = mVideoEditPlayer.getDuration();
                                            AVMuxerTool tool = new AVMuxerTool(outFile.getAbsolutePath(), outFile.getAbsolutePath(),
                                                    outputPath, -1, 0, dur, TrimType.NONE_TRIM, true, true);
                                            tool.setOnMixResultListener(new AVMuxerTool.OnMixResultListener() {
                                                @Override
                                                public void onSuccess() {
                                                    // The muxer finishes after doInBackground has
                                                    // returned, so the task field is checked again for
                                                    // cancellation before reporting success.
                                                    if (mSaveTask != null && !mSaveTask.isCancelled()) {
                                                        DLog.e("save", "textSaved: " + (System.currentTimeMillis() - musicSaved1));
                                                        mSavingAnimView.setProgress(100);
                                                        // The media scan runs on the final file, and
                                                        // onSaveSuccess is called from the scan callback
                                                        // with the scanned path.
                                                        FolderHelper.broadcastVideoFile(ComponentContext.getContext(), new File(outputPath), null, new FolderHelper.OnScanCompletedListener() {
                                                            @Override
                                                            public void onScanCompleted(String path, Uri uri, int scanEnd) {
                                                                if (!isCancelled()) {
                                                                    DLog.e("save", "saveCanceled77777");
                                                                    onSaveSuccess(path, type);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        DLog.e("save", "saveCanceled66666");
                                                    }
                                                }

                                                @Override
                                                public void onFail() {
                                                    if (mSaveTask == null || mSaveTask.isCancelled()) {
                                                        DLog.e("save", "saveCanceled88888");
                                                        return;
                                                    }
                                                    onSaveFailed();
                                                }
                                            });
                                            tool.startMix();
                                        } else {
                                            try {
                                                // Overwrites any file of the same timestamped name.
                                                FileUtil.copyFile(outFile.getAbsolutePath(), outputPath, true);
                                                mSavingAnimView.setProgress(100);
                                                FolderHelper.broadcastVideoFile(ComponentContext.getContext(), new File(outputPath), null, new FolderHelper.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri, int scanEnd) {
                                                        if (!isCancelled()) {
                                                            DLog.e("save", "saveCanceled999");
                                                            onSaveSuccess(path, type);
                                                        }
                                                    }
                                                });
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        if (isCancelled()) {
                                            DLog.e("save", "saveCanceled44444");
                                            return;
                                        }
                                        try {
                                            if (TextUtils.equals(finalInputPath, mVideoPath)) {
                                                onSaveFailed();
                                                return;
                                            }
                                            FileUtil.copyFile(finalInputPath, outputPath, true);
                                            mSavingAnimView.setProgress(100);
                                            FolderHelper.broadcastVideoFile(ComponentContext.getContext(), new File(outputPath), null, new FolderHelper.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri, int scanEnd) {
                                                    if (!isCancelled())
                                                        onSaveSuccess(path, type);
                                                }
                                            });
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // Speed without a trim or text pass: the current input is remuxed
                            // straight into the output.
                            if (!finalNeedTrim && finalNeedSpeed && !finalSaveSubtitle) {
                                //不需要裁剪、需要变速且不需要加字
                                long dur = mVideoEditPlayer.getDuration();
                                AVMuxerTool tool = new AVMuxerTool(inputPath, inputPath,
                                        outputPath, -1, 0, dur, TrimType.NONE_TRIM, true, true);
                                tool.setOnMixResultListener(new AVMuxerTool.OnMixResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (mSaveTask != null && !mSaveTask.isCancelled()) {
                                            try {
                                                mSavingAnimView.setProgress(100);
                                                FolderHelper.broadcastVideoFile(ComponentContext.getContext(), new File(outputPath), null, new FolderHelper.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri, int scanEnd) {
                                                        if (mSaveTask != null && !mSaveTask.isCancelled()) {
                                                            DLog.e("save", "saveCanceledbbbbbb");
                                                            onSaveSuccess(path, type);
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            DLog.e("save", "saveCanceledaaaaa");
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        if (mSaveTask == null || mSaveTask.isCancelled()) {
                                            DLog.e("save", "saveCanceledccccccc");
                                            return;
                                        }
                                        onSaveFailed();
                                    }
                                });
                                tool.startMix();
                            }

                            // Reached both when no text was requested and when saveSubtitle could
                            // not start. In either case the current input is copied as the result.
                            if (!textSaved) {
                                if (isCancelled()) {
                                    DLog.e("save", "saveCanceledddddd");
                                    return false;
                                } else {
                                    try {
                                        // Text was requested but could not be rendered, and no
                                        // earlier step produced a new file, so there is nothing
                                        // edited to save.
                                        if (finalSaveSubtitle && TextUtils.equals(inputPath, mVideoPath)) {
                                            onSaveFailed();
                                            return false;
                                        }

                                        FileUtil.copyFile(inputPath, outputPath, true);
                                        mSavingAnimView.setProgress(100);
                                        FolderHelper.broadcastVideoFile(ComponentContext.getContext(), new File(outputPath), null, new FolderHelper.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri, int scanEnd) {
                                                if (!isCancelled())
                                                    onSaveSuccess(path, type);
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            DLog.e("save", "saveCanceled33333");
                            return false;
                        }

                        // True only means the steps were dispatched; the outcome is reported by
                        // the callbacks, and onPostExecute ignores it.
                        return true;
                    } else {
                        DLog.e("save", "saveCanceled222222");
                        return false;
                    }
                } else {
                    DLog.e("save", "saveCanceled111111");
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
            }
        };
        // When a trim pass is needed, it runs first and hands its output file to mSaveTask;
        // otherwise the task starts on the source file.
        if (needTrim)
            new VideoTrimDevice(new File(mVideoPath), new File(trimPath),
                    rotation, beginTime, endTime, trimMode, new VideoTrimDevice.ResultCallback() {
                @Override
                public void onSuccess(File outFile) {
                    // Drops the result if the user cancelled while trimming was in progress.
                    if (mSaveTask == null || mSaveTask.isCancelled()) {
                        DLog.e("save", "saveCanceledfffffff");
                        return;
                    }
                    if (mIsSaving) {
                        try {
                            // AsyncTask.execute throws if the task was already started, so the
                            // error is caught here instead of crashing the callback.
                            mSaveTask.execute(trimPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError() {
                    // A trim failure is reported only while the save is still active.
                    if (mIsSaving) {
                        onSaveFailed();
                    }
                }
            }).start();
        else
            mSaveTask.execute(mVideoPath);
    }

    /**
     * Posted to the UI thread because callers include background and codec callbacks. It restores
     * the toolbar, stops the animation and shows a toast.
     */
    protected void onSaveFailed() {
        post(new Runnable() {
            @Override
            public void run() {
                showToolBarBtn(true);
                hideVideoSavingAnim();
                ToastUtils.showShort(getString(R.string.failed_to_save));
            }
        });
    }

    /**
     * When ads are enabled, it stores the path and target, picks a stat label for the target and
     * shows a rewarded ad. Either an ad failure or closing the ad goes on to the success screen,
     * and closing also preloads the next ad. Without ads it goes straight on.
     */
    public void onSaveSuccess(final String path, final VideoEditSuccessActivity.BackTarget type) {
        if (AdUtils.isShowAd()) {
            DLog.e("save", "4444444444");
            savePath = path;
            currentType = type;
            String name = "视频尺寸剪辑";
            switch (currentType) {
                case BACK_TO_TRIM:
                    name = "视频时长剪辑";
                    break;
                case BACK_TO_CROP:
                    name = "视频尺寸剪辑";
                    break;
                case BACK_TO_ADD_SUBTITLE:
                    name = "视频添加水印";
                    break;
            }
            showRewardAd(name, new OnRewardAdListener() {
                @Override
                public void adFail(AdError error) {
                    toFinishActivity(path, type);
                }

                @Override
                public void onRewardedAdClosed(String name) {
                    toFinishActivity(path, type);
                    loadRewardAd(null);
                }
            });
        } else {
            DLog.e("save", "5555555555555555");
            toFinishActivity(path, type);
        }
    }

    /**
     * Clears the shared saving flag before opening the success screen with the saved path and
     * target.
     */
    public void toFinishActivity(String path, VideoEditSuccessActivity.BackTarget type) {
        mIsSaving = false;
        VideoEditSuccessActivity.start(VideoEditWithPlayerActivity.this, path, type);
    }

    /**
     * Reads the rotation, bitrate, size and location of the input, then starts an asynchronous
     * VideoFilterDevice render. The render draws the container view's overlay over every frame
     * into outputPath2. Returns true once the render has started, and false if reading the
     * metadata or creating the device fails.
     */
    private static boolean saveSubtitle(ContainerView containerView, String videoPath, String outputPath2,
                                        VideoFilterDevice.ResultCallback callback) {
        int degree = 0;
        int bitRate = GlobalConfig.videoBitrate;
        int srcWidth = 0;
        int srcHeight = 0;
        int newWidth;
        int newHeight;
        String[] location = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // 视频旋转方向
            String degreeString = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Missing metadata keeps the defaults: 0 degrees and the configured bitrate.
            if (degreeString != null) {
                degree = Integer.parseInt(degreeString);
            }
            // 视频的比特率
            String bitRateString = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitRateString != null) {
                bitRate = Integer.parseInt(bitRateString);
            }
            // A missing width or height makes parseInt throw, and the catch below turns that into
            // a false result.
            srcWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            srcHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String location1 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            location = LocationUtil.parseLocation(location1);
            // Released here on the success path; the catch releases it on failure.
            retriever.release();

            // For portrait rotations the stored size is swapped, so a 1920x1080 video with a
            // rotation of 90 renders at 1080x1920.
            if (degree == 90 || degree == 270) {
                //width, height互换
                int temp = srcWidth;
                srcWidth = srcHeight;
                srcHeight = temp;
            }

            newWidth = srcWidth;
            newHeight = srcHeight;

            //隐藏背景
            BgShowHelper.getInstance().setShowBg(false);

            // The external-texture filter draws the decoded frame first, then the overlay filter
            // draws the text and images on top.
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            filterGroup.addFilter(new GPUImageOESFilter());
            // The overlay is scaled by output width divided by on-screen container width. A 1080
            // px wide output over a 540 px wide view gives 2.
            GifGPUImageFilter gifGPUImageFilter = new GifGPUImageFilter(new ImageGifLayout(containerView, newWidth, newHeight,
                    newWidth * 1.f / containerView.getRect().width()));
            gifGPUImageFilter.setNeedRecycle(false);
            filterGroup.addFilter(gifGPUImageFilter);

            try {
                VideoFilterDevice videoFilterDevice = new VideoFilterDevice(new File(videoPath),
                        new File(outputPath2), filterGroup, newWidth, newHeight, degree, bitRate
                        , location, callback);
                videoFilterDevice.start();
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }

            return true;
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                retriever.release();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Starts the saving animation at 1% so progress is visible at once.
     */
    public void showVideoSavingAnim() {
        mSavingAnimView.startAnimation();
        mSavingAnimView.setProgress(1);
    }

    private void hideVideoSavingAnim() {
        mSavingAnimView.stopAnimation();
    }

    public VideoEditPlayer getVideoEditPlayer() {
        return mVideoEditPlayer;
    }

    /**
     * Returns null when the player view is not bound.
     */
    public CropView getCropView() {
        if (mVideoEditPlayer != null) {
            return mVideoEditPlayer.getCropView();
        }
        return null;
    }

    /**
     * Supplies the overlay bitmap for each video frame by drawing the container view. It holds the
     * view weakly, so it does not keep the view alive, and returns null once the view is gone.
     */
    private static class ImageGifLayout implements GifGPUImageFilter.IGifLayout {
        private WeakReference<ContainerView> mWeakReference;
        private int mWidth;
        private int mHeight;
        private float mScale;
        private Bitmap mCacheBitmap;

        public ImageGifLayout(ContainerView view, int width, int height, float scale) {
            mWeakReference = new WeakReference<ContainerView>(view);
            this.mWidth = width;
            this.mHeight = height;
            this.mScale = scale;
        }

        @Override
        public Bitmap getCurrentBitmap(long currentTime) {
            ContainerView containerView = mWeakReference.get();
            if (containerView != null) {
                if (mCacheBitmap == null) {
                    // A bitmap of the output size is allocated once. It is then replaced by
                    // whatever getDstBitmapWithCache returns, so later frames reuse that bitmap.
                    mCacheBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                }
                mCacheBitmap = containerView.getDstBitmapWithCache(mCacheBitmap, mScale, (int) currentTime);
                return mCacheBitmap;
            }

            return null;
        }
    }
}
