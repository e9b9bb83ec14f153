/*
 * Declares a fieldless list entity whose item type is always 0.
 */
package com.sylelin.xvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class OnDeviceBean implements MultiItemEntity {

    public OnDeviceBean() {
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
