package com.sylelin.xvideo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.FilterBean;

import java.util.List;

/**
 * The filter list of the filter screen. Only one item is selected at a time.
 */
public class FilterAdapter extends BaseQuickAdapter<FilterBean, BaseViewHolder> {

    public FilterAdapter(int layoutResId, List<FilterBean> data) {
        super(layoutResId, data);
    }

    /**
     * Moves the selection to position, redrawing only the old and the new item.
     */
    public void exChangeStatus(int position) {
        List<FilterBean> data = getData();
        for (int i = 0; i < data.size(); i++) {
            FilterBean bean = data.get(i);
            boolean selected = i == position;
            if (bean.isSelected() != selected) {
                bean.setSelected(selected);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterBean item) {
        ImageView image = helper.itemView.findViewById(R.id.iv_filter);
        TextView name = helper.itemView.findViewById(R.id.tv_filter_name);
        image.setImageResource(item.getImgRes());
        image.setSelected(item.isSelected());
        name.setText(item.getName());
        name.setSelected(item.isSelected());
    }
}
