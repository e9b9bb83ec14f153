/*
 * Screen for rotating a video in 90-degree steps on top of the shared player-based edit screen.
 * Its player starts from the trim, middle-removal and rotation settings of the shared edit state.
 * The user can rotate or open a preview. On save, the new rotation is merged into a fresh copy of
 * the shared state and written back, the speed settings are reloaded, and the save returns to the
 * edit screen. A preview-save event is caught here so that saving from the preview takes the same
 * path.
 */
package com.sylelin.xvideo.video.rotate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.VideoEditPreviewSaveEvent;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.video.VideoEditPreviewActivity;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.video.VideoEditWithPlayerActivity;
import com.sylelin.xvideo.video.speed.SpeedConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//编辑窗口
public class RotateVideoActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    /**
     * Opens this screen with the video path under the "extra_video_path" key.
     */
    public static void start(Context activity, String videoPath) {
        Intent intent = new Intent(activity, RotateVideoActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected VideoEditPlayerInfo initPlayerInfo() {
        // Starts from an empty info and copies in only trim and middle-removal that hold info,
        // plus any rotation. Music, subtitles, speed, crop and background are left out of this
        // player.
        VideoEditPlayerInfo newPlayInfo = new VideoEditPlayerInfo();
        VideoEditPlayerInfo oldPlayerInfo = VideoEditPlayerInfoHelper.cloneInstance();
        if (oldPlayerInfo.mTrimInfo != null && oldPlayerInfo.mTrimInfo.hasInfo()) {
            newPlayInfo.mTrimInfo = oldPlayerInfo.mTrimInfo;
        }
        if (oldPlayerInfo.mRemoveMidInfo != null && oldPlayerInfo.mRemoveMidInfo.hasInfo()) {
            newPlayInfo.mRemoveMidInfo = oldPlayerInfo.mRemoveMidInfo;
        }
        // Rotation is copied without a hasInfo check, so an earlier rotation carries over.
        if (oldPlayerInfo.mRotationInfo != null) {
            newPlayInfo.mRotationInfo = oldPlayerInfo.mRotationInfo;
        }
        return newPlayInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //一开始就可保存
        mTvSave.setAlpha(1f);
        mTvSave.setEnabled(true);
        mTvSave.setClickable(true);
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(VideoEditPreviewSaveEvent event) {
        // Priority 1 on the posting thread lets this subscriber run before lower-priority ones.
        // Cancelling stops the event from reaching them, so only this screen's save runs.
        EventBus.getDefault().cancelEventDelivery(event);
        onClickSave();
    }

    @Override
    protected void onClickSave() {
        // Without rotation info in the player, save does nothing.
        VideoEditPlayerInfo.RotationInfo rotationInfo = mVideoEditPlayer.getPlayerInfo().mRotationInfo;
        if (rotationInfo != null) {
            // Works on a clone of the shared state and changes only its rotation, then writes the
            // whole clone back so the other edits are kept.
            VideoEditPlayerInfo oldPlayerInfo = VideoEditPlayerInfoHelper.cloneInstance();
            if (oldPlayerInfo.mRotationInfo == null) {
                oldPlayerInfo.mRotationInfo = new VideoEditPlayerInfo.RotationInfo();
            }
            oldPlayerInfo.mRotationInfo.update(rotationInfo);
            VideoEditPlayerInfoHelper.update(oldPlayerInfo);

            // mRotationInfo is non-null at this point, so this branch runs on every save. The
            // speed config is cleared and then refilled from the saved speed info, if there is
            // any.
            if (oldPlayerInfo.mTrimInfo != null || oldPlayerInfo.mRemoveMidInfo != null
                    || oldPlayerInfo.mMusicInfo != null || oldPlayerInfo.mSubTitleInfo != null
                    || oldPlayerInfo.mRotationInfo != null || oldPlayerInfo.mSpeedInfo != null
                    || oldPlayerInfo.mCropInfo != null || oldPlayerInfo.mBgInfo != null) {
                SpeedConfig.getInstance().clear();
                if (oldPlayerInfo.mSpeedInfo != null) {
                    SpeedConfig.getInstance().setDatas(oldPlayerInfo.mSpeedInfo.mSpeedBeans);
                }
            }
            doSave(VideoEditSuccessActivity.BackTarget.BACK_TO_VIDEO_EDIT);
        }
    }

    @Override
    protected boolean shouldShowInAppId() {
        return mNeedToSaveHere;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolContentRes(R.layout.video_edit_rotate_video_layout);
        findViewById(R.id.rotate_btn).setOnClickListener(this);
        findViewById(R.id.preview_btn).setOnClickListener(this);
        FontUtil.setCustomFont((TextView) findViewById(R.id.tv_preview),
                (TextView) findViewById(R.id.tv_rotate));
        mVideoEditPlayer.setClick2Start(true);
    }

    /**
     * Counts quarter turns made on this screen, from 0 to 3. It ignores any rotation carried over.
     */
    private int i = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotate_btn:
                mVideoEditPlayer.rotate90();
                // Four presses take i through 1, 2, 3 and back to 0, so a full turn sets mNeedSave
                // back to false.
                i = (i + 1) % 4;
                mNeedSave = i != 0;
                break;

            case R.id.preview_btn:
                // The preview reads the player info from a static setter, so the setter must be
                // called before the preview starts.
                VideoEditPreviewActivity.setPreviewPlayerInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.startActivity(this, mVideoPath, true, VideoEditPreviewActivity.TYPE_VIDEO_EDIT_ROTATE, -1, true);
                break;
        }
    }

    @Override
    protected void onClickBack() {
        // Only delegates to the base class.
        super.onClickBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getTitleName() {
        // Title and save-button labels shown by the base screen.
        return R.string.common_rotate;
    }

    @Override
    protected int getTvSaveName() {
        return R.string.confirm;
    }
}
