/*
 * Shows a full-screen preview of one video file whose path arrives in the intent. onCreate reads
 * the file's metadata to reject unreadable files and to request landscape when the displayed width
 * exceeds the height; it finishes with a toast on any failure. onResume builds the player once,
 * lazily on the UI thread, and on later calls only resumes it. Player button callbacks finish the
 * screen, open a delete dialog or start share intents, and a PreviewFinishEvent on the EventBus
 * also closes it. The isFromDelete and SHARE_RATE_SWITCH flags stop the pause or resume that
 * follows those actions from touching playback.
 */
package com.sylelin.xvideo.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.base.BaseAdActivity;
import com.sylelin.xvideo.event.PreviewFinishEvent;
import com.sylelin.xvideo.ui.dialog.DeleteDialogActivity;
import com.sylelin.xvideo.ui.video.player.RecorderVideoPlayer;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.utils.ShareUtils;
import com.sylelin.xvideo.utils.VideoUtils;
import com.sylelin.xvideo.video.player.VideoPreviewMediaController;
import com.sylelin.xvideo.video.player.VideoPreviewPlayer;
import com.zentetec.common.utils.thread.ThreadPool;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频预览界面
 */
public class VideoPreviewActivity extends BaseAdActivity {

    /**
     * Intent extra keys, read back in onCreate.
     */
    public static final String KEY_FROM_MAIN = "key_from_main";
    public static final String KEY_VIDEO_POSITION = "key_video_position";
    private VideoPreviewPlayer mPreviewPlayer;
    private String mVideoPath;
    private boolean mFromMain;
    private int mVideoPosition;
    private boolean mLandscape;
    private boolean mHasShowVip;
    /**
     * True while a player-building task is scheduled but not yet done, so a second onResume in
     * that window does not queue another build.
     */
    private boolean mPlayerIniting;
    private View mProgressView;
    /**
     * Static, so it is shared by every instance. It is set after a share intent is launched, and
     * the next onResume of any instance clears it and skips resuming playback.
     */
    public static boolean SHARE_RATE_SWITCH = false;
    /**
     * Set by a delete click, so the onPause that follows does not pause playback again, because
     * onDeleteClick already paused it. The next onResume clears it.
     */
    private boolean isFromDelete;

    /**
     * Sends only the path, so onCreate falls back to false for the from-main flag and 0 for the
     * position.
     */
    public static void startActivity(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        activity.startActivity(intent);
    }

