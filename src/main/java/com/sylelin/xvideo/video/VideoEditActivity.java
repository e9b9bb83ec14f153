/*
 * Main video editing screen: it shows the player above a horizontal strip of tool buttons, and
 * each button opens a separate screen for trim, remove-middle, music, crop, speed, subtitle,
 * rotate or background. The edits live in the shared VideoEditPlayerInfo from
 * VideoEditPlayerInfoHelper, and each VideoEditRefreshEvent re-checks them to decide whether
 * saving is needed. Trim and remove-middle exclude each other, so switching from one to the other
 * goes through a confirm dialog that clears the existing cut first. A full-screen button opens
 * VideoEditPreviewActivity, whose save button posts an event that this screen handles by saving.
 * On destroy, the shared edit state and several global flags are reset.
 */
package com.sylelin.xvideo.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylelin.net.preference.SPDataManager;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.bean.VideoEditPreviewSaveEvent;
import com.sylelin.xvideo.bean.VideoEditRefreshEvent;
import com.sylelin.xvideo.bean.WatermarkPicBean;
import com.sylelin.xvideo.subtitle.AddSubtitleActivity;
import com.sylelin.xvideo.ui.video.player.RecorderVideoPlayer;
import com.sylelin.xvideo.ui.video.player.info.BgShowHelper;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.video.background.VideoBackgroundActivity;
import com.sylelin.xvideo.video.crop.VideoCropActivity;
import com.sylelin.xvideo.video.music.AddBGMusicActivity;
import com.sylelin.xvideo.video.rotate.RotateVideoActivity;
import com.sylelin.xvideo.video.speed.ChangeSpeedActivity;
import com.sylelin.xvideo.video.speed.SpeedConfig;
import com.sylelin.xvideo.video.trim.TrimType;
import com.sylelin.xvideo.video.trim.TrimVideoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    /**
     * Opens the editor for the given file; the path travels under "extra_video_path", the same key
     * VideoEditPreviewActivity reads.
     */
    public static void startActivity(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        activity.startActivity(intent);
    }

    private HorizontalScrollView mHorizontalScrollView;
    private View mTrimVipView;
    private View mTitleVipView;
    private View mMusicVipView;
    /**
     * Drives the automatic back-and-forth scroll of the tool strip that starts from onResume; it
     * is cancelled when the user touches the strip and released in onDestroy.
     */
    private ValueAnimator mValueAnimator;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the base class has flagged the video as failed, setup stops here and none of the
        // tool views or listeners below are set up.
        if(mVideoError){
            return;
        }
        setToolContentRes(R.layout.layout_video_edit_tool);
        mVideoEditPlayer.setClick2Start(true);
        updateSaveBtn();
        mTrimVipView = findViewById(R.id.iv_vip_icon);
        mMusicVipView = findViewById(R.id.iv_vip_icon_addmusic);
        mTitleVipView = findViewById(R.id.iv_vip_icon_addtitle);
        mHorizontalScrollView = findViewById(R.id.horizontal_scrollview);

        findViewById(R.id.ll_tool_trim).setOnClickListener(this);
        findViewById(R.id.ll_tool_remove_mid).setOnClickListener(this);
        findViewById(R.id.ll_tool_add_music).setOnClickListener(this);
        findViewById(R.id.ll_tool_crop).setOnClickListener(this);
        findViewById(R.id.ll_tool_speed).setOnClickListener(this);
        findViewById(R.id.ll_tool_subtitle).setOnClickListener(this);
        findViewById(R.id.ll_tool_rotate).setOnClickListener(this);
        findViewById(R.id.ll_tool_background).setOnClickListener(this);
        FontUtil.setCustomFont((TextView) findViewById(R.id.tv_tool_trim), (TextView) findViewById(R.id.tv_tool_remove_mid),
                (TextView) findViewById(R.id.tv_tool_add_music), (TextView) findViewById(R.id.tv_tool_subtitle),
                (TextView) findViewById(R.id.tv_tool_rotate), (TextView) findViewById(R.id.tv_tool_speed),
                (TextView) findViewById(R.id.tv_tool_background), (TextView) findViewById(R.id.tv_tool_crop));
        mVideoEditPlayer.hasFullScreenButton(true);
        mVideoEditPlayer.setOnShowFullScreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview reads its edits from this static handoff, so it must be set before
                // the preview screen is started.
                VideoEditPreviewActivity.setPreviewPlayerInfo(mVideoEditPlayer.getPlayerInfo());
                // With a type passed, the preview keeps the save state. The current
                // progress and playing state are passed so the preview continues from the same
                // point.
                VideoEditPreviewActivity.startActivity(VideoEditActivity.this, mVideoPath, mNeedSave, VideoEditPreviewActivity.TYPE_VIDEO_EDIT_MAIN, mVideoEditPlayer.getShowProgress(), mVideoEditPlayer.isPlaying());
                // After 200 ms this screen's own player is moved back to the start, while the
                // preview continues from the position passed above.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoEditPlayer.updateProgress(0);
                    }
                }, 200);
            }
        });
        // Resets the inherited ad and saving flags for a new session; onBackPressed reads
        // mIsSaving.
        mShowAdSuccess = false;
        mIsSaving = false;
        // Any touch on the strip stops the auto-scroll so it does not fight the user. Returning
        // false lets the scroll view still handle the touch itself.
        mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(null != mValueAnimator && mValueAnimator.isRunning()){
                   mValueAnimator.cancel();
                }
                return false;
            }
        });
    }

    /**
     * Receives the event the preview posts when its save button is tapped. Cancelling delivery
     * keeps lower-priority subscribers from also getting it; EventBus allows cancelling only from
     * a POSTING subscriber.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(VideoEditPreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onClickSave();
    }

    /**
     * Saves with a target that tells the success screen to return to this editor.
     */
    @Override
    protected void onClickSave() {
        doSave(VideoEditSuccessActivity.BackTarget.BACK_TO_VIDEO_EDIT);
    }

    @Override
    public void onClick(View view) {
        // Read once per click. When it is null, the trim tools open directly without the confirm
        // dialog.
        VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
        switch (view.getId()) {
            case R.id.ll_tool_add_music:
                AddBGMusicActivity.start(this, mVideoPath, false);
                break;
            case R.id.ll_tool_background:
                VideoBackgroundActivity.start(this, mVideoPath);
                break;
            case R.id.ll_tool_crop:
                VideoCropActivity.start(this, mVideoPath, false);
                break;
            case R.id.ll_tool_remove_mid:
                // An existing trim must be cleared before remove-middle can be used, so the user
                // is asked to confirm first.
                if (videoEditPlayerInfo != null && videoEditPlayerInfo.mTrimInfo != null) {
                    showClearTrimDialog(TrimType.CUT_CENTER);
                } else {
                    TrimVideoActivity.start(this, mVideoPath, TrimType.CUT_CENTER, false);
                }
                break;
            case R.id.ll_tool_rotate:
                RotateVideoActivity.start(this, mVideoPath);
                break;
            case R.id.ll_tool_speed:
                ChangeSpeedActivity.start(this, mVideoPath, false);
                break;
            case R.id.ll_tool_subtitle:
                AddSubtitleActivity.startActivity(this, mVideoPath);
                break;
            case R.id.ll_tool_trim:
                // The mirror of the remove-middle case: an existing remove-middle cut must be
                // cleared before trimming.
                if (videoEditPlayerInfo != null && videoEditPlayerInfo.mRemoveMidInfo != null) {
                    showClearTrimDialog(TrimType.RETAIN_CENTER);
                } else {
                    TrimVideoActivity.start(this, mVideoPath, TrimType.RETAIN_CENTER, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    /**
     * Priority 1 runs this before any default-priority subscriber of the same event. Need-save
     * becomes true as soon as any one of the eight edit kinds is set, and false only when all
     * eight are null.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onRefreshFilterCategory(VideoEditRefreshEvent event) {
        VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
        if (videoEditPlayerInfo.mTrimInfo == null && videoEditPlayerInfo.mRemoveMidInfo == null && videoEditPlayerInfo.mMusicInfo == null
                && videoEditPlayerInfo.mSubTitleInfo == null && videoEditPlayerInfo.mRotationInfo == null && videoEditPlayerInfo.mSpeedInfo == null
                && videoEditPlayerInfo.mCropInfo == null && videoEditPlayerInfo.mBgInfo == null) {
            setNeedSave(false);
        } else {
            // The speed singleton is always emptied and is refilled only when a speed edit exists,
            // so a removed speed edit leaves no stale entries behind.
            SpeedConfig.getInstance().clear();
            if (videoEditPlayerInfo.mSpeedInfo != null) {
                SpeedConfig.getInstance().setDatas(videoEditPlayerInfo.mSpeedInfo.mSpeedBeans);
            }
            setNeedSave(true);
        }
        updateSaveBtn();
    }

    @Override
    protected boolean showIconSave() {
        return true;
    }

    @Override
    protected int getTitleName() {
        return R.string.video_edit;
    }

    @Override
    protected int getTvSaveName() {
        return R.string.save;
    }

    @Override
    protected boolean shouldShowInAppId() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoEditPlayerInfoHelper.destroy();
        // Resets process-wide state so the next editor starts clean: the static crop rect returns
        // to the full normalized frame (0,0)-(1,1) and background display is turned off.
        RecorderVideoPlayer.mCropRectF = new RectF(0, 0, 1, 1);
        BgShowHelper.getInstance().setShowBg(false);
        if(null != mValueAnimator){
            mValueAnimator.cancel();
            mValueAnimator.removeAllListeners();
            mValueAnimator = null;
        }
        // Clears the one-time ad VIP flag so it does not carry into a later session.
        SPDataManager.setAdOneTimeVip(false);
    }

    /**
     * Confirm dialog for switching cut type; type is the TrimType the user wants to open, and it
     * also chooses the warning text.
     */
    private void showClearTrimDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
                // Subtitle and watermark times must be mapped back to source time before the cut
                // info is cleared, because the mapping reads the cut that is still stored in the
                // info.
                initSubtitle(videoEditPlayerInfo);
                videoEditPlayerInfo.mTrimInfo = null;
                videoEditPlayerInfo.mRemoveMidInfo = null;
                // The player's cut is reset as well, keeping it in step with the cleared info
                // before the trim screen opens.
                mVideoEditPlayer.resetCut();
                TrimVideoActivity.start(VideoEditActivity.this, mVideoPath, type, false);
            }
        });
        builder.setTitle(R.string.tip);
        if (type == TrimType.CUT_CENTER) {
            builder.setMessage(R.string.remove_middle_confirm_warn);
        } else {
            builder.setMessage(R.string.remove_trim_confirm_warn);
        }
        Dialog dialog = builder.create();
        // The back key can dismiss the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected VideoEditPlayerInfo getCurrentPlayerInfo() {
        return VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
    }

    /**
     * Rewrites each subtitle and watermark start and end time in place through
     * TrimVideoActivity.getTimeInSource. Each list is changed only when it is non-empty and a trim
     * or remove-middle cut is present; otherwise the beans are left untouched.
     */
    protected void initSubtitle(VideoEditPlayerInfo videoEditPlayerInfo) {
        if (videoEditPlayerInfo.mSubTitleInfo != null && videoEditPlayerInfo.mSubTitleInfo.mSubtitleBeans != null
                && !videoEditPlayerInfo.mSubTitleInfo.mSubtitleBeans.isEmpty() &&
                (videoEditPlayerInfo.mTrimInfo != null || videoEditPlayerInfo.mRemoveMidInfo != null)) {
            for (SubtitleBean subtitleBean : videoEditPlayerInfo.mSubTitleInfo.mSubtitleBeans) {
                long startTime = TrimVideoActivity.getTimeInSource(videoEditPlayerInfo, subtitleBean.getStartTime());
                long endTime = TrimVideoActivity.getTimeInSource(videoEditPlayerInfo, subtitleBean.getEndTime());
                subtitleBean.setStartTime(startTime);
                subtitleBean.setEndTime(endTime);
            }
        }
        if (videoEditPlayerInfo.mWatermarkImgInfo != null && videoEditPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans != null
                && !videoEditPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans.isEmpty() &&
                (videoEditPlayerInfo.mTrimInfo != null || videoEditPlayerInfo.mRemoveMidInfo != null)) {
            for (WatermarkPicBean watermarkPicBean : videoEditPlayerInfo.mWatermarkImgInfo.mWaterMarkPicBeans) {
                long startTime = TrimVideoActivity.getTimeInSource(videoEditPlayerInfo, watermarkPicBean.getStartTime());
                long endTime = TrimVideoActivity.getTimeInSource(videoEditPlayerInfo, watermarkPicBean.getEndTime());
                watermarkPicBean.setStartTime(startTime);
                watermarkPicBean.setEndTime(endTime);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a save is running, the back key is ignored, so the screen stays open until saving
        // ends.
        if (!mIsSaving) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
        // Turned on before the base class resumes whenever a background edit exists; only
        // onDestroy turns it off again.
        if (null != videoEditPlayerInfo && videoEditPlayerInfo.mBgInfo != null) {
            BgShowHelper.getInstance().setShowBg(true);
        }
        super.onResume();
        // The VIP badges on the trim, music and subtitle tools are hidden on every resume.
        mTrimVipView.setVisibility(View.GONE);
        mMusicVipView.setVisibility(View.GONE);
        mTitleVipView.setVisibility(View.GONE);
        // Half a second after each resume, the tool strip plays its scroll animation.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnim();
            }
        }, 500);
    }

    /**
     * Animates the strip's scroll x from 0 to the strip's own width and back. REVERSE with a
     * repeat count of 1 gives two 1500 ms runs, 3000 ms in all. For example, a width of 1080 at
     * animated value 0.5 scrolls to 540. The width is read once when the animation starts, so a
     * strip that is not laid out yet (width 0) does not move. HorizontalScrollView clamps scrollTo
     * to its scroll range.
     */
    private void startAnim(){
        // The strip is null when onCreate stopped early on a video error.
        if(null == mHorizontalScrollView){
            return;
        }
        int width = mHorizontalScrollView.getWidth();
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float multiplier = (float) valueAnimator.getAnimatedValue();
                mHorizontalScrollView.scrollTo((int) (width * multiplier), 0);
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        mValueAnimator.setDuration(1500);
        mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimator.setRepeatCount(1);
        mValueAnimator.start();
    }
}
