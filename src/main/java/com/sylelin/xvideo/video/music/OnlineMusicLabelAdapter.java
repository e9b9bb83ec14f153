/*
 * Binds the six label strings from initData as a list in which exactly one index is highlighted.
 * The highlighted index lives only in selectPosition. updateSelectPosition stores it and rebinds
 * every row. convert compares each row's adapter position with it to choose the selected or
 * unselected background and text color.
 */
package com.sylelin.xvideo.video.music;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.FontUtil;
import com.zentetec.common.ComponentContext;

import java.util.ArrayList;
import java.util.List;

public class OnlineMusicLabelAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Starts at 0, so the first label is highlighted before any call to updateSelectPosition.
     */
    private int selectPosition;

    public OnlineMusicLabelAdapter() {
        super(R.layout.view_online_music_label_select_status, initData());
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvLabelName = helper.getView(R.id.tv_label_name);
        RelativeLayout rlMusicLabelRoot = helper.getView(R.id.rl_music_label_root);
        FontUtil.setCustomFontBold(tvLabelName);
        tvLabelName.setText(item);
        // Compares positions rather than label text, so two equal strings would still highlight
        // only the one at the selected index.
        int position = helper.getAdapterPosition();
        if (position == selectPosition) {
            rlMusicLabelRoot.setBackgroundResource(R.drawable.online_music_label_select_bg);
            tvLabelName.setTextColor(ComponentContext.getContext().getResources().getColor(R.color.white));
        } else {
            rlMusicLabelRoot.setBackgroundResource(R.drawable.online_music_label_unselect_bg);
            tvLabelName.setTextColor(ComponentContext.getContext().getResources().getColor(R.color.color_ff1c1c1c));
        }
    }

    public static List<String> initData() {
        List<String> data = new ArrayList<>();
        data.add(ComponentContext.getContext().getString(R.string.online_music_all));
        data.add(ComponentContext.getContext().getString(R.string.online_music_happy));
        data.add(ComponentContext.getContext().getString(R.string.online_music_sad));
        data.add(ComponentContext.getContext().getString(R.string.online_music_dramatic));
        data.add(ComponentContext.getContext().getString(R.string.online_music_romantic));
        data.add(ComponentContext.getContext().getString(R.string.online_music_bright));
        return data;
    }

    public void updateSelectPosition(int position) {
        this.selectPosition = position;
        // A full refresh is needed because both the previously selected row and the newly selected
        // row must rebind to swap their backgrounds.
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

}
