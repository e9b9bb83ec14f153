/*
 * Maps each item type to a layout: type 0 uses the on-device layout and DefaultBitmapBean.TYPE
 * uses the image layout. convert only fills rows that are DefaultBitmapBean, setting their image
 * from the stored resource id.
 */
package com.sylelin.xvideo.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.DefaultBitmapBean;

import java.util.List;

/**
 * Background list of VideoBackgroundActivity: the on-device entry (OnDeviceBean, type 0), then the
 * built-in images (DefaultBitmapBean).
 */
public class BgImageAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public BgImageAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_bg_on_device);
        addItemType(DefaultBitmapBean.TYPE, R.layout.item_bg_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Other rows, such as the type-0 entry, get nothing set and show their layout as inflated.
        if (item instanceof DefaultBitmapBean) {
            helper.setImageResource(R.id.item_bg_iv, ((DefaultBitmapBean) item).getResId());
        }
    }
}
