/*
 * A RecyclerView that installs a horizontal LinearLayoutManager at construction and adds helpers
 * for orientation, spacing between items, scrolling and click support. If no adapter is set yet,
 * the click support is stored and later handed to the adapter in setAdapter, so
 * setOnItemClickListener works before or after setAdapter. Both paths cast the adapter to
 * BaseRecycleViewAdapter.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylelin.xvideo.adapter.BaseRecycleViewAdapter;

public class HRecyclerView extends RecyclerView {
    private ItemClickSupport mOnItemClickListener;

    public HRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HRecyclerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(false);

    }


    /**
     * Each call replaces the layout manager with a new one. Passing false gives horizontal layout,
     * which init uses as the default.
     */
    public void setOrientation(boolean isVertical) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);
    }


    public void setSpacing(final int spacing) {
        // Each call adds another decoration, so repeated calls add their offsets together.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, State state) {
                int position = parent.getChildPosition(view);
                // Every item except the last gets the spacing on its right edge. For example, with
                // 3 items and spacing 8, positions 0 and 1 get a right offset of 8 and position 2
                // gets 0.
                outRect.set(0, 0, position == getAdapter().getItemCount() - 1 ? 0 : spacing, 0);
            }
        });
    }

    public void setSelection(int position) {
        // Animates the scroll, while setSelectionNoAni below jumps straight there with
        // scrollToPosition.
        smoothScrollToPosition(position);
    }

    public void setSelectionNoAni(int position) {
        scrollToPosition(position);
    }

    public void setOnItemClickListener(ItemClickSupport listener) {
        BaseRecycleViewAdapter adapter = (BaseRecycleViewAdapter) getAdapter();
        // With no adapter yet, the listener is kept until setAdapter. Otherwise it goes straight
        // to the adapter.
        if (adapter == null) {
            mOnItemClickListener = listener;
        } else {
            adapter.setItemClickSupport(listener);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (mOnItemClickListener != null) {
            ((BaseRecycleViewAdapter) adapter).setItemClickSupport(mOnItemClickListener);
            // The pending support is handed over once and then cleared, so a later setAdapter call
            // does not apply it again.
            mOnItemClickListener = null;
        }
    }
}
