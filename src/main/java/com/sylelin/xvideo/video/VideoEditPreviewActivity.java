/*
 * Full-screen preview of the edited video. The caller first stores the edits in a static field
 * with setPreviewPlayerInfo, then starts this screen with the path, save flag, type, start
 * position and playing state in the intent. onCreate reads the video's size and rotation, applies
 * the edit's crop and rotation, and requests landscape when the result is wider than it is tall.
 * onResume then builds the preview player, with a delay when landscape was requested. Tapping save
 * posts a VideoEditPreviewSaveEvent for the editor and closes this screen, and onDestroy stops
 * playback and clears the static edits.
 */
package com.sylelin.xvideo.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.base.BaseAdActivity;
import com.sylelin.xvideo.bean.VideoEditPreviewSaveEvent;
import com.sylelin.xvideo.ui.video.player.RecorderVideoPlayer;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.video.player.VideoEditPreviewPlayer;
import com.zentetec.common.utils.thread.ThreadPool;

import org.greenrobot.eventbus.EventBus;

public class VideoEditPreviewActivity extends BaseAdActivity {

    /**
     * onCreate and onResume read this value, so it must be set before startActivity. onDestroy
     * clears it, so each new preview needs a fresh call.
     */
    public static void setPreviewPlayerInfo(VideoEditPlayerInfo videoEditPlayerInfo) {
        sPreviewPlayerInfo = videoEditPlayerInfo;
    }

    /**
     * A progress of -1 keeps the player's own starting position; autoStart begins playback once
     * the player reports it is ready.
     */
    public static void startActivity(Activity activity, String videoPath, boolean needSave, int type, int progress, boolean autoStart) {
        Intent intent = new Intent(activity, VideoEditPreviewActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra(EXTRA_NEED_SAVE, needSave);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PROGRESS, progress);
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        activity.startActivity(intent);
    }

    public static final String EXTRA_NEED_SAVE = "EXTRA_NEED_SAVE";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";
    public static final String EXTRA_AUTO_START = "EXTRA_AUTO_START";

    /**
     * Only whether a type was passed is checked in this class; a missing type (-1) turns saving
     * off.
     */
    public static final int TYPE_VIDEO_EDIT_MAIN = 1;
    public static final int TYPE_VIDEO_EDIT_TRIM = 2;
    public static final int TYPE_VIDEO_EDIT_REMOVE_MID = 3;
    public static final int TYPE_VIDEO_EDIT_MUSIC = 4;
    public static final int TYPE_VIDEO_EDIT_SUBTITLE = 5;
    public static final int TYPE_VIDEO_EDIT_ROTATE = 6;
    public static final int TYPE_VIDEO_EDIT_CROP = 7;

