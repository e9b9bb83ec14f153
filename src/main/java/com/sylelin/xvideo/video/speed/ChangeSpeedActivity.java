/*
 * Lets the user mark time segments of a video, each with its own playback speed, on a snippet seek
 * bar that spans the editable timeline. Each segment is a SpeedBean (id, start, end, speed) in the
 * working VideoEditPlayerInfo, and it matches a snippet on the bar with the same id. Moving the
 * bar seeks the player, and player progress moves the bar back. Adding or editing a segment opens
 * ChangeSpeedEditDialog with neighbour limits, and its result comes back as a SpeedEditedEvent
 * that creates or updates the bean and the snippet. Saving pushes the working info through
 * VideoEditPlayerInfoHelper.update and then doSave.
 */
package com.sylelin.xvideo.video.speed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.SpeedBean;
import com.sylelin.xvideo.bean.SpeedEditedEvent;
import com.sylelin.xvideo.bean.VideoEditPreviewSaveEvent;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.utils.VideoUtils;
import com.sylelin.xvideo.video.SnippetSeekBarHelperForSpeed;
import com.sylelin.xvideo.video.VideoEditPreviewActivity;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.video.VideoEditWithPlayerActivity;
import com.sylelin.xvideo.widget.SnippetSeekBarContainerForSpeed;
import com.sylelin.xvideo.widget.SnippetSeekBarForSpeed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the working player info, the snippet bar and the player in step; every bean lookup matches
 * the centred snippet's id against mSpeedInfo.mSpeedBeans.
 */
