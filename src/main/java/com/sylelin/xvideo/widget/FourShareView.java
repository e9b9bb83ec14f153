/*
 * Shows a row of share targets: two slots with icons of apps returned by ShareUtils, plus a third
 * "more" slot. Construction inflates the layout, binds the two image views and the click handlers
 * through ButterKnife, then fills the drawables and packageNames lists and copies the first two
 * icons into the slots. A click on the first or second slot passes the package name at the same
 * index to the registered ShareClickListener, and the "more" slot calls clickMore. The listener is
 * read only when a click happens, so it may be set at any time after construction.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.ShareUtils;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;

import java.util.ArrayList;

public class FourShareView extends FrameLayout {
    @BindView(R.id.iv_share_1)
    ImageView mIvShare1;
    @BindView(R.id.iv_share_2)
    ImageView mIvShare2;

    public FourShareView(Context context) {
        super(context);
        init(null);
    }

    public FourShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FourShareView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Because the view is inflated with a null parent, the root layout params from the XML are
        // dropped, and the explicit MATCH_PARENT params below make the content fill this frame.
        View view = inflater.inflate(R.layout.view_four_share, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(view);
        // Binding has to come after addView and before initShare, because initShare writes into
        // mIvShare1 and mIvShare2, which stay null until they are bound.
        ButterKnife.bind(this, view);

        initShare();
    }

    /**
     * Used as parallel lists: drawables.get(i) is shown in slot i, and click(i) sends
     * packageNames.get(i).
     */
    ArrayList<Drawable> drawables = new ArrayList<>();
    ArrayList<String> packageNames = new ArrayList<>();

    private void initShare() {
        // The lists are filled from the application context. With fewer than two apps that take a
        // video, a slot keeps its layout image and its click is dropped.
        ShareUtils.getThreeSortShare(ComponentContext.getContext(), drawables, packageNames);
        if (drawables.size() > 0) mIvShare1.setImageDrawable(drawables.get(0));
        if (drawables.size() > 1) mIvShare2.setImageDrawable(drawables.get(1));
    }

    @OnClick({R.id.fl_share_1, R.id.fl_share_2, R.id.fl_share_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_share_1:
                click(0);
                DLog.d("FourShareView", "fl_share_1");
                break;
            case R.id.fl_share_2:
                click(1);
                DLog.d("FourShareView", "fl_share_2");
                break;
            case R.id.fl_share_more:
                if (listener != null)
                    listener.clickMore();
                break;
        }
    }

    private void click(int index) {
        // A click needs both a listener and a package at that index. For example, with one package
        // found, click(1) fails the check 1 < 1 and does nothing.
        if (listener != null && index < packageNames.size()) {
            listener.click(packageNames.get(index));
        }
    }

    private ShareClickListener listener;

    public void setShareClickListener(ShareClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the host: click receives a package name taken from the share list, and
     * clickMore receives a press on the third slot.
     */
    public interface ShareClickListener {
        void click(String packagName);

        void clickMore();
    }


}
