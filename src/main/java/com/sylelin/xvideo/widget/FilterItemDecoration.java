package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the horizontal filter list: a gap before every item and after the last one.
 */
public class FilterItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public FilterItemDecoration(Context context) {
        mSpace = (int) (context.getResources().getDisplayMetrics().density * 10);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = mSpace;
        if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
            outRect.right = mSpace;
        }
    }
}
