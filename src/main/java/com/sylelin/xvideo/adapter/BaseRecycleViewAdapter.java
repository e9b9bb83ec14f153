/*
 * Holds the item list that sets the row count, and leaves holder creation and binding to
 * subclasses through createVHolder and showItemView. onCreateViewHolder attaches click and
 * long-click listeners once per holder. Those listeners read mItemClickSupport only when a click
 * happens, so a support set after rows exist still gets the clicks. Item ids come from
 * getAdapterItemId, which returns NO_ID unless a subclass overrides it.
 */
package com.sylelin.xvideo.adapter;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sylelin.xvideo.widget.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over one list of items. Subclasses make the holder and fill it; clicks and long clicks
 * on a row go to the ItemClickSupport, if one is set.
 */
public abstract class BaseRecycleViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> mData = new ArrayList<>();
    private ItemClickSupport mItemClickSupport;

    protected abstract RecyclerView.ViewHolder createVHolder(ViewGroup parent, int viewType);

    protected abstract void showItemView(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException;

    public long getAdapterItemId(int position) {
        return RecyclerView.NO_ID;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        // Null becomes an empty list, so getItemCount never dereferences null. The caller's list
        // is kept by reference, so later changes to it need their own notify call.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void setItemClickSupport(ItemClickSupport itemClickSupport) {
        mItemClickSupport = itemClickSupport;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = createVHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickSupport != null) {
                    mItemClickSupport.onItemClick(v);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click counts as consumed only when a support is set and it returns
                // true.
                return mItemClickSupport != null && mItemClickSupport.onItemLongClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A NameNotFoundException is printed and swallowed, so one failing row does not stop the
        // list from binding. That row keeps whatever showItemView set before the throw.
        try {
            showItemView(holder, position);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // Routes RecyclerView's id lookup to the subclass hook.
        return getAdapterItemId(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
