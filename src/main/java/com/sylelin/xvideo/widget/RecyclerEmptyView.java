/*
 * Shows a placeholder for an empty list: a frame inflates one layout holding an image and a text
 * label, binds those two views by id, and exposes a setter for each. All inflating and binding
 * happens in the constructor, so both setters work as soon as construction returns.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.FontUtil;

public class RecyclerEmptyView extends FrameLayout {
    @BindView(R.id.iv_empty_view)
    ImageView mIvEmptyView;
    @BindView(R.id.tv_empty_view)
    TextView mTvEmptyView;

    public RecyclerEmptyView(Context context) {
        this(context, null);
    }

    public RecyclerEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor path ends here, so each instance adds its child layout once.
     */
    public RecyclerEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root params are not applied; the next line
        // supplies match-parent params instead.
        View rootView = inflater.inflate(R.layout.view_recycler_empty_view, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootView);
        ButterKnife.bind(RecyclerEmptyView.this, rootView);
        // Must follow the bind call, since mTvEmptyView is null until binding fills it.
        FontUtil.setCustomFontBold(mTvEmptyView);
    }

    /**
     * Takes any model Glide can load and loads it into the image asynchronously.
     */
    public void setImageView(Object drawable) {
        Glide.with(getContext()).load(drawable).into(mIvEmptyView);
    }

    public void setText(String msg) {
        mTvEmptyView.setText(msg);
    }
}