    /**
     * A single static value shared by the setter and whichever preview instance is running.
     */
    private static VideoEditPlayerInfo sPreviewPlayerInfo;
    private VideoEditPreviewPlayer mPreviewPlayer;
    private String mVideoPath;
    private boolean mNeedSave;
    private boolean mLandscape;
    private int mType;
    private int mProgress;
    private boolean mAutoStart;
    private View mProgressView;
    /**
     * Set in onDestroy so the delayed player setup from onResume can tell the screen is gone.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features have to be requested before any content is added, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVideoPath = getIntent().getStringExtra("extra_video_path");
        // Saving defaults to enabled when the extra is absent, but a missing type forces it off
        // just below.
        mNeedSave = getIntent().getBooleanExtra(EXTRA_NEED_SAVE, true);
        mType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        mProgress = getIntent().getIntExtra(EXTRA_PROGRESS, -1);
        mAutoStart = getIntent().getBooleanExtra(EXTRA_AUTO_START, false);
        if(mType == -1){
            mNeedSave = false;
        }
        if (TextUtils.isEmpty(mVideoPath)) {
            Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A path the retriever cannot open, or unreadable size metadata, shows a toast and closes
        // the screen.
        MediaMetadataRetriever mediaMetadataRetriever = null;
        float videoRotation = 0;
        int videoWidth;
        int videoHeight;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(mVideoPath);
            String rotate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotate != null) {
                videoRotation = Integer.parseInt(rotate);
            }
            videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        } finally {
            // The retriever is released whether reading succeeded or failed; release() is declared
            // to throw IOException, which is only logged.
            if (mediaMetadataRetriever != null) {
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }

        // Metadata gives the stored frame size, so a 90 or 270 rotation swaps it to the displayed
        // size; for example, 1920x1080 stored with rotation 90 becomes 1080x1920.
        if (videoRotation == 90 || videoRotation == 270) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        mLandscape = false;
        float rotation = 0;
        if (sPreviewPlayerInfo != null && sPreviewPlayerInfo.mRotationInfo != null) {
            // The edit's rotation is taken modulo 360; for example, 450 becomes 90.
            rotation = (sPreviewPlayerInfo.mRotationInfo.rotation + 0f) % 360;
        }
        int showWidth = videoWidth;
        int showHeight = videoHeight;
        // The crop rect holds fractions of the frame, so the shown size is the video size times
        // the rect's width and height; for example, a width of 1920 with left 0.25 and right 0.75
        // gives 960.
        if (sPreviewPlayerInfo != null && sPreviewPlayerInfo.mCropInfo != null && sPreviewPlayerInfo.mCropInfo.rectF != null) {
            RectF rectF = sPreviewPlayerInfo.mCropInfo.rectF;
            showWidth = (int) (showWidth * (rectF.right - rectF.left));
            showHeight = (int) (showHeight * (rectF.bottom - rectF.top));
        }

        // Landscape is requested when the picture as shown is wider than tall: a wide picture at 0
        // or 180, or a tall or square one turned by 90 or 270. For example, 1080x1920 with
        // rotation 90 gives landscape. Every other case keeps the default orientation, and equal
        // sides fall into the else branch.
        if (showWidth > showHeight) {
            if (rotation == 0 || rotation == 180) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mLandscape = true;
            }
        } else {
            if (rotation == 90 || rotation == 270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mLandscape = true;
            }
        }
        setContentView(R.layout.activity_video_edit_preview);
        mProgressView = findViewById(R.id.edit_video_loading);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPreviewPlayer != null) {
            mPreviewPlayer.pausePlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player that already exists is only resumed, so the setup below runs at most once per
        // instance.
        if(mPreviewPlayer != null){
            mPreviewPlayer.resumePlay();
            return;
        }
        // Waits 500 ms when landscape was requested; otherwise the setup is posted with no delay.
        long delay =  mLandscape ? 500 : 0;
        ThreadPool.runUITask(new Runnable() {
            @Override
            public void run() {
                // Stops the task when the screen was destroyed during the delay, or when an
                // earlier queued task has already built the player.
                if (mDestroyed || mPreviewPlayer != null) {
                    return;
                }
                mPreviewPlayer = new VideoEditPreviewPlayer(VideoEditPreviewActivity.this);
                mPreviewPlayer.setAutoLandscape(true);
                FrameLayout parentView = (FrameLayout) findViewById(R.id.fl_parent);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                parentView.addView(mPreviewPlayer, layoutParams);
                try{
                    // A load failure closes the screen with the same toast that onCreate uses.
                    mPreviewPlayer.setVideoFilePath(mVideoPath, sPreviewPlayerInfo);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(VideoEditPreviewActivity.this, R.string.failed_to_load_video, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                mPreviewPlayer.setVideoPlayerCallBack(new RecorderVideoPlayer.IVideoPlayerCallBack() {
                    @Override
                    public void onPlayerReady() {
                        mProgressView.setVisibility(View.GONE);
                        // 200 ms after the player is ready, it seeks to the passed progress (-1
                        // skips the seek) and starts playing if the editor was playing.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgress != -1){
                                    mPreviewPlayer.updateProgress(mProgress);
                                }
                                if(mAutoStart){
                                    mPreviewPlayer.startPlay();
                                }
                            }
                        }, 200);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onPlayerEnd() {

                    }
                });
                mPreviewPlayer.setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The save button is enabled only when the caller had unsaved edits and passed a
                // type.
                mPreviewPlayer.setSaveBtnEnable(mNeedSave);
                mPreviewPlayer.setOnSaveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A POSTING subscriber such as VideoEditActivity.onPreviewSaveEvent runs
                        // inside this post call, so the editor's save starts before finish().
                        EventBus.getDefault().post(new VideoEditPreviewSaveEvent());
                        finish();
                    }
                });
            }
        }, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets a player setup that is still queued see that the screen is gone.
        mDestroyed = true;
        if(mPreviewPlayer != null){
            mPreviewPlayer.stopPlay();
        }
        // Clearing the static edits means a later preview started without setPreviewPlayerInfo
        // sees no edits.
        if (sPreviewPlayerInfo != null) {
            sPreviewPlayerInfo = null;
        }
    }
}
