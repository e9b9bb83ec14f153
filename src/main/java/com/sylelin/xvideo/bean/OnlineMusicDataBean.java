package com.sylelin.xvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.sylelin.xvideo.utils.FileUtils;
import com.sylelin.xvideo.video.music.OnlineMusicAdapter;

/**
 * One track of the online music list: its name, download url, author, mood label (Happy, Sad,
 * Dramatic, Romantic or Bright) and size as shown in the row.
 */
public class OnlineMusicDataBean implements MultiItemEntity {
    private String name;
    private String url;
    private String author;
    private String label;
    private String size;

    @Override
    public int getItemType() {
        return OnlineMusicAdapter.ONLINE_MUSIC_TYPE;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public String getLabel() {
        return label;
    }

    public String getSize() {
        return size;
    }

    /**
     * Where the track is, or will be, once downloaded.
     */
    public String getPath() {
        return FileUtils.getCacheMusicPath(url);
    }
}
