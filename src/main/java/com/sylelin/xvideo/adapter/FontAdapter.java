/*
 * Shows StoreOnlineBean font entries as FontListItem views and tracks one selected index,
 * optionally enlarging the selected view to 1.1 times its size. A selection change is shown either
 * by rebinding every row or by restyling the tapped view and the previously remembered view
 * directly.
 */
package com.sylelin.xvideo.adapter;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sylelin.xvideo.bean.FontListItem;
import com.sylelin.xvideo.bean.StoreOnlineBean;

import java.lang.ref.WeakReference;

public class FontAdapter extends BaseRecycleViewAdapter<StoreOnlineBean> {
    /**
     * Index 0 counts as selected until setSelIndex picks another.
     */
    private int mSelIndex = 0;
    private boolean mScaleSelView;
    /**
     * Held weakly so the adapter does not keep a detached view alive. The reference may be
     * cleared, or may point to a view since rebound to another row.
     */
    private WeakReference<View> mCurSelView;

    @Override
    protected RecyclerView.ViewHolder createVHolder(ViewGroup parent, int viewType) {
        return new Holder(new FontListItem(parent.getContext()));
    }

    @Override
    protected void showItemView(RecyclerView.ViewHolder holder, final int position) throws PackageManager.NameNotFoundException {
        Holder itemHolder = (Holder) holder;
        StoreOnlineBean fontExample = getData().get(position);
        FontListItem fontItem = (FontListItem) itemHolder.itemView;
        boolean isSelItem = position == mSelIndex;
        fontItem.updateData(fontExample, isSelItem);

        if (isSelItem) {
            mCurSelView = new WeakReference<>(itemHolder.itemView);
            if (mScaleSelView) {
                itemHolder.itemView.setScaleX(1.1f);
                itemHolder.itemView.setScaleY(1.1f);
            }
        } else {
            // Resets the scale because a recycled view may have been enlarged while it showed the
            // selected row.
            if (mScaleSelView) {
                itemHolder.itemView.setScaleX(1f);
                itemHolder.itemView.setScaleY(1f);
            }
        }
    }

    @Override
    public long getAdapterItemId(int position) {
        // Item ids equal positions, so an id follows the slot and not the font shown in it.
        return position;
    }

    public void setSelIndex(int index, View curView) {
        // A repeated index returns early, so the view passed for the current selection is not
        // restyled.
        if (index == mSelIndex) return;

        mSelIndex = index;
        if (curView == null) {
            // Without a view, every row is rebound and showItemView reapplies the selection and
            // scale.
            notifyDataSetChanged();
        } else {
            FontListItem fontListItem = (FontListItem) curView;
            fontListItem.setSel(true);

            View oldView = mCurSelView != null ? mCurSelView.get() : null;
            if (oldView != null) {
                ((FontListItem) oldView).setSel(false);
                // The old view's scale is reset to 1 even when scaling is off.
                oldView.setScaleX(1f);
                oldView.setScaleY(1f);
            }
            mCurSelView = new WeakReference<>(curView);
            if (mScaleSelView) {
                curView.setScaleX(1.1f);
                curView.setScaleY(1.1f);
            }
        }
    }

    /**
     * Takes effect only on later binds or selection changes. Views already shown keep their scale.
     */
    public void setScaleSelView(boolean scaleSelView) {
        mScaleSelView = scaleSelView;
    }

    private class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
