/*
 * Screen for placing text subtitles and picture watermarks on a video timeline, where each overlay
 * is a snippet on a seek bar whose id matches the id of its bean in the player. onCreate works out
 * how long the edited timeline is from the shared trim or middle-removal info, builds the bar for
 * that length, and keeps the bar centre, the progress labels and the player position in step. A
 * text overlay is added through a text editor view inflated on first use. An image overlay is
 * added through the gallery picker and onActivityResult, which reuse the endTime and snippetId
 * stored at the click. Saving merges the player's subtitle and watermark info into a copy of the
 * shared edit info, writes it back and calls doSave. Saving can also be started by two EventBus
 * events.
 */
package com.sylelin.xvideo.subtitle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sylelin.net.preference.SPDataManager;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.adapter.GlideEngine;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.bean.VideoEditPreviewSaveEvent;
import com.sylelin.xvideo.bean.WatermarkPicBean;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.utils.SoftKeyBoardListener;
import com.sylelin.xvideo.utils.StatAgent;
import com.sylelin.xvideo.utils.VideoUtils;
import com.sylelin.xvideo.video.SnippetSeekBarHelper;
import com.sylelin.xvideo.video.VideoEditPreviewActivity;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.video.VideoEditWithPlayerActivity;
import com.sylelin.xvideo.video.container.ContainerBean;
import com.sylelin.xvideo.video.speed.SpeedConfig;
import com.sylelin.xvideo.widget.ContainerView;
import com.sylelin.xvideo.widget.SnippetSeekBar;
import com.sylelin.xvideo.widget.SnippetSeekBarContainer;
import com.sylelin.xvideo.widget.TextEditView;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddSubtitleActivity extends VideoEditWithPlayerActivity implements View.OnClickListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    private SnippetSeekBarContainer mSnippetSeekBarContainer;
    private SnippetSeekBarHelper mSnippetSeekBarHelper;
    private TextView mTvProgress;
    private TextView mTvProgressLeft;
    private TextView mTvProgressRight;
    /*当前指针的值*/
    private long mCenterProgress;
    /**
     * End of the overlay being added, in ms. onClick sets it and showAddWatermarkImg reads it
     * after the gallery returns.
     */
    private long endTime;
    /**
     * Id of the overlay being added. onClick sets it, addSnippet may replace it, and it is carried
     * across the gallery round trip.
     */
    private long snippetId;
    /**
     * Holds a watermark only while showAddWatermarkImg runs, then it is cleared.
     */
    private WatermarkPicBean watermarkPicBean;
    /**
     * Writes into mStringBuilder, so format must clear the builder before each use.
     */
    private Formatter mFormatter;
    private StringBuilder mStringBuilder;
    /**
     * Request code that onActivityResult matches to handle the picked image.
     */
    public static final int TO_SELECT_IMG = 2001;
    private TextEditView mAddTextLayout;
    /**
     * Length of the edited timeline in ms, and the upper bound for every new overlay.
     */
    private long mDuration;
    /**
     * Default length of a new overlay in ms. It is cut at mDuration.
     */
    private static final int sDefaultTime = 5 * 1000;
    /**
     * The video path travels as the "extra_video_path" extra.
     */
    public static void startActivity(Activity activity, String path){
        Intent intent = new Intent(activity, AddSubtitleActivity.class);
        intent.putExtra("extra_video_path",path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolContentRes(R.layout.layout_video_edit_add_subtitle);
        SoftKeyBoardListener.setListener(this,this);//软键盘监听
        mCenterProgress = 0;
        mStringBuilder = new StringBuilder();
        mFormatter = new Formatter(mStringBuilder, Locale.getDefault());
        mSnippetSeekBarContainer = findViewById(R.id.snippet_bar_container);
        mTvProgress = findViewById(R.id.tv_subtitle_progress);
        mTvProgressLeft = findViewById(R.id.tv_subtitle_left);
        mTvProgressRight = findViewById(R.id.tv_subtitle_right);
        findViewById(R.id.btn_subtitle_add).setOnClickListener(this);
        findViewById(R.id.btn_img_add).setOnClickListener(this);
        findViewById(R.id.btn_subtitle_preview).setOnClickListener(this);
        FontUtil.setCustomFont(mTvProgress,mTvProgressLeft,mTvProgressRight,
                (TextView)findViewById(R.id.tv_subtitle_add),
                (TextView)findViewById(R.id.tv_subtitle_preview),
                (TextView)findViewById(R.id.tv_img_add));
        // Picks the timeline from the first matching case: trim, then middle removal, then the
        // whole file. The bar is given the offset, or the removed range, so the displayed time can
        // map back to the source.
        VideoEditPlayerInfo playerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
        if(playerInfo != null && playerInfo.mTrimInfo != null){
            mDuration = playerInfo.mTrimInfo.endTime - playerInfo.mTrimInfo.startTime;
            mSnippetSeekBarHelper = new SnippetSeekBarHelper(mSnippetSeekBarContainer,mVideoPath, mDuration, playerInfo.mTrimInfo.startTime);
        }else if(playerInfo != null && playerInfo.mRemoveMidInfo != null){
            // The removed range is taken out of the full length. For example, a 60000 ms file with
            // 10000..25000 removed gives 60000 - 25000 + 10000 = 45000 ms.
            mDuration = VideoUtils.getDuration(mVideoPath) - playerInfo.mRemoveMidInfo.endTime + playerInfo.mRemoveMidInfo.startTime;
            mSnippetSeekBarHelper = new SnippetSeekBarHelper(mSnippetSeekBarContainer,mVideoPath, mDuration,playerInfo.mRemoveMidInfo.startTime,playerInfo.mRemoveMidInfo.endTime);
        }else {
            mDuration = VideoUtils.getDuration(mVideoPath);
            mSnippetSeekBarHelper = new SnippetSeekBarHelper(mSnippetSeekBarContainer,mVideoPath, mDuration, 0);
        }
        mSnippetSeekBarContainer.setCenterValueChangeListener(new SnippetSeekBar.OnCenterValueChangeListener() {
            @Override
            public void centerValueChangeListener(long centerValue) {
                // Dragging the bar stores the centre, updates the label and seeks the player to
                // match.
                mCenterProgress = centerValue;
                mTvProgress.setText(format(centerValue));
                mVideoEditPlayer.updateProgress((int) centerValue);
            }
        });
        mSnippetSeekBarContainer.setCenterSnippetListener(new SnippetSeekBar.OnCenterSnippetListener() {

            @Override
            public void onCenterSnippetChange(SnippetSeekBar.Snippets curSnippet) {
                //点选
                mVideoEditPlayer.selectSubtitle(curSnippet.id);
            }

            @Override
            public void onUnSelCenterSnippet(SnippetSeekBar.Snippets preSnippet) {

            }
        });
        mSnippetSeekBarContainer.setSlideListener(new SnippetSeekBar.OnSlideListener() {
            // slideMode: 1 = left handle, 2 = right handle
            @Override
            public void onSelSlideDown(int slideMode) {
                if (slideMode == 1) {
                    mTvProgressLeft.setVisibility(View.VISIBLE);
                } else if (slideMode == 2) {
                    mTvProgressRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSelSlideChange(int slideMode, long slideValue) {
                if (slideMode == 1) {
                    mTvProgressLeft.setText(format(slideValue));
                } else if (slideMode == 2) {
                    mTvProgressRight.setText(format(slideValue));
                }
            }

            @Override
            public void onSelSlideUp(int slideMode) {
                // After a handle is released, both labels are hidden and reset to 00:00.0. The new
                // range of the centred snippet is then pushed to the player, so the bean keeps the
                // same times as the bar.
                mTvProgressLeft.setVisibility(View.GONE);
                mTvProgressRight.setVisibility(View.GONE);
                mTvProgressLeft.setText(format(0));
                mTvProgressRight.setText(format(0));
                mVideoEditPlayer.updateSubtitleBeanInfo(mSnippetSeekBarContainer.getSnippetAtCenter());
            }
        });
        mVideoEditPlayer.setSubtitleViewListener(new ContainerView.ContainerListener() {
            @Override
            public void onDelete(int deleteType, ContainerBean bean) {
                // The bean is removed from the player and the bar by the same id. Saving stays
                // enabled only while any snippet is left.
                if(bean instanceof SubtitleBean){
                    mVideoEditPlayer.removeSubtitleBean(((SubtitleBean) bean).getId());
                    mSnippetSeekBarContainer.removeSnippets(((SubtitleBean) bean).getId());
                    setNeedSave(mSnippetSeekBarContainer.hasSnippets());
                }else if(bean instanceof  WatermarkPicBean){
                    mVideoEditPlayer.removeWatermarkBean(((WatermarkPicBean) bean).getId());
                    mSnippetSeekBarContainer.removeSnippets(((WatermarkPicBean) bean).getId());
                    setNeedSave(mSnippetSeekBarContainer.hasSnippets());
                }
            }

            @Override
            public void onTouchBeanDown(ContainerBean item) {
                if(item instanceof SubtitleBean){
                    mSnippetSeekBarContainer.setSelSnippet(((SubtitleBean) item).getId());
                }else if(item instanceof WatermarkPicBean){
                    mSnippetSeekBarContainer.setSelSnippet(((WatermarkPicBean) item).getId());
                }
            }

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onAdd(ContainerBean bean) {

            }

            @Override
            public void onClickSpace() {

            }

            @Override
            public void onBeanClick(ContainerBean bean,boolean isDoubleClick) {
                // For a subtitle, a double click opens the text editor and a single click only
                // selects its snippet. A watermark can only be selected.
                if(bean instanceof SubtitleBean){
                    if (isDoubleClick) {
                        mVideoEditPlayer.hideSelectSubtitle();
                        showAddTextView((SubtitleBean) bean);
                    } else {
                        mSnippetSeekBarContainer.setSelSnippet(((SubtitleBean) bean).getId());
                    }
                }else if(bean instanceof WatermarkPicBean){
                    mSnippetSeekBarContainer.setSelSnippet(((WatermarkPicBean) bean).getId());
                }
            }

            @Override
            public void clickSubtitleSetting(ContainerBean bean) {
                if(bean instanceof SubtitleBean){
                    mVideoEditPlayer.hideSelectSubtitle();
                    showAddTextView((SubtitleBean) bean);
                }
                if(bean instanceof WatermarkPicBean){
                    mVideoEditPlayer.hideSelectSubtitle();
                }
            }

            @Override
            public void clickSetting(ContainerBean bean) {

            }

            @Override
            public void onOperation() {

            }

            @Override
            public void onOperationFinish() {

            }
        });
        // Runs 300 ms after onCreate. It makes subtitles editable and draws a snippet for each
        // subtitle and watermark already in the shared info, with saving enabled when either list
        // has entries.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoEditPlayer.setSubtitleEditable(true);
                VideoEditPlayerInfo cloneInstance = VideoEditPlayerInfoHelper.cloneInstance();
                if(cloneInstance.mSubTitleInfo != null && cloneInstance.mSubTitleInfo.mSubtitleBeans != null && !cloneInstance.mSubTitleInfo.mSubtitleBeans.isEmpty()
                        || cloneInstance.mWatermarkImgInfo != null && cloneInstance.mWatermarkImgInfo.mWaterMarkPicBeans != null && !cloneInstance.mWatermarkImgInfo.mWaterMarkPicBeans.isEmpty()
                ){
                    setNeedSave(true);
                    if(cloneInstance.mSubTitleInfo != null && cloneInstance.mSubTitleInfo.mSubtitleBeans != null) {
                        for (SubtitleBean item : cloneInstance.mSubTitleInfo.mSubtitleBeans) {
                            mSnippetSeekBarContainer.addSnippet(item.getId(), item.getStartTime(), item.getEndTime());
                        }
                    }
                    if(cloneInstance.mWatermarkImgInfo != null && cloneInstance.mWatermarkImgInfo.mWaterMarkPicBeans != null) {
                        for (WatermarkPicBean item : cloneInstance.mWatermarkImgInfo.mWaterMarkPicBeans) {
                            mSnippetSeekBarContainer.addSnippet(item.getId(), item.getStartTime(), item.getEndTime());
                        }
                    }
                }
            }
        }, 300);
    }

    @Override
    protected VideoEditPlayerInfo initPlayerInfo() {
        // Starts from a fresh info that carries only trim and middle removal (when hasInfo),
        // rotation and music. Subtitles and watermarks from the shared info are not copied here.
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.cloneInstance();
        if(videoEditPlayerInfo.mTrimInfo != null&& videoEditPlayerInfo.mTrimInfo.hasInfo()){
            info.mTrimInfo = videoEditPlayerInfo.mTrimInfo;
        }
        if(videoEditPlayerInfo.mRemoveMidInfo != null && videoEditPlayerInfo.mRemoveMidInfo.hasInfo()){
            info.mRemoveMidInfo = videoEditPlayerInfo.mRemoveMidInfo;
        }
        if(videoEditPlayerInfo.mRotationInfo != null){
            info.mRotationInfo = videoEditPlayerInfo.mRotationInfo;
        }
        if(videoEditPlayerInfo.mMusicInfo != null){
            info.mMusicInfo = videoEditPlayerInfo.mMusicInfo;
        }
        return info;
    }

    @Override
    protected void onPlayerProgressChanged(SeekBar seekBar, int progress) {
        // The fields are set only after super.onCreate returns, so the null checks cover progress
        // events that arrive before that.
        mCenterProgress = progress;
        if(mTvProgress != null) {
            mTvProgress.setText(format(progress));
        }
        if(mSnippetSeekBarContainer != null) {
            mSnippetSeekBarContainer.seekTo(progress);
        }
    }

    @Override
    protected int getTvSaveName() {
        return R.string.save;
    }

    @Subscribe(priority = 1,threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(VideoEditPreviewSaveEvent event) {
        // With priority 1 and POSTING mode this subscriber runs before lower-priority ones.
        // Cancelling stops them from getting the event, so only this screen saves.
        EventBus.getDefault().cancelEventDelivery(event);
        onClickSave();
    }

    @Override
    protected void onClickSave() {
        SPDataManager.setIsUseFunction(true);//增加点击了使用该功能的标识
        // These are the live overlay lists from the player, not the shared copy.
        VideoEditPlayerInfo.SubTitleInfo cloneInstance = mVideoEditPlayer.getPlayerInfo().mSubTitleInfo;
        VideoEditPlayerInfo.WatermarkImgInfo waterCloneInstance = mVideoEditPlayer.getPlayerInfo().mWatermarkImgInfo;

        if(waterCloneInstance != null && waterCloneInstance.mWaterMarkPicBeans != null && waterCloneInstance.mWaterMarkPicBeans.isEmpty()){
        }
        // When the player has neither subtitle nor watermark info, nothing is written and doSave
        // is not called.
        if(cloneInstance != null || waterCloneInstance != null) {
            StatAgent.onEvent(this, "save_click",
                    "function_type", "视频加水印");
            // Works on a copy of the shared info and fills in missing containers, so update() has
            // a target. The result is written back through the helper before doSave.
            VideoEditPlayerInfo info = VideoEditPlayerInfoHelper.cloneInstance();
            if(info.mSubTitleInfo == null){
                info.mSubTitleInfo = new VideoEditPlayerInfo.SubTitleInfo();
            }
            if(info.mWatermarkImgInfo == null){
                info.mWatermarkImgInfo = new VideoEditPlayerInfo.WatermarkImgInfo();
            }
            if(cloneInstance != null) {
                info.mSubTitleInfo.update(cloneInstance);
            }
            if(waterCloneInstance != null) {
                info.mWatermarkImgInfo.update(waterCloneInstance);
            }
            VideoEditPlayerInfoHelper.update(info);
            // The subtitle and watermark info were filled in above, so this condition holds
            // whenever this branch runs. SpeedConfig is cleared and then reloaded from the saved
            // speed beans, if there are any.
            if(info.mTrimInfo != null || info.mRemoveMidInfo != null || info.mMusicInfo != null
                    || info.mSubTitleInfo != null || info.mWatermarkImgInfo != null
                    || info.mRotationInfo != null || info.mSpeedInfo != null
                    || info.mCropInfo != null || info.mBgInfo != null){
                SpeedConfig.getInstance().clear();
                if (info.mSpeedInfo != null) {
                    SpeedConfig.getInstance().setDatas(info.mSpeedInfo.mSpeedBeans);
                }
            }
            doSave(VideoEditSuccessActivity.BackTarget.BACK_TO_ADD_SUBTITLE);
        }
    }

    @Override
    protected boolean shouldShowInAppId() {
        return mNeedToSaveHere;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share the range rule. For example, with mDuration 12000 and the centre at
        // 9000, endTime is min(12000, 14000) = 12000. A centre at 11500 leaves 500 ms, which is
        // under the 1000 ms minimum, so the add buttons show a toast and stop.
        endTime = Math.min(mDuration, mCenterProgress + sDefaultTime);
        // Used as the candidate snippet id. The bar's returned id is the one actually used for the
        // bean.
        snippetId = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.btn_subtitle_add:
                if(mDuration - mCenterProgress < 1000){
                    ToastUtils.showShort(R.string.at_least_one_second_of_video);
                    return;
                }
                // The snippet is created before the editor opens. If the text is left empty,
                // onFinishEdit removes it again.
                snippetId = mSnippetSeekBarContainer.addSnippet(snippetId,mCenterProgress,endTime);
                mVideoEditPlayer.pausePlay();
                showAddTextView(new SubtitleBean("", new RectF(), 0, -1,mCenterProgress,endTime,snippetId,null,"",0, null));
                break;
            case R.id.btn_img_add:
                if(mDuration - mCenterProgress < 1000){
                    ToastUtils.showShort(R.string.at_least_one_second_of_video);
                    return;
                }
                //选择相册图片
                mVideoEditPlayer.pausePlay();
                // The image overlay is finished in onActivityResult using the endTime and
                // snippetId stored above.
                toSelectImg();
                break;
            case R.id.btn_subtitle_preview:
                // The preview gets the player's current info, so it shows overlays that are not
                // saved yet.
                VideoEditPreviewActivity.setPreviewPlayerInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.startActivity(this, mVideoPath, true, VideoEditPreviewActivity.TYPE_VIDEO_EDIT_SUBTITLE, -1,true);
                break;
            default:
                break;
        }
    }

    private void showAddTextView(SubtitleBean subtitleBean) {
        // The ViewStub can be inflated only once, so the editor and its listener are created on
        // the first call and reused after that.
        if (mAddTextLayout == null) {
            ViewStub viewStub = findViewById(R.id.viewstub_add_text_layout);
            mAddTextLayout = (TextEditView) viewStub.inflate();
            mAddTextLayout.setTextViewListener(new TextEditView.TextViewListener() {
                @Override
                public void onFinishEdit(SubtitleBean subtitleBean) {
                   if(subtitleBean != null){
                       // Empty text deletes the overlay from both the player and the bar instead
                       // of adding it.
                       if(!TextUtils.isEmpty(subtitleBean.getString())) {
                           mVideoEditPlayer.addPlayerInfo2Subtitle(subtitleBean);
                       } else {
                           mVideoEditPlayer.removeSubtitleBean(subtitleBean.getId());
                           mSnippetSeekBarContainer.removeSnippets(subtitleBean.getId());
                       }
                       setNeedSave(mSnippetSeekBarContainer.hasSnippets());
                   }
                }

                @Override
                public void onTextViewHide() {

                }

                @Override
                public void onTextViewShow() {

                }
            });
            mAddTextLayout.init();
        }

        mAddTextLayout.show(subtitleBean);
    }

    private void showAddWatermarkImg(String path) {
        // On an empty path or an undecodable file, no snippet is made and the save state is set
        // again from the bar.
        if(TextUtils.isEmpty(path)){
            ToastUtils.showShort("照片选择出错");
            setNeedSave(mSnippetSeekBarContainer.hasSnippets());
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if(bitmap == null){
            setNeedSave(mSnippetSeekBarContainer.hasSnippets());
            return;
        }
        // Uses the range and id stored by onClick at the time of the click.
        snippetId = mSnippetSeekBarContainer.addSnippet(snippetId,mCenterProgress,endTime);
        watermarkPicBean = new WatermarkPicBean(0,0, bitmap,new RectF(),snippetId,null,mCenterProgress,endTime,0);
        mVideoEditPlayer.addPlayerInfo2WatermarkImg(watermarkPicBean);
        setNeedSave(mSnippetSeekBarContainer.hasSnippets());
        watermarkPicBean = null;
    }

    public String format(long timeMs) {
        // hundredPlace is the tenths-of-a-second digit. For example, 3723450 ms gives 1:02:03.4,
        // while 65400 ms (under an hour) gives 01:05.4.
        long hundredPlace = timeMs / 100 %10;
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        // The formatter appends to the shared builder, so it is emptied first.
        mStringBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d.%1d", hours, minutes, seconds,hundredPlace).toString()
                : mFormatter.format("%02d:%02d.%1d", minutes, seconds, hundredPlace).toString();
    }
    @Override
    public void keyBoardShow(int height) {
        if(mAddTextLayout != null){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Shrinks the text editor to the screen height minus the keyboard height, so it stays
            // above the keyboard.
            params.height = DeviceUtils.getScreenHeightPx(ComponentContext.getContext()) - height;
            mAddTextLayout.setLayoutParams(params);
        }
    }

    @Override
    public void keyBoardHide(int height) {
        // Closing the keyboard also closes a visible text editor.
        if(mAddTextLayout != null && mAddTextLayout.getVisibility() == View.VISIBLE){
            mAddTextLayout.dismiss();
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * This screen always saves by itself, so the shared edit info is dropped with it, as the other
     * tools that save by themselves do.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoEditPlayerInfoHelper.destroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveAddSubtitle(AddSubtitleSaveEvent saveEvent){
        onClickSave();
    }

    private void toSelectImg() {
        // Picks one compressed image with no crop. The result comes back under TO_SELECT_IMG.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isAndroidQTransform(true)
                .imageSpanCount(4)
                .maxSelectNum(1)
                .withAspectRatio(1,1)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isPreviewImage(true)
                .isZoomAnim(true)
                .isEnableCrop(false)
                .isCompress(true)
                .freeStyleCropEnabled(false)
                .showCropGrid(true)
                .videoQuality(0)// 视频录制质量 0 or 1 int
                .videoMinSecond(5)
                .forResult(TO_SELECT_IMG);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            List<LocalMedia> result = null;
            switch (requestCode) {
                case TO_SELECT_IMG:
                    result = PictureSelector.obtainMultipleResult(data);
                    if(result != null && result.size() > 0){
                        LocalMedia local = result.get(0);
                        String path = local.getPath();
                        // On Android Q and later, uses the path produced by
                        // isAndroidQTransform(true) instead of the raw media path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                            path = local.getAndroidQToPath();
                        }
                        showAddWatermarkImg(path);
                    }
                    break;
            }
        }
    }

    @Override
    protected int getTitleName() {
        return R.string.video_edit_tool_add_subtitle;
    }
}
