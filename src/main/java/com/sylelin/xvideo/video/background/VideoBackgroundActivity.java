/*
 * Screen for choosing a background image for a video under edit, built on the shared
 * player-editing activity. In initIntent it takes a cloned copy of the shared player info, and the
 * view setup fills a horizontal list with one on-device entry and four default drawable entries.
 * Saving posts a refresh event through EventBus and closes the screen without writing the copy
 * back. Going back writes the copy back with its background bitmap cleared.
 */
package com.sylelin.xvideo.video.background;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.adapter.BgImageAdapter;
import com.sylelin.xvideo.bean.DefaultBitmapBean;
import com.sylelin.xvideo.bean.OnDeviceBean;
import com.sylelin.xvideo.bean.VideoEditPreviewSaveEvent;
import com.sylelin.xvideo.bean.VideoEditRefreshEvent;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfo;
import com.sylelin.xvideo.ui.video.player.info.VideoEditPlayerInfoHelper;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.video.VideoEditWithPlayerActivity;
import com.sylelin.xvideo.widget.HorizontalSpaceItemDecoration;
import com.zentetec.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoBackgroundActivity extends VideoEditWithPlayerActivity implements BaseQuickAdapter.OnItemClickListener,
        View.OnClickListener {

    TextView mTvPreview;
    RecyclerView mIvBgRecyclerView;

    private VideoEditPlayerInfo mVideoEditPlayerInfo;

    private BgImageAdapter mBgImageAdapter;

    /**
     * Puts the path in the intent under the key "extra_video_path" and starts this screen from the
     * given context.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoBackgroundActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected int getTvSaveName() {
        return 0;
    }

    @Override
    protected int getTitleName() {
        return R.string.background_image;
    }

    /**
     * Whether the in-app id is shown follows the inherited mNeedToSaveHere flag.
     */
    @Override
    protected boolean shouldShowInAppId() {
        return mNeedToSaveHere;
    }

    /**
     * Edits on this screen go to a private clone of the shared player info. They reach the shared
     * state only when onBackPressed passes the clone to VideoEditPlayerInfoHelper.update.
     */
    @Override
    protected void initIntent() {
        super.initIntent();
        mVideoEditPlayerInfo = VideoEditPlayerInfoHelper.cloneInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // Sets the tool area's layout before looking up the preview text and the list, because
        // those views come from that layout.
        setToolContentRes(R.layout.activity_background_video);
        mTvPreview = findViewById(R.id.tv_preview);
        mIvBgRecyclerView = findViewById(R.id.iv_bg_list);
        mTvPreview.setOnClickListener(this);
        mVideoEditPlayer.setClick2Start(true);
        FontUtil.setCustomFontBold(mTvPreview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mIvBgRecyclerView.setLayoutManager(linearLayoutManager);
        // A gap of 16 dp, converted to pixels for the current screen density, between neighbouring
        // list items.
        mIvBgRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(DeviceUtils.dip2px(16.0F)));

        // Item order matters to the adapter: position 0 is the on-device entry, and positions 1 to
        // 4 are DefaultBitmapBean items that all use the same store_more drawable.
        List<MultiItemEntity> list = new ArrayList<>();
        list.add(new OnDeviceBean());
        list.add(new DefaultBitmapBean(R.drawable.store_more));
        list.add(new DefaultBitmapBean(R.drawable.store_more));
        list.add(new DefaultBitmapBean(R.drawable.store_more));
        list.add(new DefaultBitmapBean(R.drawable.store_more));

        mBgImageAdapter = new BgImageAdapter(list);
        mIvBgRecyclerView.setAdapter(mBgImageAdapter);
        mBgImageAdapter.setOnItemClickListener(this);
    }

    /**
     * Posts the event from getRefreshSpeedEvent and finishes. The cloned player info is not passed
     * to the helper on this path.
     */
    @Override
    protected void onClickSave() {
        EventBus.getDefault().post(VideoEditRefreshEvent.getRefreshSpeedEvent());
        finish();
    }

    /**
     * super.onBackPressed runs first, but the code after it still runs. The clone's background
     * bitmap is set to null before update, so the shared player info is replaced by a copy with no
     * background bitmap.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mVideoEditPlayerInfo.mBgInfo.bitmap = null;

        VideoEditPlayerInfoHelper.update(mVideoEditPlayerInfo);
    }

    /**
     * With ThreadMode.POSTING the event is delivered on whichever thread posts it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(VideoEditPreviewSaveEvent videoEditPreviewSaveEvent) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
