/*
 * Holds item click and long-click listeners for a RecyclerView and turns a clicked item view into
 * its layout position and its adapter item id. The constructor registers this object with the
 * adapter through setItemClickSupport. onItemClick and onItemLongClick take the item view and
 * forward the parent, view, position and id to whichever listener is set.
 */
package com.sylelin.xvideo.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sylelin.xvideo.adapter.BaseRecycleViewAdapter;

public class ItemClickSupport {
    private RecyclerView mRecyclerView;
    private BaseRecycleViewAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemClickListener {
        public void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        public boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

    public ItemClickSupport(RecyclerView recyclerView, BaseRecycleViewAdapter adapter) {
        this.mRecyclerView = recyclerView;
        this.mAdapter = adapter;
        adapter.setItemClickSupport(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // A null listener is ignored, so once a click listener is set it cannot be removed through
        // this method.
        if (listener != null) {
            this.mOnItemClickListener = listener;
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        if (listener != null)
            this.mOnItemLongClickListener = listener;
    }

    public void onItemClick(View view) {
        if (mRecyclerView != null && mAdapter != null && mOnItemClickListener != null) {
            // The position comes from the latest layout, and the id is the adapter's id for that
            // position.
            int position = mRecyclerView.getChildLayoutPosition(view);
            long id = mAdapter.getItemId(position);
            mOnItemClickListener.onItemClick(mRecyclerView, view,
                    position, id);
        }
    }

    public boolean onItemLongClick(View view) {
        if (mRecyclerView != null && mAdapter != null && mOnItemLongClickListener != null) {
            int position = mRecyclerView.getChildLayoutPosition(view);
            long id = mAdapter.getItemId(position);
            // Returns the listener's result so the caller can report whether the long click was
            // consumed. With no listener set, the method returns false.
            return mOnItemLongClickListener.onItemLongClick(mRecyclerView,
                    view, position, id);
        }
        return false;
    }
}
