/*
 * Holds one folder's name, path and video count as a list entity. Its view type comes from a
 * settable field rather than a constant.
 */
package com.sylelin.xvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FolderInfoBean implements MultiItemEntity {
    /**
     * Defaults to 0 until setItemType runs. getItemType hands it to the multi-item adapter, which
     * uses it to choose the row layout.
     */
    private int mItemType = 0;
    private String mFolderName;
    private int mVideoNum;
    private String mFolderPath;

    public void setItemType(int itemType){
        mItemType = itemType;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String mFolderName) {
        this.mFolderName = mFolderName;
    }

    public int getVideoNum() {
        return mVideoNum;
    }

    public void setVideoNum(int mVideoNum) {
        this.mVideoNum = mVideoNum;
    }

    public String getFolderPath() {
        return mFolderPath;
    }

    public void setFolderPath(String mFolderPath) {
        this.mFolderPath = mFolderPath;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }
}
