/*
 * Runs the screen where the user picks a time range on a video, either keeping only that range or
 * cutting it out. The initial range comes from a cloned VideoEditPlayerInfo from
 * VideoEditPlayerInfoHelper. TrimRangeSeekBar reports drags, which seek the player and mark
 * whether the range changed from that starting range. On save, the chosen range is written into
 * the clone, music and subtitle times are moved to fit, and the clone goes back to the helper. The
 * screen then either saves on the spot or posts a refresh event and closes. Preview opens a
 * separate player that gets only rotation and the range.
 */
package com.sylelin.xvideo.video.trim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelin.net.preference.SPDataManager;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.bean.VideoEditPreviewSaveEvent;
import com.sylelin.xvideo.bean.VideoEditRefreshEvent;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.utils.StatAgent;
import com.sylelin.xvideo.utils.VideoUtils;
import com.sylelin.xvideo.video.VideoEditPreviewActivity;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.video.VideoEditWithPlayerActivity;
import com.zentetec.common.log.DLog;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName TrimVideoActivity
 * @Description 视频编辑
 */

public class TrimVideoActivity extends VideoEditWithPlayerActivity implements View.OnClickListener{
    /**
     * Slider whose handles hold the chosen start and end, which are read on preview and save.
     */
    private TrimRangeSeekBar mRangeSeekBar;
    private int mVideoDuration;
    /**
     * Range loaded in initIntent. onActionUp compares against it to decide whether a save is
     * needed, and onEditPlayerReady seeks to its start.
     */
    private long mStartTime;
    private long mEndTime;
    private RangeSeekBarContainer mRangeSeekBarContainer;

    private static final String EXTRA_TYPE = "key_type";

    /**
     * Extras are read back in initIntent; the path and save-here flags are read under their
     * literal keys by the base activity's initIntent.
     */
    public static void start(Context context, String videoPath,int type,boolean needToSaveHere) {
        Intent intent = new Intent(context, TrimVideoActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra("extra_need_to_save_here", needToSaveHere);
        context.startActivity(intent);
    }
    private int mType;//1:视频时间剪裁  2：去除中间
    private View mBtnPrivice;//预览按钮
    private TextView mBtnRetainMiddle,mBtnRemoveMiddle;//保留中间  去除中间
    private RelativeLayout mRvRetainMiddle,mRvRemoveMiddle;//保留中间  去除中间

    /**
     * Working copy taken from VideoEditPlayerInfoHelper.cloneInstance(); edits go here and are
     * handed back via VideoEditPlayerInfoHelper.update on save.
     */
    private VideoEditPlayerInfo mVideoEditPlayerInfo;
    private VideoEditPlayerInfo.TrimInfo mTrimInfo;
    private VideoEditPlayerInfo.RemoveMidInfo mRemoveMidInfo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowAdSuccess = false;
        mIsSaving = false;
    }

    @Override
    protected void initIntent() {
        super.initIntent();
        // With no type extra, the mode defaults to keeping the middle.
        mType = mIntent.getIntExtra(EXTRA_TYPE, TrimType.RETAIN_CENTER);
        mVideoDuration = VideoUtils.getDuration(mVideoPath);
        if (mVideoDuration == 0){
            Toast.makeText(this,R.string.failed_to_edit_video,Toast.LENGTH_SHORT).show();
            finish();
        }
        mVideoEditPlayerInfo = VideoEditPlayerInfoHelper.cloneInstance();
        // Only the stored info of the current mode seeds the range, so switching modes later keeps
        // these values on the slider.
        if (mType == TrimType.RETAIN_CENTER){
            mTrimInfo = mVideoEditPlayerInfo.mTrimInfo;
            if (mTrimInfo != null){
                mStartTime = mTrimInfo.startTime;
                mEndTime = mTrimInfo.endTime;
            }
        }else {
            mRemoveMidInfo = mVideoEditPlayerInfo.mRemoveMidInfo;
            if (mRemoveMidInfo != null){
                mStartTime = mRemoveMidInfo.startTime;
                mEndTime = mRemoveMidInfo.endTime;
            }
        }

        // An end of 0 means no end was stored, so the range covers the whole video, e.g. duration
        // 12000 gives 0..12000.
        if (mEndTime == 0){
            mEndTime = mVideoDuration;
        }
    }

