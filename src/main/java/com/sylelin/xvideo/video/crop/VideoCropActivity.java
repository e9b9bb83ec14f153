/*
 * Lets the user drag a crop box over the video preview and then writes a cropped copy of the video
 * with FFmpeg. initIntent clones the shared edit info and works out the playable duration.
 * initData keeps the starting crop and loads one frame to learn the pixel size. CropView reports
 * each new box to onCropResult, which stores it as 0..1 fractions in the shared info and in the
 * static RecorderVideoPlayer.mCropRectF. onClickSave turns those fractions into pixels and runs
 * FFmpegHandler2, whose status callbacks drive the saving animation, the media scan and the
 * success screen. On an exit without saving, onExit puts the starting crop back.
 */
package com.sylelin.xvideo.video.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.VideoEditPreviewSaveEvent;
import com.sylelin.xvideo.handler.FFmpegHandler2;
import com.sylelin.xvideo.handler.OnStatusChangedListener;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.ui.video.player.RecorderVideoPlayer;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FFmpegUtil;
import com.sylelin.xvideo.utils.FolderHelper;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.utils.StatAgent;
import com.sylelin.xvideo.utils.ToastUtil;
import com.sylelin.xvideo.utils.VideoUtils;
import com.sylelin.xvideo.video.VideoEditPreviewActivity;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.video.VideoEditWithPlayerActivity;
import com.zentetec.common.ComponentContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc: 视频裁剪
 */

