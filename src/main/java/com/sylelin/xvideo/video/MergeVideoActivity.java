/*
 * Combines several videos with FFmpeg behind a window shrunk to one pixel, so only a MergeDialog
 * with progress is visible. The caller passes input paths, a temporary output path containing
 * ".temp", and a duration. onCreate reads the extras, shows the dialog and starts the combine on
 * an AsyncTask, with this activity as the listener. Progress fills the dialog. On success the temp
 * file is renamed to its ".mp4" name and the success screen opens; on failure a toast appears and
 * the activity finishes 1.5 seconds later.
 */
package com.sylelin.xvideo.video;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sylelin.xvideo.MergeDialog;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.base.BaseActivity;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.video.videotrimmer.utils.VideoCombineManager;
import com.sylelin.xvideo.video.videotrimmer.utils.VideoCombiner;

import java.io.File;
import java.util.ArrayList;

public class MergeVideoActivity extends BaseActivity implements
        VideoCombiner.VideoCombineListener, View.OnClickListener {

    private static String VIDEO_PATHS = "VIDEO_PATHS";
    private static String OUTPUT_PATH = "OUTPUT_PATH";
    public static String DURATION = "DURATION";
    private String mTmpOutputPath;
    /**
     * Request code for the success screen; onActivityResult finishes this activity when a result
     * with this code returns.
     */
    public static final int TO_SUCCESS_ACTIVITY = 1001;
    private String mOutputPath;
    private MergeDialog mMergeDialog;
    private Handler mHandler;
    private ArrayList<String> mVideoPaths;
    private long mDuration;
    private AsyncTask<String, Object, Boolean> mSaveTask;


    /**
     * outpuputPath should contain ".temp"; initData derives the final name by swapping that part
     * for ".mp4".
     */
    public static void start(Context context, ArrayList<String> videoPaths, String outpuputPath, long duration) {
        Intent intent = new Intent(context, MergeVideoActivity.class);
        intent.putStringArrayListExtra(VIDEO_PATHS, videoPaths);
        intent.putExtra(OUTPUT_PATH, outpuputPath);
        intent.putExtra(DURATION, duration);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is created on the main thread, so runnables posted through it later run
        // there.
        mHandler = new Handler();
        final Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // 窗口缩成1像素，界面上只显示合并对话框
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        // initData must run before initView, because initView reads mDuration, mVideoPaths and
        // mTmpOutputPath.
        initData();
        initView();
    }

    private void initView() {
        // The dialog's click goes to onClick, which finishes the activity.
        mMergeDialog = new MergeDialog(this, mDuration, this::onClick);
        mMergeDialog.show();
        //在子线程中合并，避免卡住界面；对话框显示后再开始合并
        mSaveTask = new AsyncTask<String, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // The combiner writes to the temporary path; the task always returns true, so
                // success is known only through onCombineFinished.
                VideoCombineManager.getInstance().startVideoConbineWithFFMPEG(mVideoPaths, mTmpOutputPath, MergeVideoActivity.this);
                return true;
            }
        };
        mSaveTask.execute();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        mVideoPaths = intent.getStringArrayListExtra(VIDEO_PATHS);
        mTmpOutputPath = intent.getStringExtra((OUTPUT_PATH));
        mDuration = intent.getLongExtra(DURATION, 0);
        // Every ".temp" in the path is replaced, e.g. "/x/a.temp" becomes "/x/a.mp4".
        mOutputPath = mTmpOutputPath.replace(".temp", ".mp4");
    }

    @Override
    public void onProgress(float progress) {
        // Progress arrives as a fraction; 0.42 becomes 42 in the dialog.
        mMergeDialog.setProgress((int) (progress * 100));
    }

    @Override
    public void onCombineFinished(boolean success) {
        if (success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMergeDialog.setMergeSuccess();
                }
            });
            // The rename happens before the delayed start below, so the success screen receives
            // the ".mp4" path.
            new File(mTmpOutputPath).renameTo(new File(mOutputPath));
            //延时一下，dialog显示一回儿
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is started for a result with TO_SUCCESS_ACTIVITY, so returning from it
                    // closes this activity.
                    VideoEditSuccessActivity.start(MergeVideoActivity.this, mOutputPath, mDuration, TO_SUCCESS_ACTIVITY);
                }
            }, 300);

        } else {
            //合并失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMergeDialog.dismiss();
                    ToastUtils.showShort(getString(R.string.merge_error));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Pending delayed starts and finishes are dropped so none run after the activity is
            // gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mMergeDialog != null) {
            mMergeDialog.dismiss();
            mMergeDialog = null;
        }
        if (mSaveTask != null) {
            // cancel(true) asks the background combine thread to be interrupted.
            mSaveTask.cancel(true);
            mSaveTask = null;
        }
        // After cleanup the whole app process is terminated, on every destroy path, including a
        // normal finish.
        System.exit(0);
    }

    @Override
    public void onCombineProcessing(int current, int sum) {

    }

    @Override
    public void onCombineStart() {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_SUCCESS_ACTIVITY) {
            finish();
        }
    }
}
