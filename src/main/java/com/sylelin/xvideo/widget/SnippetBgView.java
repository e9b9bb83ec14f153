/*
 * Horizontal strip of thumbnails that acts as the background of a snippet seek bar. A
 * DataDecoration supplies the thumbnail count and loads each image. The adapter wraps those items
 * with one blank spacer at each end, each half the strip's width, so the first thumbnail starts at
 * the strip's middle. Item sizes come from the strip's measured size when a holder is created, so
 * holders made before measuring get zero sizes. setItemWidth and notifyDataSetChanged refresh the
 * list; setDecoration does not.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylelin.xvideo.R;

public class SnippetBgView extends RecyclerView {
    private BgAdapter mAdapter;
    /**
     * Colour of the two end spacers; the default 0 is fully transparent.
     */
    private int mEmptyBgColor = 0;
    private DataDecoration mDataListener;

    //固定 item 的宽度
    private int mItemWidth = 0;

    public SnippetBgView(Context context) {
        super(context);
        init();
    }

    public SnippetBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnippetBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mAdapter = new BgAdapter(this);
        setAdapter(mAdapter);
        setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        // This clears a view animation on the strip itself; the RecyclerView item animator is left
        // unchanged.
        setAnimation(null);
    }

    /**
     * Does not refresh the list; call notifyDataSetChanged afterwards so the new count and
     * thumbnails are shown.
     */
    public void setDecoration(DataDecoration listener) {
        mDataListener = listener;
    }

    public void setEmptyViewColor(int color) {
        mEmptyBgColor = color;
    }

    /**
     * A width of 0 makes onCreateViewHolder fall back to the 16:9 width derived from the strip
     * height.
     */
    public void setItemWidth(int width) {
        mItemWidth = width;
        mAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer strip's fields through mRecyclerView on every call, so setter changes apply
     * to later creates and binds.
     */
    class BgAdapter extends RecyclerView.Adapter<ViewHolder> {
        SnippetBgView mRecyclerView;

        BgAdapter(SnippetBgView view) {
            mRecyclerView = view;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 is a blank spacer half the strip's measured width and its full height; a
            // 1080x120 strip gives 540x120 spacers.
            if (viewType == 1) {
                View mEmptyView = new View(parent.getContext());
                mEmptyView.setBackgroundColor(mRecyclerView.mEmptyBgColor);
                mEmptyView.setLayoutParams(new RecyclerView.LayoutParams(mRecyclerView.getMeasuredWidth() / 2, mRecyclerView.getMeasuredHeight()));
                return new EmptyHolder(mEmptyView);
            } else {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setImageResource(R.drawable.default_image);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int itemHeight = mRecyclerView.getMeasuredHeight();
                // The default thumbnail is 16:9 of the strip height with integer division: height
                // 90 gives width 160, and height 100 gives 177.
                int itemWidth = itemHeight * 16 / 9;
                itemWidth = mRecyclerView.mItemWidth != 0 ? mRecyclerView.mItemWidth : itemWidth;
                imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
                ThumbnailHolder holder = new ThumbnailHolder(imageView);
                // imageView is the same object as itemView, kept typed so the decoration can load
                // into it directly.
                holder.imageView = imageView;
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Spacers need no binding. A thumbnail gets its adapter position, which is one more
            // than its thumbnail index because of the leading spacer: position 1 is thumbnail 0.
            if (getItemViewType(position) == 2) {
                ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
                if (mRecyclerView.mDataListener != null) {
                    mRecyclerView.mDataListener.loadThumbnail(thumbnailHolder, position);
                }
            }
        }

        @Override
        public int getItemCount() {
            // With no decoration the list still holds the two spacers.
            if (mRecyclerView.mDataListener == null) {
                return 2;
            }
            return mRecyclerView.mDataListener.getSize() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The first and last positions are spacers and every position between them is a
            // thumbnail; with a count of 2 both items are spacers.
            if (position == 0 || position == getItemCount() - 1) {
                return 1;
            } else {
                //BgAdapter Index 0 is empty data
                return 2;
            }
        }
    }

    public interface DataDecoration {
        int getSize();

        void loadThumbnail(ThumbnailHolder holder, int i);
    }

    public static class ThumbnailHolder extends ViewHolder {
        public ImageView imageView;
        public int pos = -1;

        public ThumbnailHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class EmptyHolder extends ViewHolder {
        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