public class VideoCropActivity extends VideoEditWithPlayerActivity implements View.OnClickListener,
    CropView.CropListener, OnStatusChangedListener {

  private FFmpegHandler2 ffmpegHandler;
  private int videoWidth;
  private int videoHeight;
  private int mVideoDuration;
  private TextView mTvPreview;
  private VideoEditPlayerInfo.CropInfo mOringinalCropInfo;
  private VideoEditPlayerInfo.CropInfo mCropInfo;
  private VideoEditPlayerInfo mVideoEditPlayerInfo;
  private String outputPath;

  public static void start(Context context, String videoPath, boolean needToSaveHere) {
    Intent intent = new Intent(context, VideoCropActivity.class);
    intent.putExtra("extra_video_path", videoPath);
    intent.putExtra("extra_need_to_save_here", needToSaveHere);
    context.startActivity(intent);
  }

  @Override
  protected void initIntent() {
    super.initIntent();
    // Starts from the file's full length and then narrows it. A trim of 2000..7000 gives 5000.
    // With no trim, removing 3000..5000 from 10000 gives 8000. A trim takes precedence when both
    // exist.
    mVideoDuration = VideoUtils.getDuration(mVideoPath);
    // Works on a clone of the shared info: initPlayerInfo hands this copy to the player, and
    // onExit writes it back through update.
    mVideoEditPlayerInfo = VideoEditPlayerInfoHelper.cloneInstance();
    VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
    if (videoEditPlayerInfo != null){
      VideoEditPlayerInfo.TrimInfo mTrimInfo = videoEditPlayerInfo.mTrimInfo;
      VideoEditPlayerInfo.RemoveMidInfo mRemoveMidInfo = videoEditPlayerInfo.mRemoveMidInfo;
      if (mTrimInfo != null) {
        mVideoDuration = (int) (mTrimInfo.endTime - mTrimInfo.startTime);
      } else if (mRemoveMidInfo != null) {
        mVideoDuration = (int) (mVideoDuration - (mRemoveMidInfo.endTime - mRemoveMidInfo.startTime));
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is cleared before finishing, so a later resume does not finish again with the same
    // outputPath.
    if (mRewarded) {
      mRewarded = false;
      toFinishActivity(outputPath, VideoEditSuccessActivity.BackTarget.BACK_TO_CROP);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mShowAdSuccess = false;
    mIsSaving = false;
    initData();
    if (getCropView() != null) {
      getCropView().setVisibility(View.VISIBLE);
      getCropView().setCropListener(this);
    }
  }

  private void initData() {
    // The baseline, which onExit restores on an unsaved exit, is a copy of the earlier crop, or
    // with none the whole frame in 0..1 fractions.
    mOringinalCropInfo = new VideoEditPlayerInfo.CropInfo();
    if (null == mVideoEditPlayerInfo || null == mVideoEditPlayerInfo.mCropInfo || null == mVideoEditPlayerInfo.mCropInfo.rectF) {
      mOringinalCropInfo.rectF = new RectF(0, 0, 1, 1);
    } else {
      mOringinalCropInfo.rectF = new RectF(mVideoEditPlayerInfo.mCropInfo.rectF);
    }
    ffmpegHandler = new FFmpegHandler2(this);
    // Until this bitmap arrives, videoWidth and videoHeight stay 0, and onClickSave refuses to
    // save with a "loading" toast.
    Glide.with(this).asBitmap().load(Uri.fromFile(new File(mVideoPath)))
        .into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            videoWidth = resource.getWidth();
            videoHeight = resource.getHeight();
          }
        });
  }

  @Override
  protected boolean shouldShowInAppId() {
    return mNeedToSaveHere;
  }

  @Override
  protected void onClickSave() {
    // mCropInfo stays null until CropView has reported at least one box through onCropResult.
    if (mCropInfo == null) {
      ToastUtil.show(this, "请先移动裁剪框角落，进行裁剪");
      return;
    }
    if (videoWidth <= 0 || videoHeight <= 0) {
      ToastUtil.show(this, "视频加载中，请稍后再试");
      return;
    }
    StatAgent.onEvent(this, "save_click", "function_type", "视频尺寸剪裁");
    // Clearing the unsaved flag before the command starts keeps onExit from rolling the crop back
    // once a save is under way.
    setNeedSave(false);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
    outputPath = GlobalConfig.getEditedVideoDirectory() + formatter.format(new Date())  +  "_edited.mp4";
    // Fractions are scaled by the frame size and truncated by the casts. On a 1920x1080 frame, a
    // box spanning 0.1..0.6 across and 0.2..0.7 down gives a 960x540 crop at offset 192,216.
    String[] cmd = FFmpegUtil.resizeVideo(mVideoPath,
        (int) ((mCropInfo.rectF.right - mCropInfo.rectF.left) * videoWidth),
        (int) ((mCropInfo.rectF.bottom - mCropInfo.rectF.top) * videoHeight),
        (int) (mCropInfo.rectF.left * videoWidth), (int) (mCropInfo.rectF.top * videoHeight),outputPath);
    ffmpegHandler.executeFFmpegCmd(cmd);
  }

  @Override
  protected VideoEditPlayerInfo initPlayerInfo() {
    return mVideoEditPlayerInfo;
  }

  @Override
  protected void initView() {
    super.initView();
    setToolContentRes(R.layout.video_edit_crop_layout);
    findViewById(R.id.preview_btn).setOnClickListener(this);
    mTvPreview = findViewById(R.id.tv_preview);
    mVideoEditPlayer.setClick2Start(true);
    FontUtil.setCustomFont(mTvPreview);
  }


  @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
  public void onPreviewSaveEvent(VideoEditPreviewSaveEvent event) {
    // Cancelling is only allowed in POSTING mode. With priority 1, this stops lower-priority
    // subscribers from also handling the preview's save request.
    EventBus.getDefault().cancelEventDelivery(event);
    onClickSave();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.preview_btn) {
        // Clears the crop-page flag before the preview opens. onPause also clears it, and onStart
        // sets it again on return.
        RecorderVideoPlayer.mInCropPage = false;
      VideoEditPreviewActivity.setPreviewPlayerInfo(mVideoEditPlayer.getPlayerInfo());
      VideoEditPreviewActivity.startActivity(this, mVideoPath, true, VideoEditPreviewActivity.TYPE_VIDEO_EDIT_CROP,-1,true);

    }
  }

  @Override
  protected void onClickBack() {
    super.onClickBack();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the shared helper state, so the next editing page starts without this page's info.
    VideoEditPlayerInfoHelper.destroy();
  }

  @Override
  protected void onExit() {
    // mNeedSave is still true only when a box was moved and no save has started. In that case the
    // starting rect replaces the edited one, both in the shared info and in the player's static
    // copy.
    if (mNeedSave) {
      if (null != mCropInfo) {
        mCropInfo.rectF = new RectF(mOringinalCropInfo.rectF);
        RecorderVideoPlayer.mCropRectF = new RectF(mCropInfo.rectF);
        VideoEditPlayerInfoHelper.update(mVideoEditPlayerInfo);
      }
    }
    super.onExit();
  }

  @Override
  protected void onStart() {
    RecorderVideoPlayer.mInCropPage = true;
    super.onStart();
  }

  @Override
  protected void onPause() {
    RecorderVideoPlayer.mInCropPage = false;
    super.onPause();
  }

  @Override
  public void onCropResult(float leftTopX, float leftTopY, float leftBottomX, float leftBottomY,
      float rightTopX, float rightTopY, float rightBottomX, float rightBottomY) {

    // Creates CropInfo on first use and then reuses the same object inside mVideoEditPlayerInfo.
    // Because it is shared, onExit and the helper update see the latest box.
    if (mVideoEditPlayerInfo != null && mVideoEditPlayerInfo.mCropInfo == null) {
      mVideoEditPlayerInfo.mCropInfo = new VideoEditPlayerInfo.CropInfo();
    }
    if (mVideoEditPlayerInfo != null) {
      mCropInfo = mVideoEditPlayerInfo.mCropInfo;
    }
    mCropInfo.rectF = new RectF();
    mCropInfo.rectF.left = rightTopX;
    mCropInfo.rectF.right = rightBottomX;
    mCropInfo.rectF.top = rightTopY;
    mCropInfo.rectF.bottom = leftTopY;

    // The player gets its own RectF copy, so later changes to mCropInfo.rectF do not alter it
    // behind its back.
    RecorderVideoPlayer.mCropRectF = new RectF(mCropInfo.rectF);
    // Marks the edit as unsaved, so onExit knows to restore the starting crop.
    if (!mNeedSave) {
      mNeedSave = true;
    }
  }

  @Override
  public void onBegin() {
    // The cancel button is hidden, so a running FFmpeg command cannot be stopped from the saving
    // screen; playback is paused while it runs.
    mSavingAnimView.hideCancelBtn();
    mIsSaving = true;
    showToolBarBtn(false);
    showVideoSavingAnim();
    mVideoEditPlayer.pausePlay();
  }

  @Override
  public void onProgress(int totalTimeMills, long currentTimeMills) {
    // Passes FFmpeg's total and current times straight to the saving animation to set its
    // progress.
    mSavingAnimView.setProgressSmooth(totalTimeMills, currentTimeMills);
  }

  @Override
  public void onComplete() {
    // Resets the player's static crop to the full frame. Success is reported only after the media
    // scan calls back with the scanned path.
    RecorderVideoPlayer.mCropRectF = new RectF(0, 0, 1, 1);
    FolderHelper.broadcastVideoFile(ComponentContext.getContext(), new File(outputPath),  null, new FolderHelper.OnScanCompletedListener() {
                   @Override
                   public void onScanCompleted(String path, Uri uri, int scanedCount) {
                     onSaveSuccess(path, VideoEditSuccessActivity.BackTarget.BACK_TO_CROP);
                   }
                 });
  }

  @Override
  public void onContinue() {
  }

  @Override
  public void onError(String message) {
    // Any FFmpeg failure shows a retry toast and closes the page rather than letting the user save
    // again here.
    ToastUtil.show(this, "裁剪视频出现错误，请重试");
    finish();
  }

  @Override
  protected int getTitleName() {
    return R.string.video_edit_tool_crop;
  }

  @Override
  protected void onPlayerProgressChanged(SeekBar seekBar, int progress) {
  }

  @Override
  protected int getTvSaveName() {
    return R.string.confirm;
  }

}
