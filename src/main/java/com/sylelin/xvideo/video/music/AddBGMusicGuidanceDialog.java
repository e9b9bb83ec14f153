/*
 * Shows a full-screen, four-step guide to adding background music, drawn over a snippet seek bar
 * for the given video. The constructor only stores the video path and times. onCreate sets the
 * layout, binds the views and builds the SnippetSeekBarHelper from those stored values. Taps on
 * the empty view then walk mCurrentStep forward one step at a time. The last step, or the skip
 * view, dismisses the dialog.
 */
package com.sylelin.xvideo.video.music;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.video.SnippetSeekBarHelper;
import com.sylelin.xvideo.widget.SnippetSeekBarContainer;

public class AddBGMusicGuidanceDialog extends AlertDialog {

    @BindView(R.id.snippetbar_container)
    SnippetSeekBarContainer mSnippetSeekBarContainer;

    @BindView(R.id.lly_step1)
    LinearLayout mLayoutStep1;
    @BindView(R.id.lly_step2)
    LinearLayout mLayoutStep2;
    @BindView(R.id.lly_step3)
    LinearLayout mLayoutStep3;
    @BindView(R.id.lly_step4)
    LinearLayout mLayoutStep4;

    @BindView(R.id.tv_tips1)
    TextView mTips1;
    @BindView(R.id.tv_tips2)
    TextView mTips2;
    @BindView(R.id.tv_tips3)
    TextView mTips3;
    @BindView(R.id.tv_tips4)
    TextView mTips4;

    @BindView(R.id.tv_preview_1)
    TextView mPreview1;
    @BindView(R.id.tv_add_music_1)
    TextView mAddMusic1;

    @BindView(R.id.tv_preview_2)
    TextView mPreview2;
    @BindView(R.id.tv_add_music_2)
    TextView mAddMusic2;

    @BindView(R.id.tv_music_example)
    TextView mMusciExample;

    /**
     * The step ids are compile-time constants because they serve as case labels in onViewClick.
     * mCurrentStep starts at the first step and only moves forward, one step per tap.
     */
    private final int STEP_FIRST = 1;
    private final int STEP_SECOND = 2;
    private final int STEP_THIRD = 3;
    private final int STEP_FOURTH = 4;
    private int mCurrentStep = STEP_FIRST;

    /**
     * Built once in onCreate, after the container view is bound, and not used again in this class.
     */
    private SnippetSeekBarHelper mSnippetSeekBarHelper;

    private String mVideoPath;
    private long mDuration;
    private long mStartTime;
    private long mEndTime;
    /**
     * Chooses which SnippetSeekBarHelper constructor onCreate calls; when it is false, mEndTime is
     * stored but never passed on.
     */
    private boolean mNeedEndTime;


    /**
     * Views do not exist yet at this point, so all view work is left to onCreate.
     */
    protected AddBGMusicGuidanceDialog(Context context , int themeId , String videoPath , long duration , long startTime, long endTime, boolean isNeedEndTime) {
        super(context, themeId);

        mVideoPath = videoPath;
        mDuration = duration;
        mStartTime = startTime;
        mEndTime = endTime;
        mNeedEndTime = isNeedEndTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, because binding looks up every
        // annotated view and fails if one is missing.
        setContentView(R.layout.dialog_add_music_guidance);

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ButterKnife.bind(this);

        // Zero clears the window animation resource, so the guide appears and disappears without a
        // transition.
        getWindow().setWindowAnimations(0);

        if(mNeedEndTime) {
            mSnippetSeekBarHelper = new SnippetSeekBarHelper(mSnippetSeekBarContainer, mVideoPath, mDuration, mStartTime, mEndTime);
        } else {
            mSnippetSeekBarHelper = new SnippetSeekBarHelper(mSnippetSeekBarContainer, mVideoPath, mDuration, mStartTime);
        }

        FontUtil.setCustomFont(mTips1, mTips2, mTips3, mTips4, mPreview1, mPreview2,  mAddMusic1, mAddMusic2, mMusciExample);
    }

    /**
     * Each tap on the empty view hides the current step layout and shows the next. Starting from
     * step one, three taps reach step four and a fourth tap dismisses. The skip view dismisses at
     * any step.
     */
    @OnClick({R.id.empty_view, R.id.tv_skip})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view:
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
                        mLayoutStep3.setVisibility(View.INVISIBLE);
                        mLayoutStep4.setVisibility(View.VISIBLE);
                        mCurrentStep = STEP_FOURTH;
                        break;
                    case STEP_FOURTH:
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