    /**
     * Depends on initIntent having already set mVideoEditPlayerInfo, so the live player shows the
     * same rotation as the edit being made.
     */
    @Override
    protected VideoEditPlayerInfo initPlayerInfo() {
        VideoEditPlayerInfo mInfo = super.initPlayerInfo();
        mInfo.mRotationInfo = mVideoEditPlayerInfo.mRotationInfo;
        return mInfo;
    }

    @Override
    protected int getTitleName() {
        return mType == TrimType.RETAIN_CENTER ? R.string.common_trim : R.string.remove_middle;
    }
    /**
     * Priority 1 makes this run before default-priority subscribers. Cancelling the event, which
     * EventBus allows only in POSTING mode, keeps them from also receiving this preview save.
     */
    @Subscribe(priority = 1,threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(VideoEditPreviewSaveEvent saveEvent){
        EventBus.getDefault().cancelEventDelivery(saveEvent);
        onClickSave();
    }
    @Override
    protected void onClickSave() {
        // Rejects the save when the result would be shorter than one second.
        if (!checkTrimVideoHaveOneSeacond()){
            return;
        }
        StatAgent.onEvent(TrimVideoActivity.this, "save_click", "function_type", "\u89c6\u9891\u65f6\u95f4\u526a\u88c1");
        SPDataManager.setAdOneTimeVip(false);
        SPDataManager.setIsUseFunction(true);

        // Nothing was moved and no range was stored before, so there is nothing to write.
        if (!mNeedSave && (mTrimInfo == null && mRemoveMidInfo == null)) {
            //不需要剪切 直接关闭
            finish();
            return;
        }
        if (mType == TrimType.RETAIN_CENTER){
            if (mTrimInfo == null){
                mTrimInfo = new VideoEditPlayerInfo.TrimInfo();
            }
            mTrimInfo.startTime = mRangeSeekBar.getStartTime();
            mTrimInfo.endTime = mRangeSeekBar.getEndTime();
            // A range that starts at 0 and ends within 100 of the duration counts as the whole
            // video, e.g. duration 10000, end 9950 leaves 50 ≤ 100, so no trim is stored.
            if (mTrimInfo.startTime == 0 && mVideoDuration - mTrimInfo.endTime <= 100){
                mVideoEditPlayerInfo.mTrimInfo = null;
            }else {
                mVideoEditPlayerInfo.mTrimInfo = mTrimInfo;
            }
        }else {
            if (mRemoveMidInfo == null){
                mRemoveMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
            }
            mRemoveMidInfo.startTime = mRangeSeekBar.getStartTime();
            mRemoveMidInfo.endTime = mRangeSeekBar.getEndTime();
            mVideoEditPlayerInfo.mRemoveMidInfo = mRemoveMidInfo;
            // Cutting the middle clears any trim, so the result is not computed from both.
            mVideoEditPlayerInfo.mTrimInfo = null;
        }
        // Must run before update below: it reads the helper's stored info to map times back to the
        // source, while mVideoEditPlayerInfo already holds the new range.
        updateMusicAdnSubtitleInfo();
        VideoEditPlayerInfoHelper.update(mVideoEditPlayerInfo);
        // When saving here, the edit is exported directly. Otherwise the caller is told which mode
        // changed and rebuilds from the updated helper info.
        if (mNeedToSaveHere){
            doSave(VideoEditSuccessActivity.BackTarget.BACK_TO_TRIM);
        }else {
            if (mType == TrimType.RETAIN_CENTER){
                EventBus.getDefault().post(VideoEditRefreshEvent.getRefreshTrimEvent());
            }else {
                EventBus.getDefault().post(VideoEditRefreshEvent.getRefreshRemoveMidEvent());
            }
            finish();
        }
    }

    /** 修改音乐和字幕 */
    public void updateMusicAdnSubtitleInfo(){
        if (mVideoEditPlayerInfo.mMusicInfo != null && mVideoEditPlayerInfo.mMusicInfo.musicInfoBeanList != null && !mVideoEditPlayerInfo.mMusicInfo.musicInfoBeanList.isEmpty()){
            VideoEditPlayerInfo.MusicInfoBean musicInfoBean = mVideoEditPlayerInfo.mMusicInfo.musicInfoBeanList.get(0);
            if (musicInfoBean != null){
                // Length of the result: keep 2000..8000 gives 6000; cutting 3000..5000 from 10000
                // gives 8000. The music's positionLeft is clamped to it.
                long newDuration = mType == TrimType.RETAIN_CENTER ? (mTrimInfo.endTime - mTrimInfo.startTime) : (mVideoDuration - mRemoveMidInfo.endTime + mRemoveMidInfo.startTime) ;
                musicInfoBean.positionLeft = Math.min(musicInfoBean.positionLeft,newDuration);
            }
        }
        if (mVideoEditPlayerInfo.mSubTitleInfo != null && mVideoEditPlayerInfo.mSubTitleInfo.mSubtitleBeans != null &&  !mVideoEditPlayerInfo.mSubTitleInfo.mSubtitleBeans.isEmpty()){
            Iterator<SubtitleBean> iterator = mVideoEditPlayerInfo.mSubTitleInfo.mSubtitleBeans.iterator();
            while (iterator.hasNext()){
                SubtitleBean subtitleBean = iterator.next();
                // Subtitle times are in the previous result's timeline. They are first turned into
                // source times through the edit that is still stored in the helper.
                long sourceVideoStartTime = getTimeInSource(VideoEditPlayerInfoHelper.getVideoEditPlayerInfo(),subtitleBean.getStartTime());
                long sourceVideoEndTime = getTimeInSource(VideoEditPlayerInfoHelper.getVideoEditPlayerInfo(),subtitleBean.getEndTime());
                //要看字幕是在时间段内还是之外
                if (mType == TrimType.RETAIN_CENTER){
                    // Keeping the middle drops subtitles wholly outside the range and clips the
                    // rest to it. For example, a subtitle at 1000..3000 with range 2000..8000
                    // becomes 2000..3000 in the source, which is 0..1000 in the result.
                    if (sourceVideoStartTime > mTrimInfo.endTime || sourceVideoEndTime < mTrimInfo.startTime){
                        iterator.remove();//删除该条字幕
                    }else {
                        long newSourceStartTime = Math.max(sourceVideoStartTime,mTrimInfo.startTime);
                        long newSourceEndTime = Math.min(sourceVideoEndTime,mTrimInfo.endTime);
                        long newStartTime = getTimeInResult(mVideoEditPlayerInfo,(int)newSourceStartTime);
                        long newEndTime = getTimeInResult(mVideoEditPlayerInfo,(int)newSourceEndTime);
                        subtitleBean.setStartTime(newStartTime);
                        subtitleBean.setEndTime(newEndTime);
                    }
                }else {
                    // Cutting the middle drops only subtitles lying entirely inside the removed
                    // part. Others keep both ends, each mapped by getTimeInResult.
                    if (sourceVideoStartTime >= mRemoveMidInfo.startTime && sourceVideoEndTime <= mRemoveMidInfo.endTime){
                        iterator.remove();//删除该条字幕
                    }else {
                        long newStartTime = getTimeInResult(mVideoEditPlayerInfo,(int)sourceVideoStartTime);
                        long newEndTime = getTimeInResult(mVideoEditPlayerInfo,(int)sourceVideoEndTime);
                        subtitleBean.setStartTime(newStartTime);
                        subtitleBean.setEndTime(newEndTime);
                    }
                }
            }
        }
    }

    /**
     * Maps a time in the edited result back to the source video. With trim starting at 2000, 500
     * becomes 2500. With the middle 3000..5000 removed, 4000 becomes 6000, while 2000 stays 2000
     * because it lies before the cut. Trim is checked first, so when both are present only the
     * trim is applied.
     */
    public static long getTimeInSource(VideoEditPlayerInfo mPlayerInfo,long mVideoPlayerTime){
        long realTime = mVideoPlayerTime;
        if (mPlayerInfo != null && mPlayerInfo.mTrimInfo != null && mPlayerInfo.mTrimInfo.hasInfo()){
            realTime = mVideoPlayerTime + mPlayerInfo.mTrimInfo.startTime;
        }else if (mPlayerInfo != null && mPlayerInfo.mRemoveMidInfo != null && mPlayerInfo.mRemoveMidInfo.hasInfo()){
            if (realTime > mPlayerInfo.mRemoveMidInfo.startTime){
                realTime = mVideoPlayerTime +mPlayerInfo.mRemoveMidInfo.endTime - mPlayerInfo.mRemoveMidInfo.startTime;
            }
        }

        return realTime;
    }

    //根据源视频的时间 换算成该源视频到当前编辑之后的时间
    private long getTimeInResult(VideoEditPlayerInfo mVideoPlayerInfo,int position){
        long realTime = position;
        if (mVideoPlayerInfo != null && mVideoPlayerInfo.mTrimInfo != null && mVideoPlayerInfo.mTrimInfo.hasInfo()){
            int headTime = (int) mVideoPlayerInfo.mTrimInfo.startTime;
            int tailTime = (int) mVideoPlayerInfo.mTrimInfo.endTime;
            if (position < headTime) {
                realTime = 0;
            } else if (position <= tailTime) {
                realTime = position - headTime;
            } else {
                realTime = tailTime;
            }
        }else if (mVideoPlayerInfo != null && mVideoPlayerInfo.mRemoveMidInfo!= null && mVideoPlayerInfo.mRemoveMidInfo.hasInfo()){
            int headTime = (int) mVideoPlayerInfo.mRemoveMidInfo.startTime;
            int tailTime = (int) mVideoPlayerInfo.mRemoveMidInfo.endTime;
            if (position > headTime && position < tailTime) {
                realTime = headTime;
            } else if (position >= tailTime) {
                realTime = position - tailTime + headTime;
            }
        }

        return realTime;
    }

    @Override
    protected boolean shouldShowInAppId() {
        //在此页面切需要保存在此页面
        return mNeedToSaveHere;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolContentRes(R.layout.video_edit_trim_layout);
        mRangeSeekBar = findViewById(R.id.trim_range_seek_bar);
        // The slider is given the starting range and the callback before the mode is set.
        mRangeSeekBar.setVideoInfo(mVideoPath, mVideoDuration, mStartTime, mEndTime);
        mRangeSeekBar.setOnRangeChangeCallBack(mOnRangeChangeCallBack);
        mRangeSeekBar.setType(mType);
        mRangeSeekBarContainer = findViewById(R.id.trim_range_seek_bar_container);
        mRangeSeekBarContainer.setTime(mStartTime,mEndTime);
        mBtnPrivice = findViewById(R.id.tv_trim_preview);
        mBtnRetainMiddle = findViewById(R.id.tv_retain_center);
        mBtnRemoveMiddle = findViewById(R.id.tv_cut_center);
        mRvRetainMiddle = findViewById(R.id.rv_retain_center);
        mRvRemoveMiddle = findViewById(R.id.rv_cut_center);
        mBtnPrivice.setOnClickListener(this);
        mRvRetainMiddle.setOnClickListener(this);
        mRvRemoveMiddle.setOnClickListener(this);
        // Presumably lets a tap on the player start playback.
        mVideoEditPlayer.setClick2Start(true);

        FontUtil.setCustomFont((TextView) findViewById(R.id.tv_trim_preview));
    }

    @Override
    protected void onEditPlayerReady() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // 视频切割的视频需要seek 到刚进来的位置
                if (!isDestroyed()) {
                    mVideoEditPlayer.updateProgress((int) mStartTime);
                }
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_trim_preview:
                //预览
                reviewClick();

                break;

            case R.id.rv_retain_center:
                //保留中间
                if (mType != TrimType.RETAIN_CENTER){
                    mType = TrimType.RETAIN_CENTER;
                    mRangeSeekBar.setType(mType);
                    mRangeSeekBar.invalidate();
                    mBtnRetainMiddle.setTextColor(Color.parseColor("#FFE700"));
                    mBtnRemoveMiddle.setTextColor(Color.parseColor("#d9ffffff"));
                }
                break;
            case R.id.rv_cut_center:
                //去除中间
                if (mType != TrimType.CUT_CENTER){
                    mType = TrimType.CUT_CENTER;
                    mRangeSeekBar.setType(mType);
                    mRangeSeekBar.invalidate();
                    mBtnRetainMiddle.setTextColor(Color.parseColor("#d9ffffff"));
                    mBtnRemoveMiddle.setTextColor(Color.parseColor("#FFE700"));
                }
                break;
        }

    }

    //跳转到预览界面
    private void reviewClick(){
        if (!checkTrimVideoHaveOneSeacond()){
            return;
        }
        VideoEditPlayerInfo mVideoinfo = new VideoEditPlayerInfo();
        // Rotation is copied only when the new info already has a rotation object to update.
        if (mVideoinfo.mRotationInfo != null) {
            mVideoinfo.mRotationInfo.update(mVideoEditPlayerInfo.mRotationInfo);
        }
        //预览界面只播放视频原声就好 所以只含有裁剪信息就好，其他不用修改
        if (mType == TrimType.RETAIN_CENTER){
            VideoEditPlayerInfo.TrimInfo trimInfo = new VideoEditPlayerInfo.TrimInfo();
            trimInfo.startTime = mRangeSeekBar.getStartTime();
            trimInfo.endTime = mRangeSeekBar.getEndTime();
            mVideoinfo.mTrimInfo = trimInfo;
        }
        else {
            VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
            removeMidInfo.startTime = mRangeSeekBar.getStartTime();
            removeMidInfo.endTime = mRangeSeekBar.getEndTime();
            mVideoinfo.mRemoveMidInfo = removeMidInfo;
        }
        DLog.d("VideoEditPlayerInfo",mVideoinfo.toString());
        DLog.d("VideoEditPlayerInfo",String.valueOf(1));
        // Must be set before startActivity so the preview has the info when it starts.
        VideoEditPreviewActivity.setPreviewPlayerInfo(mVideoinfo);
        VideoEditPreviewActivity.startActivity(TrimVideoActivity.this, mVideoPath, true,mType==TrimType.RETAIN_CENTER?VideoEditPreviewActivity.TYPE_VIDEO_EDIT_TRIM:VideoEditPreviewActivity.TYPE_VIDEO_EDIT_REMOVE_MID,-1,true);
    }

    private TrimRangeSeekBar.OnRangeChangeCallBack mOnRangeChangeCallBack = new TrimRangeSeekBar.OnRangeChangeCallBack() {
        @Override
        public void onRangeChange(boolean isStart,long start, long end) {
            // Each move updates the time labels and seeks the player to the handle being dragged.
            mRangeSeekBarContainer.setTime(start, end);
            if (isStart){
                mVideoEditPlayer.updateProgress((int) start);
            }else {
                mVideoEditPlayer.updateProgress((int) end);
            }

        }

        @Override
        public void onActionUp(long start, long end) {
            // Saving is needed only when the released range differs from the one loaded at entry.
            if (start == mStartTime && end == mEndTime) {
                setNeedSave(false);
            } else {
                setNeedSave(true);
            }

        }
    };




    /**
     * 检测剪切完的时长是不是至少保证1秒
     */
    private boolean checkTrimVideoHaveOneSeacond(){
        // Length kept after the edit. Cutting 1000..9500 from 10000 keeps 1500 and passes; cutting
        // 500..9800 keeps 700 and is refused.
        long totalDurantion = mType == TrimType.RETAIN_CENTER ? mRangeSeekBar.getEndTime()-mRangeSeekBar.getStartTime() :  (mVideoDuration -mRangeSeekBar.getEndTime()+mRangeSeekBar.getStartTime());
        if (totalDurantion < 1000){
            Toast.makeText(this,R.string.at_least_one_second_of_video,Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    @Override
    protected void onClickBack() {
        super.onClickBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When saving happens here, this screen releases the shared helper info on close.
        if (mNeedToSaveHere){
            VideoEditPlayerInfoHelper.destroy();
        }

    }

    /**
     * Lets an outside TrimVideoSaveEvent trigger the same save, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveAddBGMusic(TrimVideoSaveEvent event) {
        onClickSave();
    }

    @Override
    protected int getTvSaveName() {
        return R.string.confirm;
    }
}
