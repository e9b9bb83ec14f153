/*
 * Renders each online track as a row with name, size, play-state icon and a download controller,
 * using a single view type. The fragment owns the download queue and calls the notify methods to
 * mirror it here as a list of names, whose head shows the shared progress value while later names
 * show zero. Rows not in that list show whether the track is already stored, and
 * setPlayingMusicPath picks which rows show the stop icon.
 */
package com.sylelin.xvideo.video.music;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.OnlineMusicDataBean;
import com.sylelin.xvideo.utils.FileUtils;
import com.sylelin.xvideo.utils.FontUtil;
import com.sylelin.xvideo.widget.MusicThreeControllerView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Items must be OnlineMusicDataBean, since convert casts each one.
 */
public class OnlineMusicAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    public static int ONLINE_MUSIC_TYPE = 0;
    private String mPlayingMusicPath;
    /**
     * Percent done of the download at the head of downloadQueueMusicNames, shared by every row.
     */
    private float mProgress;

    public OnlineMusicAdapter(FragmentActivity mContext) {
        super(new ArrayList<MultiItemEntity>());
        this.mContext = mContext;
        addItemType(ONLINE_MUSIC_TYPE, R.layout.item_online_music);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        OnlineMusicDataBean musicDataBean = (OnlineMusicDataBean) item;
        TextView textViewMusicName = helper.getView(R.id.tv_music_name);
        TextView textViewMusicSize = helper.getView(R.id.tv_music_size);
        MusicThreeControllerView view = helper.getView(R.id.mtc_view);
        // Taps on the controller view go to the fragment's onItemChildClick instead of
        // onItemClick.
        helper.addOnClickListener(R.id.mtc_view);
        FontUtil.setCustomFont(textViewMusicName, textViewMusicSize);
        String musicName = musicDataBean.getName();
        textViewMusicName.setText(musicName);
        textViewMusicSize.setText(musicDataBean.getSize());
        // A row whose path equals the playing path gets the stop icon; while no playing path is
        // set, rows show play.
        if (musicDataBean.getPath().equals(mPlayingMusicPath)) {
            helper.setImageResource(R.id.iv_online_music_state, R.drawable.icon_music_stop);
        } else {
            helper.setImageResource(R.id.iv_online_music_state, R.drawable.icon_music_play);
        }

        boolean isCacheMusicFileExists = FileUtils.isOnlineMusicExistsByName(musicDataBean.getName());
        //下载队列中显示进度，未在队列中：显示下载或已下载标志
        int position = helper.getAdapterPosition();
        // Names here match exactly, while the head check ignores case.
        if (downloadQueueMusicNames.contains(musicName)) {
            if(downloadQueueMusicNames.getFirst().equalsIgnoreCase(musicName)){
                view.setProgress(mProgress);
            }else {
                view.setProgress(0);
            }
        } else {
            if(isCacheMusicFileExists){
                view.setHasDownload(true);
            }else {
                view.setHasDownload(false);
            }
        }

    }

    /**
     * Stores the path convert compares against and redraws every row.
     */
    public void setPlayingMusicPath(String playingMusicPath,int position) {
        mPlayingMusicPath = playingMusicPath;
        notifyDataSetChanged();
    }

    /**
     * Position-keyed queue kept by the int overloads, beside the name-keyed queue convert reads.
     */
    private LinkedList<Integer> downloadQueuePosition = new LinkedList();
    private LinkedList<String> downloadQueueMusicNames = new LinkedList();

    /**
     * Same queue rules as the name-keyed overload below, applied to downloadQueuePosition.
     */
    public void notifyDownloadPosition(int position, long progress) {
        mProgress = progress;
        if (downloadQueuePosition.size() == 0) {
            downloadQueuePosition.add(position);
        } else {
            if (!downloadQueuePosition.contains(position)) {
                downloadQueuePosition.add(position);
            }
        }
        if (progress == 100) {
            if (downloadQueuePosition.size() > 0) {
                downloadQueuePosition.removeFirst();
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Sets the shared progress and adds musicName if absent. At 100 the head is removed and
     * progress reset to 0, so the finished row falls back to the stored or not-stored display; for
     * example, 40 for a name already queued just redraws with 40.
     */
    public void notifyDownloadPosition(String musicName, long progress) {
        mProgress = progress;
        if (downloadQueueMusicNames.size() == 0) {
            downloadQueueMusicNames.add(musicName);
        } else {
            if (!downloadQueueMusicNames.contains(musicName)) {
                downloadQueueMusicNames.add(musicName);
            }
        }
        if (progress == 100) {
            if (downloadQueueMusicNames.size() > 0) {
                downloadQueueMusicNames.removeFirst();
                mProgress = 0;
            }

        }
        notifyDataSetChanged();
    }

    public void notifyWaitDownloadPosition(int position) {
        downloadQueuePosition.add(position);
        notifyDataSetChanged();
    }

    /**
     * Adds a waiting track; convert draws it with progress 0 until it becomes the head.
     */
    public void notifyWaitDownloadPosition(String musicName) {
        downloadQueueMusicNames.add(musicName);
        notifyDataSetChanged();
    }

    public void notifyCancelDownload(int position) {
        if (downloadQueuePosition.contains(position)) {
            downloadQueuePosition.remove(Integer.valueOf(position));
        }
        notifyDataSetChanged();
    }

    /**
     * Removes a cancelled track so its row falls back to the stored or not-stored display.
     */
    public void notifyCancelDownload(String musicName) {
        if (downloadQueueMusicNames.contains(musicName)) {
            downloadQueueMusicNames.remove(musicName);
        }
        notifyDataSetChanged();
    }
}
