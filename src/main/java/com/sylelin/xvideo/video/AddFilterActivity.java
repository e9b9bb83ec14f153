/*
 * Lets the user preview a filter on a video and then save a filtered copy. initView fills a
 * horizontal list with ten filter entries. A click marks the entry, stores its position in
 * selectFilterIndex and passes that position to the player's setFilter for preview. On save, the
 * same index picks a MagicFilterType from types, and a VideoClipper writes the whole clip with
 * that filter to a timestamped file. When it finishes, the file is passed to the media scanner and
 * the success screen opens, so the order of filterBeans and types must stay aligned by position.
 */
package com.sylelin.xvideo.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.sylelin.net.preference.SPDataManager;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.adapter.FilterAdapter;
import com.sylelin.xvideo.bean.EmptyBean;
import com.sylelin.xvideo.bean.FilterBean;
import com.sylelin.xvideo.dialog.LoadingDialog;
import com.sylelin.xvideo.handler.OnStatusChangedListener;
import com.sylelin.xvideo.record.GlobalConfig;
import com.sylelin.xvideo.utils.FolderHelper;
import com.sylelin.xvideo.utils.StatAgent;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.widget.FilterItemDecoration;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.thread.ThreadPool;
import com.ox.gpuimg.MagicFilterType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频添加滤镜
 */
public class AddFilterActivity extends VideoEditWithPlayerActivity implements View.OnClickListener, OnStatusChangedListener {

