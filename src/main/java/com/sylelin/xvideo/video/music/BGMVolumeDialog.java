/*
 * A dialog for editing a video's background music: the trimmed range, the music and original-audio
 * volumes, and looping. It hosts a BGMRangePickView fed with the shared MusicInfoBean, two volume
 * seek bars that change the picker's players live, and a loop switch. The negative button toggles
 * a synchronized preview, and the picker's end callback restores its label. The positive button
 * writes the range, volumes and loop flag back into the bean and closes the dialog.
 */
package com.sylelin.xvideo.video.music;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.ui.settings.ShakeSensitivitySeekbar;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.utils.ScreenUtils;
import com.sylelin.xvideo.widget.BaseDialog;

public class BGMVolumeDialog extends BaseDialog {
    private BGMRangePickView mBGMRangePickView;
    private VideoEditPlayerInfo.MusicInfoBean mMusicInfoBean;
    private long mBgmDuration;
    private ShakeSensitivitySeekbar mSeedBarMusic;
    private ShakeSensitivitySeekbar mSeedBarAudio;
    private ImageView mSwichLoop;
    private boolean mVideoHaveAudio;
    /**
     * The local loop choice; it reaches the player only when a preview starts and reaches the bean
     * only on confirm.
     */
    private boolean isLoop;
    private String mVideoPath;
    private TextView mTvVideoRate;
    private TextView mTvMusicRate;
    /**
     * Cached button labels; the negative button's current text records whether a preview is
     * running.
     */
    private final String mStringPreview;
    private final String mStringStop;
    /**
     * Resets the button to the preview label whenever the picker ends a preview, including when
     * the video ends by itself.
     */
    private BGMRangePickView.OnVideoPlayStopCallBack mOnVideoPlayStopCallBack = new BGMRangePickView.OnVideoPlayStopCallBack() {

        @Override
        public void end() {
            mNegBtn.setText(mStringPreview);

        }
    };

    public BGMVolumeDialog(Context context, VideoEditPlayerInfo.MusicInfoBean musicInfoBean, long videoDuration, String videoPath,boolean videoHaveAudio) {
        super(context);
        isLoop = musicInfoBean.looper;
        mMusicInfoBean = musicInfoBean;
        mBgmDuration = videoDuration;
        mVideoPath = videoPath;
        mVideoHaveAudio = videoHaveAudio;
        mStringPreview = context.getResources().getString(R.string.common_preview);
        mStringStop = context.getResources().getString(R.string.notification_stop);
        // The dialog is 90% of the screen width.
        mContain.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(context) * 0.9f);

        setContenPanel(R.layout.bgm_dialog);
        showBtnPanel();
        showTitlePanel();
        setTitleName(context.getResources().getString(R.string.background_music));
        setCanceledOnTouchOutside(false);
        // The listener fields are already set at this point, because instance initializers run
        // right after super() and before this body.
        setBtnPosClickListener(mPosClickListener);
        setBtnNegClickListener(mNegClickListener);
        initView();
    }

    private void initView() {
        initSeedBar();
        initSwichLoop();
        mBGMRangePickView = (BGMRangePickView) findViewById(R.id.bgm_range_panel);
        // Loads the bean into the picker, which also builds its music and video players.
        mBGMRangePickView.setMusicInfo(mMusicInfoBean, mBgmDuration,mVideoPath);
        mBGMRangePickView.setOnVideoPlayStopCallBack(mOnVideoPlayStopCallBack);
        View audioItem = findViewById(R.id.bgm_audio_item);
        // Without original audio, the video volume row is hidden.
        if (!mVideoHaveAudio) {
            audioItem.setVisibility(View.GONE);
        }

    }

    private void initSeedBar() {
        mSeedBarMusic = (ShakeSensitivitySeekbar) findViewById(R.id.bgm_music_seekbar);
        mSeedBarAudio = (ShakeSensitivitySeekbar) findViewById(R.id.bgm_audio_seekbar);
        mTvVideoRate = (TextView) findViewById(R.id.tv_video_rate);
        mTvMusicRate = (TextView) findViewById(R.id.tv_music_rate);
        mSeedBarMusic.setCanDrag(true);
        mSeedBarAudio.setCanDrag(true);
        mSeedBarMusic.setOnSeekbarValueChangeListener(new ShakeSensitivitySeekbar.OnSeekbarValueChangeListener() {
            @Override
            public void onSeekbarValueChange(float value) {
                mBGMRangePickView.setBgmVolue(value / 100f);
                mTvMusicRate.setText((int)value * 2 + "%");

            }

            @Override
            public void onSeekbarActionUp(float value) {

            }
        });
        mSeedBarAudio.setOnSeekbarValueChangeListener(new ShakeSensitivitySeekbar.OnSeekbarValueChangeListener() {
            @Override
            public void onSeekbarValueChange(float value) {
                mBGMRangePickView.setVideoVolue(value / 100f);
                mTvVideoRate.setText((int)value * 2 + "%");
            }

            @Override
            public void onSeekbarActionUp(float value) {

            }
        });
        // Seek bars start at the stored volume × 100, and the labels use × 200 to match the
        // listeners; for example, 0.5 gives position 50 and a label of 100%.
        mSeedBarMusic.setShakeSensitivity((int) (mMusicInfoBean.musicVolume * 100));
        mSeedBarAudio.setShakeSensitivity((int) (mMusicInfoBean.videoVolume * 100));
        mTvMusicRate.setText((int)(mMusicInfoBean.musicVolume * 200) + "%");
        mTvVideoRate.setText((int) (mMusicInfoBean.videoVolume * 200) + "%");
    }

    private void initSwichLoop() {
        mSwichLoop = (ImageView) findViewById(R.id.bgm_loop_switch);
        if (isLoop) {
            mSwichLoop.setImageResource(R.drawable.icon_setting_button_on);
        } else {
            mSwichLoop.setImageResource(R.drawable.icon_setting_button_off);
        }

        mSwichLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the local flag and icon; a preview already running keeps its loop
                // setting.
                if (isLoop) {
                    isLoop = false;
                    mSwichLoop.setImageResource(R.drawable.icon_setting_button_off);
                } else {
                    isLoop = true;
                    mSwichLoop.setImageResource(R.drawable.icon_setting_button_on);
                }

            }
        });
    }


    private View.OnClickListener mPosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // Saves the picker's trimmed range, the seek bar positions divided by 100 (the inverse
            // of initSeedBar), and the loop flag into the shared bean.
            mMusicInfoBean.musicStartTime = mBGMRangePickView.getStartTime();
            mMusicInfoBean.musicEndTime = mBGMRangePickView.getEndTime();

            mMusicInfoBean.musicVolume = mSeedBarMusic.getShakeSensitivity() / 100f;
            mMusicInfoBean.videoVolume = mSeedBarAudio.getShakeSensitivity() / 100f;
            mMusicInfoBean.looper = isLoop;
            dismiss();
        }
    };

    private View.OnClickListener mNegClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the button shows the preview text, no preview is running, so one starts with the
            // current loop choice; otherwise the running preview stops.
            if (mStringPreview.equals(mNegBtn.getText().toString())) {
                mNegBtn.setText(mStringStop);
                mBGMRangePickView.setMediaPlayLoop(isLoop);
                mBGMRangePickView.startPreview();
            } else {
                mNegBtn.setText(mStringPreview);
                mBGMRangePickView.endPreview();

            }


        }
    };


}
