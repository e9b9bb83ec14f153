/*
 * Reverses a video with an FFmpeg command that starts as soon as the view is built, then offers
 * the result. initView turns the ".temp" output path into ".mp4" and runs the command through
 * FFmpegHandler2, with this activity receiving its callbacks. The callbacks set two flags on the
 * UI thread, isReverseComplete and isReverseFailed. The reverse button checks them to open the
 * success screen, show an error, or show a progress dialog. If the dialog is visible when the job
 * completes, onComplete opens the success screen itself.
 */
package com.sylelin.xvideo.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylelin.xvideo.MergeDialog;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.EmptyBean;
import com.sylelin.xvideo.handler.FFmpegHandler2;
import com.sylelin.xvideo.handler.OnStatusChangedListener;
import com.sylelin.xvideo.utils.FFmpegUtil;
import com.sylelin.xvideo.utils.ToastUtils;
import com.zentetec.common.utils.FileUtil;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 倒序视频
 */
public class ReverseVideoActivity extends VideoEditWithPlayerActivity implements View.OnClickListener, OnStatusChangedListener {

    /**
     * Set on the UI thread in onComplete; onClick also requires the output file to exist before
     * opening it.
     */
    private boolean isReverseComplete;

    /**
     * Set once reversing fails. A click then reports the error instead of the progress dialog.
     */
    private boolean isReverseFailed;

    // 输出路径的extra键
    public static final String OUTPUT_PATH = "OUTPUT_PATH";
    /**
     * Created lazily on the first click made before the job has finished.
     */
    private MergeDialog mMergeDialog;
    private FFmpegHandler2 fFmpegHandler;
    /**
     * outputPath keeps the ".temp" name from the caller; mOutputPath is the ".mp4" path FFmpeg
     * actually writes.
     */
    private String outputPath;
    private String mOutputPath;

    public static void start(Context context, String videoPath, String outputPath) {
        Intent intent = new Intent(context, ReverseVideoActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra(OUTPUT_PATH, outputPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tool layout is set after super.onCreate, so the button can be found here.
        setToolContentRes(R.layout.layout_video_reverse);
        findViewById(R.id.btn_reverse).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        //倒序不需要保存btn
        mTvSave.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // The output path extra must be present, since replace is called on it directly.
        outputPath = intent.getStringExtra(OUTPUT_PATH);
        // 把路径中的.temp换成.mp4
        mOutputPath = outputPath.replace(".temp", ".mp4");
        fFmpegHandler = new FFmpegHandler2(this);
        // FFmpeg writes straight to the ".mp4" path, so no rename step is needed afterwards.
        String[] cmd = FFmpegUtil.reverseVideo(mVideoPath, mOutputPath);
        // The job starts before any click. Progress reported while no dialog is showing is
        // discarded by onProgress.
        fFmpegHandler.executeFFmpegCmd(cmd);
    }

    @Override
    protected int getTitleName() {
        return R.string.video_edit_tool_reverse;
    }

    @Override
    protected int getTvSaveName() {
        // Returns 0 because the save button is hidden for this screen.
        return 0;
    }

    @Override
    protected boolean shouldShowInAppId() {
        return false;
    }

    @Override
    public void onBegin() {

    }

    @Override
    protected void onClickSave() {

    }

    @Override
    public void onClick(View v) {
        // Success is checked first, so a finished file wins even if the failure flag was also set.
        if (isReverseComplete && FileUtil.isExistFile(mOutputPath)) {

            // Duration -1 and request code 1001 are passed; this class does not handle a result
            // for that code.
            VideoEditSuccessActivity.start(this, mOutputPath, -1, 1001);
        } else if (isReverseFailed) {
            ToastUtils.showShort(getString(R.string.merge_error));
        } else {
            if (mMergeDialog == null) {
                // The dialog is given duration 0, and its button only dismisses it; the FFmpeg job
                // keeps running.
                mMergeDialog = new MergeDialog(this, 0, view -> mMergeDialog.dismiss());
            }
            // A second click while the dialog is open does nothing, rather than showing it again.
            if (mMergeDialog.isShowing()) {
                return;
            }
            mMergeDialog.show();
        }
    }

    @Override
    public void onProgress(int progress, final long cdl) {
        // The int progress goes straight to the dialog, and only while it is visible.
        if (null != mMergeDialog && mMergeDialog.isShowing()) {
            mMergeDialog.setProgress(progress);
        }
    }

    @Override
    public void onContinue() {

    }

    @Override
    public void onComplete() {
        // The flag and dialog are changed only inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen navigates automatically only when the user is watching the dialog;
                // otherwise the flag lets a later click open the result.
                if (mMergeDialog != null && mMergeDialog.isShowing()) {
                    mMergeDialog.setMergeSuccess();
                    mMergeDialog.dismiss();
                    new File(mOutputPath);
                    VideoEditSuccessActivity.start(ReverseVideoActivity.this, mOutputPath, -1, 1001);
                }
                isReverseComplete = true;
            }
        });
    }

    @Override
    public void onError(String errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An error is always reported, and any visible dialog is dismissed.
                isReverseFailed = true;
                if (mMergeDialog != null && mMergeDialog.isShowing()) {
                    mMergeDialog.dismiss();
                }
                ToastUtils.showShort(getString(R.string.merge_error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void emptyEvent(EmptyBean emptyBean) {

    }
}
