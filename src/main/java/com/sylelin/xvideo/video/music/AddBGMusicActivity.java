/*
 * Lets the user attach a background music track to the video being edited, place it on a snippet
 * timeline, adjust it through a volume dialog, and then either save the video here or hand the
 * result back to the calling editor. initIntent clones the shared edit info and works out the
 * effective video length. initView builds the snippet bar, and onCreate restores a track that
 * already exists. Choosing a track from MusicListActivity creates a MusicInfoBean and a snippet,
 * then opens the volume dialog. After each edit, checkIsChange compares the working copy with the
 * shared original to switch the save state on or off.
 */
package com.sylelin.xvideo.video.music;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylelin.net.preference.SPDataManager;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.VideoEditPreviewSaveEvent;
import com.sylelin.xvideo.bean.VideoEditRefreshEvent;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo.MusicInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo.MusicInfoBean;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo.RemoveMidInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo.TrimInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.utils.VideoUtils;
import com.sylelin.xvideo.video.SnippetSeekBarHelper;
import com.sylelin.xvideo.video.VideoEditPreviewActivity;
import com.sylelin.xvideo.video.VideoEditSuccessActivity;
import com.sylelin.xvideo.video.VideoEditWithPlayerActivity;
import com.sylelin.xvideo.widget.SnippetSeekBar.OnCenterValueChangeListener;
import com.sylelin.xvideo.widget.SnippetSeekBar.OnSlideListener;
import com.sylelin.xvideo.widget.SnippetSeekBar.Snippets;
import com.sylelin.xvideo.widget.SnippetSeekBarContainer;
import com.zentetec.common.ComponentContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddBGMusicActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    private TextView mTvProgressLeft;
    private TextView mTvProgressRight;
    private View mMusicInfoContain;
    private View mBtnAddMusic;
    private TextView mTvMusicName;
    private ImageView mTvLeftBtn;
    /**
     * Start of the kept or removed range, taken from the trim or removal info; it is passed only
     * to the guidance dialog.
     */
    private long mStartTime;

    private SnippetSeekBarContainer mSnippetSeekBarContainer;
    private TextView mTvPreview;
    private TextView mTvAddMusic;
    /**
     * Set only when a middle section was removed, together with mNeedEndTime.
     */
    private long mEndTime;
    private boolean mNeedEndTime;
    private TextView mTvSnippetTiem;
    private SnippetSeekBarHelper mSnippetSeekBarHelper;
    /**
     * Length shown on the snippet bar, set in initSnippetSeekBar; the add and edit buttons check
     * the remaining time against it.
     */
    private long mDuration;
    /**
     * Working copy from VideoEditPlayerInfoHelper.cloneInstance(); edits stay here until
     * onClickSave writes it back with update().
     */
    private VideoEditPlayerInfo mVideoEditPlayerInfo;
    /**
     * Starts as the clone's music info but may be replaced by a new object in onActivityResult,
     * which is why onClickSave assigns it back onto the clone.
     */
    private VideoEditPlayerInfo.MusicInfo mMusicInfo;
    /**
     * Last player position in ms, used as the left edge of a newly added snippet.
     */
    private int mCurrentProgress;
    /**
     * The track being edited, taken from the first list entry; null means no track, which
     * checkIsChange and the slide listener rely on.
     */
    private VideoEditPlayerInfo.MusicInfoBean mMusicInfoBean;
    /**
     * Id returned by addSnippet, needed to look up, remove or replace the music snippet.
     */
    private long mSnippetId;
    /**
     * Length of the chosen music file; a value of 0 is treated as an unreadable file.
     */
    private long mBgmDuration;
    /**
     * Video length after trim or removal, used as the right edge of music snippets.
     */
    private int mVideoDuration;
    /**
     * Set by checkVideoIsHaveAudio and passed to the volume dialog.
     */
    private boolean mVideoHaveAudio;

    /**
     * Both extras are read back by the base activity into mVideoPath and mNeedToSaveHere.
     */
    public static void start(Context context, String videoPath, boolean saveVideoHere) {

        Intent intent = new Intent(context, AddBGMusicActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("extra_need_to_save_here", saveVideoHere);
        context.startActivity(intent);
    }

    /**
     * A trim takes priority over a removal, so when both exist only the trim range counts.
     * Example: a 60000 ms video with 10000–25000 removed gives 60000 - 15000 = 45000 ms.
     */
    @Override
    protected void initIntent() {
        super.initIntent();
        mVideoDuration = VideoUtils.getDuration(mVideoPath);
        checkVideoIsHaveAudio();

        // Edits go to a clone, so leaving without saving leaves the shared info untouched.
        mVideoEditPlayerInfo = VideoEditPlayerInfoHelper.cloneInstance();
        mMusicInfo = mVideoEditPlayerInfo.mMusicInfo;
        // 有裁剪或消除部分时，按剩余的视频长度计算
        VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
        if (null != videoEditPlayerInfo) {
            TrimInfo trimInfo = videoEditPlayerInfo.mTrimInfo;
            RemoveMidInfo mRemoveMidInfo = videoEditPlayerInfo.mRemoveMidInfo;
            if (null != trimInfo) {
                mVideoDuration = (int) (trimInfo.endTime - trimInfo.startTime);
            } else if (null != mRemoveMidInfo) {
                mVideoDuration = (int) (mVideoDuration - (mRemoveMidInfo.endTime - mRemoveMidInfo.startTime));
            }
        }
    }

    /**
     * The views used below must already be bound by initView before this point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores a track saved earlier: it dims the add button and blocks it, so a second track
        // cannot be added on top of it.
        if (null != mMusicInfo) {
            List<MusicInfoBean> beanList = mMusicInfo.musicInfoBeanList;
            if (null != beanList && beanList.size() > 0) {
                mMusicInfoBean = beanList.get(0);
                mTvAddMusic.setAlpha(0.5f);
                mTvLeftBtn.setAlpha(0.5f);
                mBtnAddMusic.setClickable(false);
                mTvMusicName.setText(mMusicInfoBean.musicName);
                mMusicInfoContain.setVisibility(View.VISIBLE);
                mBgmDuration = VideoUtils.getDuration(mMusicInfoBean.musicPath);
                mSnippetId = mSnippetSeekBarContainer.addSnippet(mMusicInfoBean.positionLeft,
                        mMusicInfoBean.positionRight);
            }
        }
        // Resets the inherited ad and saving flags for each new screen.
        mShowAdSuccess = false;
        mIsSaving = false;

        // The guidance dialog shows once, and the preference flag is cleared right after it is
        // shown.
        if (SPDataManager.getNeedAddMusicGuidance()) {
            AddBGMusicGuidanceDialog dialog = new AddBGMusicGuidanceDialog(this, R.style.Dialog_Fullscreen,
                    mVideoPath, mDuration, mStartTime, mEndTime, mNeedEndTime);
            dialog.show();
            SPDataManager.setNeedAddMusicGuidance();
        }
    }

    @Override
    protected boolean shouldShowInAppId() {
        return mNeedToSaveHere;
    }


    /**
     * If no music info was ever created or restored, there is nothing to store, so the screen just
     * closes.
     */
    @Override
    protected void onClickSave() {
        if (null == mMusicInfo) {
            finish();
            return;
        }
        SPDataManager.setIsUseFunction(true);
        String musicName = mTvMusicName.getText().toString();
        mVideoEditPlayerInfo.mMusicInfo = mMusicInfo;
        // The shared info is replaced only here, so the original stays the baseline for
        // checkIsChange until the user confirms.
        VideoEditPlayerInfoHelper.update(mVideoEditPlayerInfo);
        // Saving here exports the video. Otherwise the calling editor is told to refresh, and this
        // screen closes.
        if (mNeedToSaveHere) {
            doSave(VideoEditSuccessActivity.BackTarget.BACK_TO_ADD_MUSIC);
        } else {
            EventBus.getDefault().post(VideoEditRefreshEvent.getRefreshAddMusicEvent());
            finish();
        }
        // Runs on both save paths, after the result has been handed off.
        SPDataManager.setAdOneTimeVip(false);
    }


    /**
     * The player works from the working copy, so music changes show without touching the shared
     * info.
     */
    @Override
    protected VideoEditPlayerInfo initPlayerInfo() {
        return mVideoEditPlayerInfo;
    }

    @Override
    protected void initView() {
        super.initView();
        // The tool layout must be set before the findViewById calls below can find its views.
        setToolContentRes(R.layout.video_edit_add_music_layout);

        mTvProgressLeft = findViewById(R.id.music_snippetbar_left_time);
        mTvProgressRight = findViewById(R.id.music_snippetbar_right_time);

        mMusicInfoContain = findViewById(R.id.add_music_info_container);
        mTvMusicName = findViewById(R.id.add_music_mp3_name);
        findViewById(R.id.add_music_delete_mp3).setOnClickListener(this);
        findViewById(R.id.add_music_preview_btn).setOnClickListener(this);
        mBtnAddMusic = findViewById(R.id.add_music_btn);
        mBtnAddMusic.setOnClickListener(this);
        findViewById(R.id.edit_music_btn).setOnClickListener(this);
        mTvLeftBtn = (ImageView) findViewById(R.id.add_music_left_btn);
        mTvPreview = (TextView) findViewById(R.id.tv_preview);
        mTvAddMusic = (TextView) findViewById(R.id.tv_add_music);

        mSnippetSeekBarContainer = (SnippetSeekBarContainer) findViewById(R.id.snippetbar_container);

        mTvSnippetTiem = (TextView) findViewById(R.id.music_snippetbar_time);
        mVideoEditPlayer.setClick2Start(true);
        initSnippetSeekBar();
        FontUtil.setCustomFont(mTvPreview, mTvAddMusic, mTvMusicName, mTvSnippetTiem);
    }

    /**
     * Picks the range the bar covers. A trim of 5000–20000 gives a 15000 ms bar offset by 5000. A
     * removal of 10000–25000 in a 60000 ms video gives 45000 ms with the gap skipped. With
     * neither, the full length is used.
     */
    private void initSnippetSeekBar() {
        TrimInfo trimInfo = mVideoEditPlayerInfo.mTrimInfo;
        RemoveMidInfo midInfo = mVideoEditPlayerInfo.mRemoveMidInfo;
        if (null != trimInfo) {
            // 有裁剪
            mDuration = trimInfo.endTime - trimInfo.startTime;
            mStartTime = trimInfo.startTime;
            mSnippetSeekBarHelper = new SnippetSeekBarHelper(mSnippetSeekBarContainer, mVideoPath, mDuration,
                    trimInfo.startTime);
        } else if (null != midInfo) {
            // 有消除部分
            mDuration = VideoUtils.getDuration(mVideoPath) - midInfo.endTime + midInfo.startTime;
            mStartTime = midInfo.startTime;
            mEndTime = midInfo.endTime;
            mNeedEndTime = true;
            mSnippetSeekBarHelper = new SnippetSeekBarHelper(mSnippetSeekBarContainer, mVideoPath,
                    mDuration, midInfo.startTime, midInfo.endTime);
        } else {
            mDuration = VideoUtils.getDuration(mVideoPath);
            mSnippetSeekBarHelper = new SnippetSeekBarHelper(mSnippetSeekBarContainer, mVideoPath,
                    mDuration, 0L);
        }

        // Dragging the bar's centre mark moves the player to that time.
        mSnippetSeekBarContainer.setCenterValueChangeListener(new OnCenterValueChangeListener() {
            @Override
            public void centerValueChangeListener(long value) {
                // 改变中心刻度
                mVideoEditPlayer.updateProgress((int) value);
            }
        });
        // Side 1 is the left handle and side 2 is the right handle; any other value is ignored.
        mSnippetSeekBarContainer.setSlideListener(new OnSlideListener() {
            @Override
            public void onSelSlideDown(int currentside) {
                if (currentside == 1) {
                    mTvProgressLeft.setVisibility(View.VISIBLE);
                } else if (currentside == 2) {
                    mTvProgressRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSelSlideChange(int currentside, long value) {
                if (currentside == 1) {
                    mTvProgressLeft.setText(VideoUtils.editVideoTimeFormat(value));
                } else if (currentside == 2) {
                    mTvProgressRight.setText(VideoUtils.editVideoTimeFormat(value));
                }
            }

            // Copies the snippet edges into the bean only when a track and its snippet both exist.
            // The labels are hidden and reset only on that path.
            @Override
            public void onSelSlideUp(int currentside) {
                if (null == mMusicInfoBean) {
                    return;
                }
                Snippets snippets = mSnippetSeekBarContainer.getSnippets(mSnippetId);
                if (null == snippets) {
                    return;
                }
                mTvProgressLeft.setVisibility(View.GONE);
                mTvProgressRight.setVisibility(View.GONE);
                mTvProgressLeft.setText(VideoUtils.editVideoTimeFormat(0L));
                mTvProgressRight.setText(VideoUtils.editVideoTimeFormat(0L));
                mMusicInfoBean.positionLeft = snippets.start;
                mMusicInfoBean.positionRight = snippets.end;
                checkIsChange();
            }
        });
    }

    /**
     * Keeps the time label and the bar's centre in step with playback, and stores the position for
     * the next new snippet.
     */
    @Override
    protected void onPlayerProgressChanged(SeekBar seekBar, int progress) {
        mCurrentProgress = progress;
        mTvSnippetTiem.setText(VideoUtils.editVideoTimeFormat(progress));
        if (null != mSnippetSeekBarContainer) {
            mSnippetSeekBarContainer.seekTo(progress);
        }
    }

    /**
     * Priority 1 with cancelEventDelivery stops lower-priority subscribers from also saving.
     * EventBus allows cancelling only in POSTING mode.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(VideoEditPreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onClickSave();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_music_btn:
                // At least one second of video must remain after the playhead. With mDuration
                // 30000 and the playhead at 29500, only 500 ms remain, so a toast is shown and
                // nothing opens.
                if (mDuration - mVideoEditPlayer.getShowProgress() < 1000) {
                    ToastUtils.showShort("视频时间长度必须大于一秒");
                    return;
                }
                Intent intent = new Intent(this, MusicListActivity.class);
                // Request code 67 is matched in onActivityResult.
                startActivityForResult(intent, 67);
                break;
            // Removes the single track. It undoes what adding did: the name is hidden, the add
            // button is enabled again and the snippet is removed. Then it pauses playback and
            // rechecks whether a save is needed.
            case R.id.add_music_delete_mp3:
                if (null != mMusicInfo) {
                    mMusicInfo.musicInfoBeanList.remove(0);
                }
                mMusicInfoBean = null;
                mTvMusicName.setVisibility(View.INVISIBLE);
                mTvMusicName.setText("");
                mMusicInfoContain.setVisibility(View.INVISIBLE);
                mTvAddMusic.setAlpha(1.0f);
                mTvLeftBtn.setAlpha(1.0f);
                mSnippetSeekBarContainer.removeSnippets(mSnippetId);
                mBtnAddMusic.setClickable(true);
                mVideoEditPlayer.pausePlay();
                checkIsChange();
                break;
            case R.id.add_music_preview_btn:
                // The preview gets the player's current info through a static setter before it
                // starts.
                VideoEditPreviewActivity.setPreviewPlayerInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.startActivity(this, mVideoPath, true, VideoEditPreviewActivity.TYPE_VIDEO_EDIT_MUSIC, -1, true);
                break;
            case R.id.edit_music_btn:
                if (mDuration - mVideoEditPlayer.getShowProgress() < 1000) {
                    ToastUtils.showShort("视频时间长度必须大于一秒");
                    return;
                }
                showAdjustMusicDialog();
                break;
        }
    }

    /**
     * Only a RESULT_OK answer to request 67 is handled here; any other result leaves the state as
     * it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 67 && resultCode == Activity.RESULT_OK) {

            MusicBean musicBean = (MusicBean) data
                    .getSerializableExtra("KEY_SELECT_ITEM_INFO");

            mBgmDuration = VideoUtils.getDuration(musicBean.getPath());
            // A duration of 0 means the file could not be read, so the track is rejected before
            // any state changes.
            if (mBgmDuration == 0L) {
                ToastUtils.showShort(ComponentContext.getContext().getString(R.string.fail_edit_music));
                return;
            }
            mTvMusicName.setText(musicBean.getName());
            mTvMusicName.setVisibility(View.VISIBLE);
            mMusicInfoContain.setVisibility(View.VISIBLE);
            mTvAddMusic.setAlpha(0.5f);
            mTvLeftBtn.setAlpha(0.5f);
            mBtnAddMusic.setClickable(false);
            if (null == mMusicInfo) {
                mMusicInfo = new MusicInfo();
                mMusicInfo.musicInfoBeanList = new ArrayList<>();
            }
            // The list is cleared before the add, so it holds only the new track.
            mMusicInfo.musicInfoBeanList.clear();

            mMusicInfoBean = new MusicInfoBean();
            mMusicInfoBean.musicPath = musicBean.getPath();
            mMusicInfoBean.musicName = musicBean.getName();
            // New tracks start at half volume for both video and music, loop, and span from the
            // playhead to the end of the video.
            mMusicInfoBean.videoVolume = 0.5f;
            mMusicInfoBean.musicVolume = 0.5f;
            mMusicInfoBean.positionLeft = mCurrentProgress;
            mMusicInfoBean.positionRight = mVideoDuration;
            mMusicInfoBean.musicEndTime = mBgmDuration;
            mMusicInfoBean.looper = true;
            mMusicInfo.musicInfoBeanList.add(mMusicInfoBean);
            long duration = mVideoEditPlayer.getDuration();
            mSnippetId = mSnippetSeekBarContainer.addSnippet(mCurrentProgress, mVideoDuration);
            // Opens the volume dialog right away so the new track can be tuned.
            showAdjustMusicDialog();
        }
    }

    /**
     * Returns early when there is no track. Playback pauses while the dialog is open, and when the
     * dialog closes the snippet is rebuilt from the bean's fields and the save state is rechecked.
     */
    private void showAdjustMusicDialog() {
        if (null == mMusicInfoBean) {
            return;
        }
        mVideoEditPlayer.pausePlay();
        BGMVolumeDialog dialog = new BGMVolumeDialog(this, mMusicInfoBean, mBgmDuration, mVideoPath, mVideoHaveAudio);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                upSpippet();
                checkIsChange();
            }
        });
    }

    /**
     * First pushes the working music info to the player, then compares the first track of the
     * shared original with mMusicInfoBean.
     */
    private void checkIsChange() {
        if (null != mMusicInfo) {
            mVideoEditPlayer.updatePlayerInfo2BGM(mMusicInfo);
        }
        MusicInfo bgm = null;
        MusicInfoBean oldBgm = null;
        VideoEditPlayerInfo videoEditPlayerInfo = VideoEditPlayerInfoHelper.getVideoEditPlayerInfo();
        // 这里保存使用的初始状态需要用 videoEditPlayerInfo 里面的
        if (null != videoEditPlayerInfo) {
            bgm = videoEditPlayerInfo.mMusicInfo;
        }
        if (null != bgm && null != bgm.musicInfoBeanList && bgm.musicInfoBeanList.size() > 0) {
            oldBgm = bgm.musicInfoBeanList.get(0);
        }
        // No track before and none now means nothing to save. Adding or removing a track always
        // needs a save.
        if (null == oldBgm && null == mMusicInfoBean) {
            setNeedSave(false);
        } else if (null != oldBgm && null == mMusicInfoBean) {
            setNeedSave(true);
        } else if (null == oldBgm && null != mMusicInfoBean) {
            setNeedSave(true);
        } else if (null != oldBgm) {
            if (null != mMusicInfoBean) {
                // When both sides have a track, a save is needed only if one of these eight fields
                // differs.
                if (TextUtils.equals(mMusicInfoBean.musicName, oldBgm.musicName)
                        && TextUtils.equals(mMusicInfoBean.musicPath, oldBgm.musicPath)
                        && mMusicInfoBean.videoVolume == oldBgm.videoVolume
                        && mMusicInfoBean.musicVolume == oldBgm.musicVolume
                        && mMusicInfoBean.musicEndTime == oldBgm.musicEndTime
                        && mMusicInfoBean.musicStartTime == oldBgm.musicStartTime
                        && mMusicInfoBean.positionLeft == oldBgm.positionLeft
                        && mMusicInfoBean.positionRight == oldBgm.positionRight) {
                    setNeedSave(false);
                } else {
                    setNeedSave(true);
                }
            }
        }
    }

    /**
     * Removes the old snippet before adding the new one, so only one music snippet is on the bar.
     * Callers reach this only while mMusicInfoBean is set.
     */
    private void upSpippet() {
        mSnippetSeekBarContainer.removeSnippets(mSnippetId);
        long left = mMusicInfoBean.positionLeft;
        // Looping music covers the bar from its left edge to the end of the video, and the bean's
        // right edge is updated to match.
        if (mMusicInfoBean.looper) {
            //循环音乐填充整段
            mSnippetId = mSnippetSeekBarContainer.addSnippet(left, mVideoDuration);
            mMusicInfoBean.positionRight = mVideoDuration;
        } else {
            //非循环音乐 填充音乐实际长度
            long musicDuretion = mMusicInfoBean.musicEndTime - mMusicInfoBean.musicStartTime;
            // Non-looping music is clamped to the video end. Starting at 20000 with 15000 ms of
            // music and a 30000 ms video, 35000 is cut to 30000.
            long rightPosition = left + musicDuretion > mVideoDuration ? mVideoDuration : (left + musicDuretion);
            mSnippetId = mSnippetSeekBarContainer.addSnippet(left, rightPosition);
            mMusicInfoBean.positionRight = (int) rightPosition;
        }
    }

    /**
     * Looks for the first track whose MIME type starts with "audio/". If the source cannot be
     * opened, the IOException leaves mVideoHaveAudio false. The extractor is released in every
     * case.
     */
    private void checkVideoIsHaveAudio() {
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaFormat audioFormat = null;
        try {
            mediaExtractor.setDataSource(mVideoPath);
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("audio/")) {
                    audioFormat = mediaFormat;
                    mediaExtractor.selectTrack(i);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }
        if (null != audioFormat) {
            mVideoHaveAudio = true;
        }
    }

    /**
     * The save button shows the confirm label on this screen.
     */
    @Override
    protected int getTvSaveName() {
        return R.string.confirm;
    }

    @Override
    protected void onClickBack() {
        super.onClickBack();
    }

    /**
     * The shared edit info is destroyed only when this screen owns the save. Otherwise the calling
     * editor still needs it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNeedToSaveHere) {
            VideoEditPlayerInfoHelper.destroy();
        }
    }

    @Override
    protected int getTitleName() {
        return R.string.add_music;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves on the main thread when an AddBGMusicSaveEvent is posted, using the same path as the
     * save button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveAddBGMusic(AddBGMusicSaveEvent event) {
        onClickSave();
    }
}
