/*
 * Shows a list of online music fetched as JSON, filters it by mood label tabs, and downloads
 * tracks through a serial queue so the user can play or pick one. request loads the list through
 * OkGo with a cache, and handleSuccess splits it into per-label lists that updateMusicDatas swaps
 * into OnlineMusicAdapter when a label tab is tapped. Row taps and taps on a row's controller
 * either play or return a stored track through MusicListActivity, or add the track to three
 * parallel queues whose head startDownloadMusic fetches. Each download that ends starts the next,
 * and the adapter is told of queue changes by name so it can draw progress, waiting and downloaded
 * states.
 */
package com.sylelin.xvideo.video.music;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.OnlineMusicDataBean;
import com.sylelin.xvideo.bean.OnlineMusicResult;
import com.sylelin.xvideo.utils.FileUtils;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.widget.MusicLabelItemDecoration;
import com.sylelin.xvideo.widget.RecyclerEmptyView;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.http.JsonCallback;
import com.zentetec.common.log.DLog;
import com.zentetec.common.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives row taps and row child-view taps from OnlineMusicAdapter; the host must be a
 * MusicListActivity, since onAttach casts the context to it.
 */
public class OnLineMusicFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener
        , BaseQuickAdapter.OnItemChildClickListener {


    /**
     * Set in onCreateView; unbinding in onDestroyView nulls the bound views, which is why the
     * callbacks below check mSwipeRefreshLayoutOnlineMusic for null before touching the UI.
     */
    Unbinder unbinder;

    private static final String TAG = "OnLineMusicFragment";
    @BindView(R.id.recyclerView_online_music)
    RecyclerView mRecyclerViewOnlineMusic;
    @BindView(R.id.swipeRefreshLayout_online_music)
    SwipeRefreshLayout mSwipeRefreshLayoutOnlineMusic;
    @BindView(R.id.recyclerView_label)
    RecyclerView mRecyclerViewLabel;

    private OnlineMusicAdapter mAdapter;
    private MusicListActivity mMusicListActivity;
    /**
     * Adapter position of the last tapped row, passed to the adapter when the playing state is
     * updated.
     */
    private int CurrentPosition;

    //缓存数据
    private List<MultiItemEntity> mAllData;
    /**
     * One list per mood label, each refilled by handleSuccess; they are created empty in initView
     * so they exist before any data arrives.
     */
    private List<MultiItemEntity> mHappyData;
    private List<MultiItemEntity> mSadData;
    private List<MultiItemEntity> mDramaticData;
    private List<MultiItemEntity> mRomanticData;
    private List<MultiItemEntity> mBrightData;

    /**
     * Three parallel queues: index 0 is the track downloading now and the rest wait. The code
     * below adds and removes entries in all three together, so index 0 of each refers to the same
     * track.
     */
    private LinkedList<Integer> downloadPositions = new LinkedList<>();
    private LinkedList<String> downloadurls = new LinkedList<>();
    private LinkedList<String> musicNames = new LinkedList<>();
    private OnlineMusicLabelAdapter mLableNameAdapter;
    private RecyclerEmptyView mEmptyView;
    /**
     * Set just before a download is cancelled on purpose so the following onError skips the
     * failure toast; onError resets it.
     */
    private boolean isUserCancel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        mMusicListActivity = (MusicListActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_music, container, false);
        // Views must be bound before initView uses them; initData(false) lets a cached list that
        // is still within its lifetime show without a network call.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initData(false);
        return view;
    }

    private void initView() {
        mAdapter = new OnlineMusicAdapter(mMusicListActivity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mMusicListActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerViewOnlineMusic.setLayoutManager(linearLayoutManager);
        mRecyclerViewOnlineMusic.setAdapter(mAdapter);

        mLableNameAdapter = new OnlineMusicLabelAdapter();
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mMusicListActivity);
        linearLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerViewLabel.setLayoutManager(linearLayoutManager1);
        mRecyclerViewLabel.setAdapter(mLableNameAdapter);
        mRecyclerViewLabel.addItemDecoration(new MusicLabelItemDecoration(DeviceUtils.dip2px(8)));
        mLableNameAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the tab that is already selected does nothing, so the list isn't reset.
                if (position == mLableNameAdapter.getSelectPosition()) {
                    return;
                }
                // The tab index picks the list in updateMusicDatas: 0 is all, then Happy, Sad,
                // Dramatic, Romantic and Bright.
                mLableNameAdapter.updateSelectPosition(position);
                updateMusicDatas(position);


            }
        });


        mSwipeRefreshLayoutOnlineMusic.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh passes true, which asks the network first and falls back to
                // the cache only if the request fails.
                initData(true);
            }
        });
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        mEmptyView = new RecyclerEmptyView(getActivity());
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view doubles as a retry button; the spinner is started here because no
                // swipe gesture started it.
                mSwipeRefreshLayoutOnlineMusic.setRefreshing(true);
                initData(true);
            }
        });
        // The empty view shows whenever the adapter has no rows, for example before the first
        // response or after a load error.
        mAdapter.setEmptyView(mEmptyView);
        mEmptyView.setText(ComponentContext.getContext().getString(R.string.fail_connect_click_retry));

        mAllData = new ArrayList<>();
        mHappyData = new ArrayList<>();
        mSadData = new ArrayList<>();
        mDramaticData = new ArrayList<>();
        mRomanticData = new ArrayList<>();
        mBrightData = new ArrayList<>();
    }

    /**
     * isNeedNoCaCh true forces a network request first; false lets a cached copy be used.
     */
    private void initData(boolean isNeedNoCaCh) {
        if (getActivity() == null) {
            return;
        }

        // OkGo is initialised with the application each time before a request is built.
        OkGo.getInstance().init(getActivity().getApplication());
        // Null here means the views are already unbound, so the callbacks would have nothing to
        // update.
        if (mSwipeRefreshLayoutOnlineMusic == null) {
            return;
        }
        try {
            request(isNeedNoCaCh);
        } catch (Exception e) {
                // If building or starting the request throws, OkGo's whole cache is cleared and
                // the request is tried once more; an exception from the second try is not caught.
                CacheManager.getInstance().clear();
            request(isNeedNoCaCh);
        }
    }

    private void request(boolean isNeedNoCaCh) {
        // The tag ties the request to this fragment, and the cache entry lives for 28,800,000 ms,
        // which is eight hours.
        GetRequest<OnlineMusicResult> get = OkGo.<OnlineMusicResult>get("http://api.example/onlineservice/onlinemusic")
                .tag(this)
                .cacheKey("ONLINE_MUSIC_CACKE_KEY")
                .cacheTime(28800000L);

        // With true, REQUEST_FAILED_READ_CACHE goes to the network and reads the cache only on
        // failure; with false, IF_NONE_CACHE_REQUEST uses a cached copy if one exists and requests
        // only when there is none.
        get.cacheMode(isNeedNoCaCh ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.IF_NONE_CACHE_REQUEST).execute(
                new JsonCallback<OnlineMusicResult>() {
                    @Override
                    public void onStart(Request<OnlineMusicResult, ? extends Request> request) {
                        /**
                         *  正在加载的时候
                         */
                        if (mSwipeRefreshLayoutOnlineMusic == null) {
                            return;
                        }

                        mSwipeRefreshLayoutOnlineMusic.setRefreshing(true);

                    }

                    @Override
                    public void onSuccess(Response<OnlineMusicResult> response) {

                        if (mSwipeRefreshLayoutOnlineMusic == null) {
                            return;
                        }
                        DLog.d(TAG, "onSuccess");

                        OnlineMusicResult result = response.body();
                        // A body that reports failure or carries no data only toasts its message;
                        // the current rows stay as they are.
                        if (result.isSuccess() && result.getData() != null) {
                            handleSuccess(result.getData());
                        } else {
                            handleFailed(result.getMessage());
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<OnlineMusicResult> response) {
                        if (mSwipeRefreshLayoutOnlineMusic == null) {
                            return;
                        }
                        DLog.d(TAG, "onCacheSuccess");
                        OnlineMusicResult result = response.body();
                        if (result.isSuccess() && result.getData() != null) {
                            handleSuccess(result.getData());
                        } else {
                            handleFailed(result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<OnlineMusicResult> response) {
                        /**
                         * 加载失败，显示无网络空页面
                         */

                        if (mSwipeRefreshLayoutOnlineMusic == null) {
                            return;
                        }
                        mEmptyView.setText(ComponentContext.getContext().getString(R.string.fail_connect_click_retry));
                        // Clearing the rows lets the empty view with its retry text show.
                        mAdapter.setNewData(null);
                        mAdapter.setEmptyView(mEmptyView);
                    }

                    /**
                     * 不管加载成功还是失败，都会回调
                     */
                    @Override
                    public void onFinish() {
                        if (mSwipeRefreshLayoutOnlineMusic == null) {
                            return;
                        }
                        mSwipeRefreshLayoutOnlineMusic.setRefreshing(false);
                    }
                });
    }

    private void handleFailed(String message) {
        ToastUtils.showShort(message);
    }

    /**
     * Rebuilds every label list from a fresh response. All lists are cleared first so a reload
     * doesn't add duplicates; each item goes into mAllData and, if its label exactly matches one
     * of the five case-sensitive names, into that label's list too, so an item labelled "happy" or
     * "Jazz" appears only under All. The selected tab is then redrawn with the new data.
     */
    private void handleSuccess(List<OnlineMusicDataBean> data) {


        mAllData.clear();
        mBrightData.clear();
        mDramaticData.clear();
        mHappyData.clear();
        mRomanticData.clear();
        mSadData.clear();
        mAllData.addAll(data);
        /**
         * 分类
         */
        for (OnlineMusicDataBean album : data) {
            String label = album.getLabel();
            switch (label) {
                case "Bright"://开朗
                    mBrightData.add(album);
                    break;
                case "Dramatic":// 戏剧性的
                    mDramaticData.add(album);
                    break;
                case "Happy"://欢乐
                    mHappyData.add(album);
                    break;
                case "Romantic"://浪漫
                    mRomanticData.add(album);
                    break;
                case "Sad":// 悲伤
                    mSadData.add(album);
                    break;
                default:
                    break;
            }
        }
        updateMusicDatas(mLableNameAdapter.getSelectPosition());

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        isUserCancel = true;
        OkGo.getInstance().cancelAll();
    }

    /**
     * Marks rows whose path equals path as playing; an empty or null path leaves the display
     * unchanged.
     */
    public void upDataPlayingState(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mAdapter.setPlayingMusicPath(path,CurrentPosition);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A track not yet stored is queued: it starts at once if nothing is downloading, otherwise it
     * waits and the adapter shows it as waiting, and a name already queued is ignored. A stored
     * track's path goes to MusicListActivity for playback.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DLog.d(TAG, "onItemClick");

        CurrentPosition = position;
        OnlineMusicDataBean musicDataBean = (OnlineMusicDataBean) mAdapter.getItem(position);
        if (musicDataBean == null) {
            return;
        }
        String musicName = musicDataBean.getName();
        // Stored tracks are looked up by name, not by URL.
        if (!FileUtils.isOnlineMusicExistsByName(musicName)) {
            if (musicNames.size() > 0) {
                if (musicNames.contains(musicName)) {
                    DLog.d(TAG, "已加入下载队列，不处理： " + position);
                    return;
                }
                downloadPositions.add(position);
                downloadurls.add(musicDataBean.getUrl());
                musicNames.add(musicDataBean.getName());
                mAdapter.notifyWaitDownloadPosition(musicName);
            } else {
                downloadPositions.add(position);
                downloadurls.add(musicDataBean.getUrl());
                musicNames.add(musicDataBean.getName());
                startDownloadMusic(downloadurls.getFirst(), musicNames.getFirst());
            }
            return;
        }

        if (mMusicListActivity != null) {
            if (!TextUtils.isEmpty(musicDataBean.getPath())) {
                mMusicListActivity.setMediaMusicPath(musicDataBean.getPath());
            }
        }
    }

    /**
     * A stored track that isn't queued is returned to MusicListActivity as a MusicBean built from
     * its cached file path. Otherwise the tap toggles: on the track downloading now it cancels
     * that download, on a waiting track it takes it out of the queue, on any other track it queues
     * it, and with an empty queue it starts the download at once.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        OnlineMusicDataBean musicDataBean = (OnlineMusicDataBean) mAdapter.getItem(position);
        if (musicDataBean == null) {
            return;
        }
        String musicName = musicDataBean.getName();
        if (FileUtils.isOnlineMusicExistsByName(musicDataBean.getName())) {
            if (!musicNames.contains(musicName)) {
                if (mMusicListActivity != null) {
                    mMusicListActivity.setResult(new MusicBean(FileUtils.getCacheMusicPath(musicDataBean.getUrl()), musicDataBean.getName(), musicDataBean.getAuthor()));
                }
                return;
            }
        }

        if (musicNames.size() > 0) {

            // The head is matched ignoring case, while contains below matches names exactly.
            if (musicNames.getFirst().equalsIgnoreCase(musicName)) {
                //正在下载，置为手动取消
                isUserCancel = true;
                // The download was tagged with its URL, so cancelling that tag stops it; its
                // onError then pops the head and starts the next track.
                OkGo.getInstance().cancelTag(downloadurls.getFirst());
            } else {
                //已在等待队列中则移出，否则加入等待队列
                if (musicNames.contains(musicName)) {
                    // Integer.valueOf makes remove drop the element equal to position rather than
                    // the element at index position.
                    downloadPositions.remove(Integer.valueOf(position));
                    downloadurls.remove(musicDataBean.getUrl());
                    musicNames.remove(musicDataBean.getName());
                    mAdapter.notifyCancelDownload(musicName);
                } else {
                    downloadPositions.add(position);
                    downloadurls.add(musicDataBean.getUrl());
                    musicNames.add(musicDataBean.getName());
                    mAdapter.notifyWaitDownloadPosition(musicName);
                }

            }

        } else {
            //开始下载
            downloadPositions.add(position);
            downloadurls.add(musicDataBean.getUrl());
            musicNames.add(musicDataBean.getName());
            startDownloadMusic(downloadurls.getFirst(), musicNames.getFirst());

        }

    }

    /**
     * Downloads url into the online music cache directory, with null as the file name so OkGo
     * derives it. The request is tagged with url so onItemChildClick can cancel it. Every caller
     * passes the queue head, and success, or an error while url is still the head, starts the next
     * head, so downloads run one at a time.
     */
    private void startDownloadMusic(String url, String musicName) {
        com.lzy.okgo.OkGo.<File>get(url)
                .tag(url)
                .execute(new FileCallback(FileUtils.getOnlineMusicCacheDir(), null) {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        // Progress 0 adds the name to the adapter's queue if absent, so the row
                        // shows as downloading.
                        mAdapter.notifyDownloadPosition(musicName, 0);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        long currentSize = progress.currentSize;
                        long totalSize = progress.totalSize;
                        // Whole percent done: 512,000 of 2,048,000 bytes gives 51,200,000 /
                        // 2,048,000 = 25. Multiplying before dividing keeps the result from
                        // truncating to 0.
                        long currentPos = currentSize * 100 / totalSize;
                        mAdapter.notifyDownloadPosition(musicName, currentPos);
                        DLog.d(TAG, "progress:" + currentPos);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        DLog.d(TAG, response.body().getPath());
                        FileUtils.creatMusicNameCacheFile(musicName);
                        // The finished head is dropped from all three queues, then the next
                        // waiting track, if any, starts.
                        downloadPositions.removeFirst();
                        downloadurls.removeFirst();
                        musicNames.removeFirst();
                        if (musicNames.size() > 0) {
                            startDownloadMusic(downloadurls.getFirst(), musicNames.getFirst());
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // A user cancel sets isUserCancel first, so only other failures toast; the
                        // flag is cleared either way so the next error is reported.
                        if (!isUserCancel) {
                            ToastUtils.showShort(ComponentContext.getContext().getString(R.string.fail_download_music));
                        }
                        isUserCancel = false;

                        if (musicNames.size() > 0) {
                            // Acts only when this callback's URL is still the head; an error for a
                            // download that is no longer the head leaves the queue alone.
                            if (downloadurls.getFirst().equals(url)) {
                                mAdapter.notifyCancelDownload(musicNames.getFirst());
                                downloadPositions.removeFirst();
                                downloadurls.removeFirst();
                                musicNames.removeFirst();
                                // The file at the cached path for url is deleted after the failed
                                // or cancelled download.
                                FileUtils.deleteOnlineMusic(FileUtils.getCacheMusicPath(url));
                                if (mSwipeRefreshLayoutOnlineMusic == null) {
                                    // The view is gone, so the waiting entries are dropped
                                    // instead of started.
                                    downloadPositions.clear();
                                    downloadurls.clear();
                                    musicNames.clear();
                                } else if (musicNames.size() > 0) {
                                    startDownloadMusic(downloadurls.getFirst(), musicNames.getFirst());
                                }
                            }
                        }

                    }
                });
    }


    /**
     * Shows the list for a label tab: 0 all, 1 Happy, 2 Sad, 3 Dramatic, 4 Romantic, 5 Bright; any
     * other value changes nothing. Called on tab taps and after each load so the selected tab
     * shows fresh data.
     */
    public void updateMusicDatas(int position) {
        String songType = "";
        switch (position) {
            case 0:{
                songType = ComponentContext.getContext().getString(R.string.online_music_all);
                mAdapter.setNewData(mAllData);
                mAdapter.notifyDataSetChanged();
            }break;

            case 1:{
                songType = ComponentContext.getContext().getString(R.string.online_music_happy);
                mAdapter.setNewData(mHappyData);
                mAdapter.notifyDataSetChanged();
            }break;

            case 2:{
                songType = ComponentContext.getContext().getString(R.string.online_music_sad);
                mAdapter.setNewData(mSadData);
                mAdapter.notifyDataSetChanged();
            }break;
            case 3:{
                songType = ComponentContext.getContext().getString(R.string.online_music_dramatic);
                mAdapter.setNewData(mDramaticData);
                mAdapter.notifyDataSetChanged();
            }break;
            case 4:{
                songType = ComponentContext.getContext().getString(R.string.online_music_romantic);
                mAdapter.setNewData(mRomanticData);
                mAdapter.notifyDataSetChanged();
            }break;
            case 5:{
                songType = ComponentContext.getContext().getString(R.string.online_music_bright);
                mAdapter.setNewData(mBrightData);
                mAdapter.notifyDataSetChanged();
            }break;
        }
    }


}