    public static void startActivityFromMain(Activity activity, String videoPath, boolean fromMain,
                                             int position) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra(KEY_FROM_MAIN, fromMain);
        intent.putExtra(KEY_VIDEO_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVideoPath = getIntent().getStringExtra("extra_video_path");
        mFromMain = getIntent().getBooleanExtra(KEY_FROM_MAIN, false);
        mVideoPosition = getIntent().getIntExtra(KEY_VIDEO_POSITION, 0);
        mHasShowVip = false;
        // A null or empty path ends the activity before any layout is set; the return keeps the
        // metadata code from running.
        if (TextUtils.isEmpty(mVideoPath)) {
            Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        int videoWidth;

        int videoHeight;
        float degreeRotation = 0;
        // The retriever is used only to read rotation and size, and is released on every path out
        // of this block.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
        } catch (Exception e) {
            try { retriever.release(); } catch (java.io.IOException e1) { e1.printStackTrace(); }
            Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String degreeString = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Rotation is optional metadata; without it the video is treated as unrotated.
        if (degreeString != null) {
            degreeRotation = Integer.valueOf(degreeString);
        }
        String widthString = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // A missing width is treated like an unreadable file: release, toast, finish.
        if (TextUtils.isEmpty(widthString)) {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoWidth = Integer.valueOf(widthString);

        videoHeight = Integer.valueOf(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        // 旋转90或270度的视频交换宽高
        if ((degreeRotation == 90 || degreeRotation == 270)) {
            int swap = videoWidth;
            videoWidth = videoHeight;
            videoHeight = swap;
        }

        mLandscape = false;
        // Only a strictly wider frame requests landscape; a square video stays portrait.
        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mLandscape = true;
        }
        setContentView(R.layout.activity_video_edit_preview);
        mProgressView = findViewById(R.id.edit_video_loading);
        // Reached only when the file loaded, and from then on the activity receives
        // PreviewFinishEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so finish() is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewFinish(PreviewFinishEvent event) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFromDelete) {
            return;
        }
        // The player is null until the delayed build in onResume has run.
        if (mPreviewPlayer != null) {
            mPreviewPlayer.pausePlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so the delete flag affects only the one pause that follows the
        // delete click.
        isFromDelete = false;
        // Coming back from a share app leaves playback paused; the flag is consumed so the resume
        // after that works as usual.
        if (SHARE_RATE_SWITCH) {
            SHARE_RATE_SWITCH = false;
            return;
        }
        // After the first build, resuming only continues playback.
        if (mPreviewPlayer != null) {
            mPreviewPlayer.resumePlay();
            return;
        }
        if (!mPlayerIniting) {
            mPlayerIniting = true;
            // The build waits 500 ms when onCreate requested landscape and runs without delay
            // otherwise.
            ThreadPool.runUITask(new Runnable() {
                @Override
                public void run() {
                    // The activity may have been finished, for example by a PreviewFinishEvent,
                    // before this delayed task runs; then no player is built.
                    if (isDestroyed()) {
                        return;
                    }
                    mPreviewPlayer = new VideoPreviewPlayer(VideoPreviewActivity.this);
                    mPreviewPlayer.setAutoLandscape(true);
                    FrameLayout parentView = (FrameLayout) findViewById(R.id.fl_parent);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    parentView.addView(mPreviewPlayer, params);
                    try {
                        mPreviewPlayer.setVideoFilePath(mVideoPath, new VideoEditPlayerInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(VideoPreviewActivity.this, R.string.failed_to_load_video,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    mPreviewPlayer.setVideoPlayerCallBack(
                            new RecorderVideoPlayer.IVideoPlayerCallBack() {
                                @Override
                                public void onPlayerReady() {
                                    // When the player is ready, the loading view is hidden and
                                    // playback starts 300 ms later.
                                    mProgressView.setVisibility(View.GONE);
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPreviewPlayer.startPlay();
                                        }
                                    }, 300);
                                }

                                @Override
                                public void onPlayerEnd() {

                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress) {

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                    mPreviewPlayer.setOnPreviewPlayerClickListener(
                            new VideoPreviewMediaController.OnVideoPreviewPlayerClickListener() {
                                @Override
                                public void onBackClick() {
                                    finish();
                                }

                                @Override
                                public void onDeleteClick() {
                                    // Set before the dialog activity opens, so the onPause it
                                    // causes returns early instead of pausing a second time.
                                    isFromDelete = true;
                                    if (mPreviewPlayer != null) {
                                        mPreviewPlayer.pausePlay();
                                    }
                                    // The path, list position and true are passed on to the delete
                                    // dialog.
                                    DeleteDialogActivity.startFromMain(VideoPreviewActivity.this, mVideoPath, mVideoPosition, true);
                                }

                                @Override
                                public void onShareClick() {
                                }

                                @Override
                                public void shareClick(String packgeName) {
                                    ShareUtils.startShareIntentForPackgeName(
                                            VideoPreviewActivity.this, packgeName,
                                            mVideoPath);
                                    // Marks that a share app was opened, so the following onResume
                                    // does not restart playback.
                                    SHARE_RATE_SWITCH = true;
                                }

                                @Override
                                public void clickMore() {
                                    ShareUtils.startShareIntent(VideoPreviewActivity.this,
                                            mVideoPath, "video/*");
                                    SHARE_RATE_SWITCH = true;
                                }

                                @Override
                                public void onEditClick() {
                                    // Edit only closes the preview.
                                    finish();
                                }
                            });
                    // The total time and the file name, the last part of the path, are shown in
                    // the player's bottom bar.
                    String totalDuring = VideoUtils.getDurationFormat(mVideoPath);
                    mPreviewPlayer.setBottomTotalTime(totalDuring);
                    String videoName = new File(mVideoPath).getName();
                    mPreviewPlayer.setBottomFileName(videoName);
                    // Cleared last, once the player and all its listeners are in place.
                    mPlayerIniting = false;
                }
            }, mLandscape ? 500 : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback only if the player was built; onDestroy can come before the delayed
        // build.
        if (mPreviewPlayer != null) {
            mPreviewPlayer.stopPlay();
        }
        EventBus.getDefault().unregister(this);
    }

}
