package com.sylelin.xvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A built-in background image in the background list (item type 1; OnDeviceBean is type 0).
 */
public class DefaultBitmapBean implements MultiItemEntity {
    public static final int TYPE = 1;

    private final int resId;

    public DefaultBitmapBean(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }
}
