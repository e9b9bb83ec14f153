/*
 * Base activity for video-processing screens that keeps the screen on, picks an output directory
 * and shows progress and loading dialogs. onCreate and onSaveInstanceState both strip saved
 * fragment state so fragments are not restored after recreation. Progress dialog methods act only
 * while the activity is resumed.
 */
package com.sylelin.xvideo.base;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.sylelin.xvideo.dialog.HandleProgressDialog;
import com.sylelin.xvideo.dialog.LoadingDialog;
import com.sylelin.xvideo.utils.CommonUtil;
import com.sylelin.xvideo.utils.FileUtil;

import java.io.File;

public class BaseHandleFFmepgActivity extends BaseAdActivity {

    private LoadingDialog loadingDialog;

    private HandleProgressDialog progressDialog;

    private Handler uiHandler;

    private String PATH;

    protected boolean mRewarded = false;
    String tag = "handle_video";

    /**
     * Bundle key under which saved fragment state is kept.
     */
    public static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop saved fragment state so fragments are not restored
        if (savedInstanceState != null) {
            // Must happen before super.onCreate, which restores fragments from this bundle.
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
        }
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PATH = Environment.getExternalStorageDirectory().getPath();
        if (null == PATH) {
            PATH = CommonUtil.getCameraPath();
        }
        uiHandler = new Handler();
    }

    /**
     * Example: PATH "/storage/emulated/0", millis 1234 and suffix ".mp4" give
     * "/storage/emulated/0/1234.mp4"; an existing file at that path is deleted first.
     */
    protected String getDefaultOutputFile(String suffix) {
        String outputPath = PATH + File.separator + System.currentTimeMillis() + suffix;
        boolean fileExists = FileUtil.checkFileExist(outputPath);
        if (fileExists) {
            FileUtil.deleteFile(outputPath);
        }
        return outputPath;
    }

    protected void showProgressDialog() {
        if (this.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        progressDialog = new HandleProgressDialog(this);
        progressDialog.show("progressDialog");
    }

    protected void showLoadingDialog() {
        loadingDialog = new LoadingDialog();
        loadingDialog.showDialog(getSupportFragmentManager());
    }

    protected void updateProgress(final int progress) {
        if (this.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        // Both this method and showProgressDialog require RESUMED, so after this line
        // progressDialog is non-null.
        if (null == progressDialog || progressDialog.isHidden()) showProgressDialog();
        progressDialog.setProgress(progress);
    }

    public void closeProgressDialog() {
        // The fields are not cleared, so a later updateProgress reuses the dismissed dialog unless
        // isHidden() reports it hidden.
        if (progressDialog != null) progressDialog.dismiss();
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public void execute(Runnable r) {
        // Runs synchronously on the calling thread.
        r.run();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Also removed on save, so the key never reaches the restored bundle.
            outState.remove(BUNDLE_FRAGMENTS_KEY);
        }
    }
}