public class ChangeSpeedActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    private TextView mTvProgressLeft;
    private TextView mTvProgressRight;
    private View mCurrentSpeedLayout;
    private TextView mTvCurrentSpeed;
    private ImageView mTvLeftBtn;
    private TextView mTvPreview;
    private TextView mTvChangeSpeed;
    private View mBtnChangeSpeed;
    private SnippetSeekBarContainerForSpeed mSnippetSeekBarContainer;
    private TextView mTvSnippetTiem;

    private VideoEditPlayerInfo mVideoEditPlayerInfo;

    private SnippetSeekBarHelperForSpeed mSnippetSeekBarHelper;

    /**
     * Length in ms of the editable timeline: the trimmed length, the full length minus the removed
     * middle, or the full length; it is the default right limit for segments.
     */
    private long mDuration;

    /**
     * Last centre value reported by the snippet bar; a new segment starts here.
     */
    private long mProgressNow;

    /**
     * Source offset of the trim start or the removed-middle start; stays 0 when neither edit
     * exists.
     */
    private long mStartTime;

    private long mEndTime;
    /**
     * Set only in the removed-middle case, where mEndTime then holds the end of the removed part.
     */
    private boolean mNeedEndTime;
    /**
     * Bean under the bar's centre after a handle is released, or null when none matches.
     */
    private SpeedBean mCurrentSpeedBean;
    /**
     * Last player progress in ms, used to re-seek the bar after a segment is edited.
     */
    private int mCurrentProgress;
    private int mVideoDuration;
    /**
     * Bean whose dialog was opened in edit mode; onSpeedEdited finds it by reference, not by id.
     */
    private SpeedBean mEditingSpeedBean;

    /**
     * needSaveHere decides whether this screen runs the final save and shows the in-app option
     * itself.
     */
    public static void start(Context context, final String videoPath,boolean needSaveHere) {
        final Intent intent = new Intent(context, ChangeSpeedActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("extra_need_to_save_here", needSaveHere);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleName() {
        return R.string.video_edit_tool_speed;
    }

    @Override
    protected int getTvSaveName() {
        return R.string.confirm;
    }

    @Override
    protected void initIntent() {
        super.initIntent();
        mVideoDuration = VideoUtils.getDuration(mVideoPath);
        mVideoEditPlayerInfo=VideoEditPlayerInfoHelper.cloneInstance();
        VideoEditPlayerInfo videoEditPlayerInfoTemp=VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
        if(videoEditPlayerInfoTemp!=null){
            VideoEditPlayerInfo.TrimInfo trimInfo=videoEditPlayerInfoTemp.mTrimInfo;
            VideoEditPlayerInfo.RemoveMidInfo removeMidInfo=videoEditPlayerInfoTemp.mRemoveMidInfo;
            if(trimInfo!=null){
                mVideoDuration= (int) (trimInfo.endTime- trimInfo.startTime);
            }else if(removeMidInfo!=null){
                mVideoDuration= (int) (mVideoDuration-(removeMidInfo.endTime-removeMidInfo.startTime));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowAdSuccess = false;
        mIsSaving = false;
        initData();
    }

    private void initData() {
        // With no saved segments there is nothing to restore, so the bar starts empty.
        if (mVideoEditPlayerInfo == null || mVideoEditPlayerInfo.mSpeedInfo == null || mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans == null || mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans.size() == 0) {
            return;
        }
        List<SpeedBean> speedBeans = mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans;
        // Snippets are re-added with the beans' own ids, so later id lookups still find their
        // beans.
        for (SpeedBean speedBean : speedBeans) {
            mSnippetSeekBarContainer.addSnippet(speedBean.getId(),speedBean.getStartTime(), speedBean.getEndTime());
        }
        // Only when the first saved bean starts at 0 ms is its speed shown straight away.
        if (speedBeans.get(0).getStartTime() == 0) {
            updateSpeedInfo(speedBeans.get(0));
        }

    }

    @Override
    protected boolean shouldShowInAppId() {
        return mNeedToSaveHere;
    }

    @Override
    protected void onClickSave() {
        VideoEditPlayerInfoHelper.update(mVideoEditPlayerInfo);
        if (mNeedToSaveHere) {
            doSave(VideoEditSuccessActivity.BackTarget.BACK_TO_SPEED);
        } else {
            VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
            // If any edit is present, SpeedConfig is cleared and refilled with the speed beans;
            // doSave runs in both branches.
            if (videoEditPlayerInfo.mTrimInfo != null || videoEditPlayerInfo.mRemoveMidInfo != null || videoEditPlayerInfo.mMusicInfo != null
                    || videoEditPlayerInfo.mSubTitleInfo != null || videoEditPlayerInfo.mRotationInfo != null || videoEditPlayerInfo.mSpeedInfo != null
                    || videoEditPlayerInfo.mCropInfo != null || videoEditPlayerInfo.mBgInfo != null) {
                SpeedConfig.getInstance().clear();
                if (videoEditPlayerInfo.mSpeedInfo != null) {
                    SpeedConfig.getInstance().setDatas(videoEditPlayerInfo.mSpeedInfo.mSpeedBeans);
                }
            }
            doSave(VideoEditSuccessActivity.BackTarget.BACK_TO_SPEED);
        }
    }


    @Override
    protected VideoEditPlayerInfo initPlayerInfo() {
        return mVideoEditPlayerInfo;
    }

    @Override
    protected void initView() {
        super.initView();

        setToolContentRes(R.layout.video_edit_change_speed_layout);
        mTvProgressLeft = findViewById(R.id.music_snippetbar_left_time);
        mTvProgressRight = findViewById(R.id.music_snippetbar_right_time);
        mCurrentSpeedLayout = findViewById(R.id.lly_current_speed);
        mTvCurrentSpeed = findViewById(R.id.tv_current_speed);
        findViewById(R.id.img_delete_edited).setOnClickListener(this);
        findViewById(R.id.add_music_preview_btn).setOnClickListener(this);
        mBtnChangeSpeed = findViewById(R.id.add_music_btn);
        mBtnChangeSpeed.setOnClickListener(this);
        mSnippetSeekBarContainer = findViewById(R.id.snippetbar_container);

        mVideoEditPlayer.setClick2Start(true);

        initSnippetSeekBar();
        mTvLeftBtn = findViewById(R.id.add_music_left_btn);
        mTvPreview = findViewById(R.id.tv_preview);
        mTvChangeSpeed = findViewById(R.id.tv_add_music);
        mTvSnippetTiem = findViewById(R.id.music_snippetbar_time);

        FontUtil.setCustomFont(mTvPreview, mTvChangeSpeed, mTvCurrentSpeed,mTvSnippetTiem);
    }

    private void initSnippetSeekBar() {
        // Picks the timeline from the earlier edits. Example: a trim of 5000–20000 gives mDuration
        // 15000 with offset 5000; with no edits the full video length is used from 0.
        VideoEditPlayerInfo.TrimInfo trimInfo = mVideoEditPlayerInfo.mTrimInfo;
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = mVideoEditPlayerInfo.mRemoveMidInfo;
        if (trimInfo != null) {
            mDuration = trimInfo.endTime - trimInfo.startTime;
            mStartTime = trimInfo.startTime;
            mSnippetSeekBarHelper = new SnippetSeekBarHelperForSpeed(mSnippetSeekBarContainer, mVideoPath, mDuration, trimInfo.startTime);
        } else if (removeMidInfo != null) {
            mDuration = VideoUtils.getDuration(mVideoPath) - removeMidInfo.endTime + removeMidInfo.startTime;
            mStartTime = removeMidInfo.startTime;
            mEndTime = removeMidInfo.endTime;
            mNeedEndTime = true;
            mSnippetSeekBarHelper = new SnippetSeekBarHelperForSpeed(mSnippetSeekBarContainer, mVideoPath, mDuration, removeMidInfo.startTime, removeMidInfo.endTime);
        } else {
            mDuration = VideoUtils.getDuration(mVideoPath);
            mSnippetSeekBarHelper = new SnippetSeekBarHelperForSpeed(mSnippetSeekBarContainer, mVideoPath, mDuration, 0L);
        }
        // Dragging the bar's centre seeks the player to the same time in ms.
        mSnippetSeekBarContainer.setCenterValueChangeListener(new SnippetSeekBarForSpeed.OnCenterValueChangeListener() {
            @Override
            public void centerValueChangeListener(long centerValue) {
                mProgressNow = centerValue;
                mVideoEditPlayer.updateProgress((int) centerValue);
            }
        });

        // sel 1 drives the left time label and sel 2 the right one while a handle is held.
        mSnippetSeekBarContainer.setSlideListener(new SnippetSeekBarForSpeed.OnSlideListener() {
            @Override
            public void onSelSlideDown(int sel) {
                if (sel == 1) {

                    mTvProgressLeft.setVisibility(View.VISIBLE);

                } else if (sel == 2) {

                    mTvProgressRight.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSelSlideChange(int sel, long progress) {

                if (sel == 1) {
                    mTvProgressLeft.setText(VideoUtils.editVideoTimeFormat(progress));
                } else if (sel == 2) {
                    mTvProgressRight.setText(VideoUtils.editVideoTimeFormat(progress));
                }

            }

            @Override
            public void onSelSlideUp(int sel) {
                // Cleared first so a bean from an earlier drag is not reused when the centre now
                // sits on no segment.
                mCurrentSpeedBean=null;
                if(mCurrentSpeedLayout.getVisibility()==View.VISIBLE){
                    mCurrentSpeedLayout.setVisibility(View.INVISIBLE);
                }
                SnippetSeekBarForSpeed.Snippets snippets = mSnippetSeekBarContainer.getSnippetAtCenter();
                if (snippets == null) {
                    return;
                }
                // When several ids match, the last match wins.
                for (SpeedBean speedBean : mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans) {
                    if (speedBean.getId() == mSnippetSeekBarContainer.getSnippetAtCenter().id) {
                        mCurrentSpeedBean=speedBean;
                    }
                }

                if(mCurrentSpeedBean==null){
                    return;
                }

                updateSpeedInfo(mCurrentSpeedBean);
                mTvProgressLeft.setVisibility(View.GONE);
                mTvProgressRight.setVisibility(View.GONE);
                mTvProgressLeft.setText(VideoUtils.editVideoTimeFormat(0L));
                mTvProgressRight.setText(VideoUtils.editVideoTimeFormat(0L));
                // Dragged bounds are written back into the bean only when they changed, and only
                // then is the screen marked as needing a save.
                if (mCurrentSpeedBean.getStartTime() != snippets.start || mCurrentSpeedBean.getEndTime() != snippets.end) {
                    mCurrentSpeedBean.setStartTime(snippets.start);
                    mCurrentSpeedBean.setEndTime(snippets.end);
                    mNeedSave = true;
                }
                mTvProgressLeft.setVisibility(View.GONE);

            }
        });
    }


    @Override
    protected void onPlayerProgressChanged(final SeekBar seekBar, int progress) {
        mCurrentProgress = progress;
        long progressTime = progress;
        mTvSnippetTiem.setText(VideoUtils.editVideoTimeFormat(progressTime));
        if (mSnippetSeekBarContainer != null) {
            mSnippetSeekBarContainer.seekTo(progressTime);
        }
    }

    /*
            拦截预览页的保存事件，由本页执行保存
             */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(final VideoEditPreviewSaveEvent event) {
        // With priority 1 and POSTING mode this handler runs before lower-priority subscribers on
        // the posting thread, which EventBus needs for cancelEventDelivery; cancelling stops the
        // preview screen from saving as well.
        EventBus.getDefault().cancelEventDelivery(event);
        onClickSave();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_music_btn:
                // Needs at least 1000 ms left after the shown position. Example: mDuration 15000
                // and progress 14500 leave 500 ms, so only the toast is shown.
                if(mDuration-mVideoEditPlayer.getShowProgress()<1000L){
                    ToastUtils.showShort(R.string.at_least_one_second_of_video);
                    return;
                }
                long startTime;
                long leftLimit = 0;
                long rightLimit = mDuration;
                SnippetSeekBarForSpeed.Snippets snippets = mSnippetSeekBarContainer.getSnippetAtCenter();
                // Editing: rightLimit becomes the nearest start after this bean's start, and
                // leftLimit the nearest end before it. Example: with beans 0–3000, 5000–8000 and
                // 12000–14000 and mDuration 15000, editing 5000–8000 gives limits 3000 and 12000.
                if (snippets != null) {
                    for (SpeedBean speedBean : mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans) {
                        if (speedBean.getId() == mSnippetSeekBarContainer.getSnippetAtCenter().id) {
                            startTime = speedBean.getStartTime();
                            long endTime = speedBean.getEndTime();
                            rightLimit = mDuration;
                            leftLimit = 0;
                            for (SpeedBean duration : mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans) {
                                if (startTime < duration.getStartTime() && rightLimit > duration.getStartTime()) {
                                    rightLimit = duration.getStartTime();
                                } else if (startTime > duration.getEndTime() && leftLimit < duration.getEndTime()) {
                                    leftLimit = duration.getEndTime();
                                }
                            }

                            // The end is clamped so the dialog never opens past the next segment's
                            // start.
                            if (endTime > rightLimit) {
                                endTime = rightLimit;
                            }
                            mEditingSpeedBean = speedBean;
                            new ChangeSpeedEditDialog(this, true, speedBean.getSpeed(), startTime, endTime, leftLimit, rightLimit).show();
                        }
                    }
                } else {
                    // Adding: a segment starting less than 1000 ms after the position blocks the
                    // add. Example: position 4500 and a bean at 5000 leave 500 ms. A bean that
                    // covers the position changes neither limit.
                    startTime = mProgressNow;
                    rightLimit = mDuration;
                    boolean canAdd = true;
                    if (mVideoEditPlayerInfo.mSpeedInfo != null && mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans != null) {
                        for (SpeedBean speedBean : mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans) {
                            if (startTime < speedBean.getStartTime()) {
                                if(speedBean.getStartTime()-startTime<1000L){
                                    canAdd=false;
                                    continue;
                                }
                                if (rightLimit > speedBean.getStartTime()) {
                                    rightLimit = speedBean.getStartTime();
                                }
                            } else if (startTime > speedBean.getEndTime() && leftLimit < speedBean.getEndTime()) {
                                leftLimit = speedBean.getEndTime();
                            }
                        }
                    }
                    if(canAdd){
                        // A new segment opens at speed 1 and runs from the position to the right
                        // limit.
                        new ChangeSpeedEditDialog(this, false, 1f, startTime, rightLimit, leftLimit, rightLimit).show();
                    }else{
                       ToastUtils.showShort(getString(R.string.at_least_one_second_of_video));
                    }
                }
                break;
            case R.id.add_music_preview_btn:
                // Preview gets the player's current info, so segments not yet saved are shown.
                VideoEditPreviewActivity.setPreviewPlayerInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.startActivity(this, mVideoPath, true, 4, -1, true);
                break;
            case R.id.img_delete_edited:
                // Bean and snippet are removed together by the same id; once the list is empty,
                // mNeedSave is reset.
                if (mSnippetSeekBarContainer.getSnippetAtCenter() != null) {
                    VideoEditPlayerInfo.SpeedInfo speedInfo = mVideoEditPlayerInfo.mSpeedInfo;
                    SpeedBean currentSpeedBean = null;
                    for (SpeedBean speedBean : mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans) {
                        if (speedBean.getId() == mSnippetSeekBarContainer.getSnippetAtCenter().id) {
                            currentSpeedBean = speedBean;
                        }
                    }
                    if (currentSpeedBean != null) {
                        speedInfo.mSpeedBeans.remove(currentSpeedBean);
                        mSnippetSeekBarContainer.removeSnippets(mSnippetSeekBarContainer.getSnippetAtCenter().id);
                        if(speedInfo.mSpeedBeans.size()==0){
                            mNeedSave=false;
                        }
                    }
                }
                // Label reset and pause happen even when no segment sat under the centre.
                mTvCurrentSpeed.setText("");
                mCurrentSpeedLayout.setVisibility(View.INVISIBLE);
                mVideoEditPlayer.pausePlay();
                checkIsChange();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onClickBack() {
        super.onClickBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNeedToSaveHere) {
            VideoEditPlayerInfoHelper.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedEdited(SpeedEditedEvent event) {
        if (event.isEditedBefore()) {

            for (SpeedBean speedBean : mVideoEditPlayerInfo.mSpeedInfo.mSpeedBeans) {
                // The edited segment is the one whose dialog was opened. The snippet bounds and
                // the bean are updated together so they stay equal.
                if (speedBean == mEditingSpeedBean) {
                    mSnippetSeekBarContainer.removeSnippets(speedBean.getId());
                    mSnippetSeekBarContainer.addSnippet(speedBean.getId(), event.getStartTime(), event.getEndTime());
                    speedBean.setSpeed(event.getSpeed());
                    speedBean.setStartTime(event.getStartTime());
                    speedBean.setEndTime(event.getEndTime());
                    updateSpeedInfo(speedBean);
                    if (mSnippetSeekBarContainer != null) {
                        mSnippetSeekBarContainer.seekTo(mCurrentProgress);
                    }
                    if (mCurrentProgress < speedBean.getStartTime()) {
                        try {
                            getVideoEditPlayer().updateProgress((int) speedBean.getStartTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mCurrentProgress > speedBean.getEndTime()) {
                        try {
                            getVideoEditPlayer().updateProgress((int) speedBean.getEndTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        } else {
            // New branch: the container issues the id and the bean is built with it, so id lookups
            // match. SpeedInfo and its list are created on first use, and the player jumps to the
            // new start.
            long uid = mSnippetSeekBarContainer.addSnippet(event.getStartTime(), event.getEndTime());
            SpeedBean speedBean = new SpeedBean(uid, event.getStartTime(), event.getEndTime(), event.getSpeed());
            if (mVideoEditPlayerInfo.mSpeedInfo == null) {
                mVideoEditPlayerInfo.mSpeedInfo = new VideoEditPlayerInfo.SpeedInfo();
            }
            VideoEditPlayerInfo.SpeedInfo speedInfo = mVideoEditPlayerInfo.mSpeedInfo;
            if (speedInfo.mSpeedBeans == null) {
                speedInfo.mSpeedBeans = new ArrayList<>();
            }
            speedInfo.mSpeedBeans.add(speedBean);
            mVideoEditPlayerInfo.mSpeedInfo.update(speedInfo);
            updateSpeedInfo(speedBean);
            try {
                getVideoEditPlayer().updateProgress((int) speedBean.getStartTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Either branch leaves the screen marked as needing a save.
        if (!mNeedSave) {
            mNeedSave = true;
        }

    }

    /**
     * Shows the speed with two decimals and an x, for example 1.5f as "1.50x". The float is
     * widened to its exact binary value before HALF_UP rounding, so a value stored just under a
     * half step rounds down.
     */
    private void updateSpeedInfo(SpeedBean speedBean) {
        mCurrentSpeedLayout.setVisibility(View.VISIBLE);
        BigDecimal bigDecimal = new BigDecimal(speedBean.getSpeed());
        double roundDouble = bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        String drawDoubleString = decimalFormat.format(roundDouble);
        mTvCurrentSpeed.setText(drawDoubleString + "x");
    }

    private void checkIsChange() {
    }
}