    /**
     * Opens the screen for one video; the path goes under "extra_video_path", the same key
     * ReverseVideoActivity.start uses.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, AddFilterActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        context.startActivity(intent);
    }

    private RecyclerView rvFilter;
    private List<FilterBean> filterBeans = new ArrayList<>();
    // 当前选中滤镜下标
    private int selectFilterIndex;
    private LoadingDialog loadingDialog;
    // 与滤镜列表一一对应的滤镜类型
    private MagicFilterType types[] = new MagicFilterType[]{MagicFilterType.NONE, MagicFilterType.ANTIQUE,
            MagicFilterType.INKWELL, MagicFilterType.BRANNAN, MagicFilterType.N1977, MagicFilterType.FREUD,
            MagicFilterType.HEFE, MagicFilterType.HUDSON, MagicFilterType.NASHVILLE, MagicFilterType.COOL};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启滤镜
        initFilter = true;
        // initFilter is assigned before super.onCreate so it is already true while the parent
        // class's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTitleName() {
        return R.string.add_filter;
    }

    @Override
    protected int getTvSaveName() {
        return R.string.save;
    }

    @Override
    protected boolean shouldShowInAppId() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        // The filter strip layout is placed into the tool area only after the parent's initView
        // has built the shared screen.
        setToolContentRes(R.layout.layout_video_add_filter);
        rvFilter = findViewById(R.id.rv_filter);
        // A horizontal, non-reversed list, so entry 0 (the original image) sits at the left edge.
        rvFilter.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvFilter.addItemDecoration(new FilterItemDecoration(this));

        // Only entry 0 starts selected, matching selectFilterIndex's default of 0; adding or
        // reordering entries here must be mirrored in types, or the saved file will use a
        // different filter than the one previewed.
        filterBeans.add(new FilterBean(R.drawable.f1, "原图", true));
        filterBeans.add(new FilterBean(R.drawable.f3, "黄昏", false));
        filterBeans.add(new FilterBean(R.drawable.f4, "黑白", false));
        filterBeans.add(new FilterBean(R.drawable.f5, "胶片日记", false));
        filterBeans.add(new FilterBean(R.drawable.f6, "黑金", false));
        filterBeans.add(new FilterBean(R.drawable.f2, "甜美", false));
        filterBeans.add(new FilterBean(R.drawable.f7, "柠檬", false));
        filterBeans.add(new FilterBean(R.drawable.f8, "清新", false));
        filterBeans.add(new FilterBean(R.drawable.f9, "港风", false));
        filterBeans.add(new FilterBean(R.drawable.f10, "夏天", false));
        FilterAdapter filterAdapter = new FilterAdapter(R.layout.item_filter, filterBeans);
        // Change animations are turned off on the next line so that toggling the selected item
        // redraws without a cross-fade.
        rvFilter.setAdapter(filterAdapter);
        ((SimpleItemAnimator) rvFilter.getItemAnimator()).setSupportsChangeAnimations(false);
        // 滤镜切换
        filterAdapter.setOnItemClickListener((adapter, view, position) -> {
            ((FilterAdapter) adapter).exChangeStatus(position);
            // The stored position is later used as an index into types, so it must stay within
            // that array's ten slots.
            selectFilterIndex = position;
            // The player receives the raw list position, not a MagicFilterType, so its own filter
            // order must match this list too.
            mVideoEditPlayer.setFilter(position);
        });
    }

    @Override
    public void onBegin() {

    }

    @Override
    protected void onClickSave() {

        // Index 0 is the unfiltered original (MagicFilterType.NONE), so saving it is refused with
        // a toast and nothing is encoded.
        if (selectFilterIndex == 0) {
            // 请先选择滤镜
            ToastUtils.showShort("请先选择滤镜");
            return;
        }

        StatAgent.onEvent(this, "save_click", "function_type", "视频添加滤镜");

        // Preview playback is paused before the encode starts.
        mVideoEditPlayer.pausePlay();

        SPDataManager.setAdOneTimeVip(false);
        SPDataManager.setIsUseFunction(true);

        final VideoClipper videoCutter = new VideoClipper();
        videoCutter.setInputVideoPath(mVideoPath);

        // The file name is the current time plus "_edited.mp4" in the edited-video directory; two
        // saves within the same second would produce the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        final String outputPath = GlobalConfig.getEditedVideoDirectory() + formatter.format(new Date()) + "_edited" + ".mp4";
        // 设置滤镜
        videoCutter.setFilterType(types[selectFilterIndex]);
        videoCutter.setOutputVideoPath(outputPath);
        videoCutter.setOnVideoCutFinishListener(new VideoClipper.OnVideoCutFinishListener() {
            @Override
            public void onFinish() {

                // The dialog, the media scan and the next activity are only touched inside
                // runUITask.
                ThreadPool.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        // 隐藏加载框
                        if (loadingDialog != null && loadingDialog.isAdded()) {
                            loadingDialog.dismiss();
                        }
                        // 通知系统更新
                        FolderHelper.broadcastVideoFile(ComponentContext.getContext(),
                                new File(outputPath), null, new FolderHelper.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri, int requestCode) {
                                        // The success screen is opened only after the scan reports
                                        // back, then this screen finishes so Back does not return
                                        // to it.
                                        VideoEditSuccessActivity.start(AddFilterActivity.this, outputPath,
                                                VideoEditSuccessActivity.BackTarget.BACK_TO_FILTER);
                                        finish();
                                    }
                                });
                    }
                });
            }

            @Override
            public void onFail() {
                // On failure the saving flag is cleared before the parent's onSaveFailed runs.
                mIsSaving = false;
                onSaveFailed();
            }
        });
        // The range starts at 0 and ends at the full player duration times 1000, so the whole
        // video is re-encoded. The saving UI appears only if clipVideo returns true; on false
        // nothing on screen changes.
        if (videoCutter.clipVideo(0L, mVideoEditPlayer.getDuration() * 1000)) {
            mIsSaving = true;
            showToolBarBtn(false);
            showVideoSavingAnim();
            // The progress bar is set once to a fixed 75; no code here updates it while encoding.
            mSavingAnimView.setProgress(75);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void emptyEvent(EmptyBean emptyBean) {

    }

    @Override
    public void onProgress(int progress, long time) {

    }

    @Override
    public void onContinue() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(String errorCode) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // The player is released before the parent's teardown.
        mVideoEditPlayer.destroy();
        super.onDestroy();
    }
}
