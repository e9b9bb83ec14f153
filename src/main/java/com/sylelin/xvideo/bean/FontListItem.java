/*
 * Builds one cell of a font list by inflating a layout into this RelativeLayout. It keeps the
 * icon, progress circle, download tip icon and selection overlay as public fields. updateData
 * binds a StoreOnlineBean, loads its icon through FontHelper and toggles the overlay, while setSel
 * toggles only the overlay. updateProgress maps a download percentage onto the progress circle and
 * the tip icon. Each attach to a window hides both of those views again, and every draw of the
 * children is filtered for smoother bitmaps and edges.
 */
package com.sylelin.xvideo.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.FontHelper;
import com.sylelin.xvideo.widget.CircleFillProgressView;
import com.sylelin.xvideo.widget.IDownloadListener;

public class FontListItem extends RelativeLayout {

    private IDownloadListener mDownloadListener;
    public ImageView mIcon;
    public ImageView mDownloadTipIcon;
    public CircleFillProgressView mProgress;
    public StoreOnlineBean mFontBean;
    public View mSelView;

    public FontListItem(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fontlist_item, this, true);
        mIcon = (ImageView) findViewById(R.id.iv_icon);
        mProgress = (CircleFillProgressView) findViewById(R.id.progress_view);
        mSelView = findViewById(R.id.sel_effect);
        mDownloadTipIcon = (ImageView) findViewById(R.id.iv_download_icon);
        // A hardware layer is requested only when the view is hardware accelerated; otherwise the
        // default layer type stays.
        if(isHardwareAccelerated()){
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public void updateData(StoreOnlineBean fontBean, boolean showSelView) {
        mFontBean = fontBean;
        FontHelper.loadFontIcon(fontBean, mIcon);
        if (showSelView) {
            mSelView.setVisibility(VISIBLE);
        } else {
            mSelView.setVisibility(GONE);
        }
    }

    public void setSel(boolean sel) {
        if (sel) {
            mSelView.setVisibility(VISIBLE);
        } else {
            mSelView.setVisibility(GONE);
        }
    }

    public void updateProgress(int process) {
        // Zero is raised to 1, so the circle receives 1 rather than 0; both values land in the
        // middle branch either way.
        if (process == 0) process = 1;
        // Negative values clear the circle to 0 and show the download tip. Values from 0 to 99 set
        // the circle and hide the tip, and 100 or more hide both. For example, 42 gives progress
        // 42 with no tip, -1 gives 0 with the tip, and 150 hides the circle.
        if (process < 0) {
            mProgress.setProgress(0);
            mDownloadTipIcon.setVisibility(VISIBLE);
        } else if (process >= 0 && process < 100) {
            mProgress.setProgress(process);
            mDownloadTipIcon.setVisibility(GONE);
        } else if (process >= 100) {
            mProgress.setVisibility(GONE);
            mDownloadTipIcon.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both views are hidden on every attach, so a reused cell shows neither until
        // updateProgress changes them.
        mProgress.setVisibility(GONE);
        mDownloadTipIcon.setVisibility(GONE);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The 0 clears no paint flags, while bitmap filtering and anti-aliasing are added for
        // every child drawn below.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG));
        super.dispatchDraw(canvas);
    }

}
