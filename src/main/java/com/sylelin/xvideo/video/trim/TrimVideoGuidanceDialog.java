/*
 * Dialog that walks the user through the trim slider in three steps over a full-screen window.
 * Each tap on the empty area hides the current step's panel and shows the next, and a tap after
 * the third step closes the dialog. Skip closes it at any step. The slider and time labels are
 * filled with the video and range given to the constructor.
 */
package com.sylelin.xvideo.video.trim;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.FontUtil;

/**
 * @ClassName TrimVideoGuidanceDialog
 * @Description 时间裁剪新手引导
 */

public class TrimVideoGuidanceDialog extends AlertDialog {
    @BindView(R.id.trim_range_seek_bar)
    TrimRangeSeekBar mTrimRangeSeekBar;
    @BindView(R.id.trim_range_seek_bar_container)
    RangeSeekBarContainer mRangeSeekBarContainer;
    @BindView(R.id.lly_step1)
    LinearLayout mLayoutStep1;
    @BindView(R.id.lly_step2)
    LinearLayout mLayoutStep2;
    @BindView(R.id.lly_step3)
    LinearLayout mLayoutStep3;
    @BindView(R.id.tv_tips1)
    TextView mTips1;
    @BindView(R.id.tv_tips2)
    TextView mTips2;
    @BindView(R.id.tv_tips3)
    TextView mTips3;
    @BindView(R.id.tv_skip)
    TextView mSkipView;
    @BindView(R.id.tv_trim_preview)
    TextView mPreviewTv;

    private final int STEP_FIRST = 1;
    private final int STEP_SECOND = 2;
    private final int STEP_THIRD = 3;
    /**
     * Steps only move forward, from 1 to 3, in onViewClick.
     */
    private int mCurrentStep = STEP_FIRST;

    private String mVideoPath;
    private int mVideoDuration;
    private long mStartTime;
    private long mEndTime;

    protected TrimVideoGuidanceDialog(Context context, int themeResId, String videoPath, int videoDuration, long startTime, long endTime) {
        super(context, themeResId);
        mVideoPath = videoPath;
        mVideoDuration = videoDuration;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trim_video_guidance);
        // The window is stretched to full screen after setContentView so the guide covers the
        // whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Binding must come before the slider and labels below are used, since it fills those
        // fields.
        ButterKnife.bind(this);
        mTrimRangeSeekBar.setVideoInfo(mVideoPath, mVideoDuration, mStartTime, mEndTime);
        mRangeSeekBarContainer.setTime(mStartTime, mEndTime);
        FontUtil.setCustomFont(mTips1, mTips2, mTips3, mSkipView,mPreviewTv);
        //去掉 AlertDialog 的窗口动画
        getWindow().setWindowAnimations(0);
    }

    @OnClick({R.id.empty_view, R.id.tv_skip})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view:
                // Panels are made INVISIBLE rather than GONE, so the layout does not shift between
                // steps.
                switch (mCurrentStep) {
                    case STEP_FIRST:
                        mLayoutStep1.setVisibility(View.INVISIBLE);
                        mLayoutStep2.setVisibility(View.VISIBLE);
                        mCurrentStep = STEP_SECOND;
                        break;
                    case STEP_SECOND:
                        mLayoutStep2.setVisibility(View.INVISIBLE);
                        mLayoutStep3.setVisibility(View.VISIBLE);
                        mCurrentStep = STEP_THIRD;
                        break;
                    case STEP_THIRD:
                        dismiss();
                        break;

                }
                break;
            case R.id.tv_skip:
                dismiss();
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
