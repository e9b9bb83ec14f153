/*
 * Stacks three layers in one frame: a base image loaded with Glide, a container for subtitles and
 * stickers, and a graffito layer. Adding a subtitle or sticker records its bean in an ImgEditInfo,
 * then hands it to the container after a 300 ms delay. The graffito layer is set up at
 * construction as a green pencil 5 dp wide and later receives an extra bitmap. Layout changes
 * record the sizes and reset the container.
 */
package com.sylelin.xvideo.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.PhotoBean;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.widget.ContainerView;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * 编辑的View
 */
public class ImgEditableView extends FrameLayout {

    private RelativeLayout mVideoViewParent;//背景与字幕覆盖层均在这里面相对布局

    private ImageView baseImg; //基础图片

    private ContainerView containerView; //字幕贴饰操作

    private GraffitoView mGraffitoView; //涂鸦

    private ImgEditInfo imgEditInfo; //编辑的信息数据

    /**
     * Width of this view and height of mVideoViewParent, captured in onLayout. Both stay 0 until
     * the first layout.
     */
    private int mParentWidth; //父控件宽度
    private int mParentHeight; //父控件高度

    public ImgEditableView(Context context) {
        this(context, null);
    }

    public ImgEditableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgEditableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Runs from every constructor. The layout must be inflated before the findViewById calls, and
     * the graffito view found before initGraffito configures it.
     */
    private void init() {

        inflate(getContext(), R.layout.img_edit_img_view, this);

        baseImg = (ImageView) findViewById(R.id.base_img);

        mVideoViewParent = (RelativeLayout) findViewById(R.id.video_view_container);

        containerView = (ContainerView) findViewById(R.id.container_subtitle);

        mGraffitoView = (GraffitoView) findViewById(R.id.graffito_view);

        imgEditInfo = new ImgEditInfo();
        initGraffito();
    }

    /**
     * 初始化字幕编辑视图
     */
    public void initSubtitle(final SubtitleBean subtitleBean) {
        if (containerView.getVisibility() != View.VISIBLE) {
            containerView.setVisibility(View.VISIBLE);
        }
        // The bean reaches the container 300 ms later, not at once. Subtitles are added with
        // false, stickers with true.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                containerView.addSubtitleBean(subtitleBean, false);
            }
        }, 300);
    }

    /**
     * 初始化贴饰
     */
    public void initPhoto(final PhotoBean photoBean) {
        if (containerView.getVisibility() != View.VISIBLE) {
            containerView.setVisibility(View.VISIBLE);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                containerView.addPhotoBean(photoBean, true);
            }
        }, 300);
    }

    @SuppressWarnings("deprecation")
    public void initGraffito() {
        mGraffitoView.setOnDrawGraffitoListener(new GraffitoView.OnDrawGraffitoListener() {

            @Override
            public void onStrokeFinish(View view, float x, float y) {

            }

            @Override
            public void onNewStroke(View v, float x, float y) {
            }

            @Override
            public void onNeedClosePopView() {
                mGraffitoView.setHasPopView(false);
            }
        });
        // Default drawing setup: pencil brush, 5 dp converted to pixels, color type 2 and green.
        // The listener only clears the popup flag when asked.
        mGraffitoView.setBrushType(GraffitoView.BRUSH_TYPE_PENCIL);
        mGraffitoView.setBrushWidth(DeviceUtils.dip2pxF(ComponentContext.getContext(), 5));
        mGraffitoView.setColorType(2);
        mGraffitoView.setBrushColor(Color.GREEN);

    }

    public void setBaseImg(String filePath) {
        Glide.with(getContext()).load(filePath).into(baseImg);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are recorded when the layout changed, or while both are still non-positive. For
        // example, a first pass 1080 wide stores 1080 and the container's height. Only an actual
        // change resets the container and lays it out again.
        if (changed || (mParentWidth <= 0 && mParentHeight <= 0)) {
            mParentWidth = getWidth();
            mParentHeight = mVideoViewParent.getHeight();
            if (changed) {
                containerView.reSetInit();
                containerView.requestLayout();

            }

        }
    }


    /**
     * 添加字幕info
     */
    public void addImgInfo2Subtitle(SubtitleBean subtitleBean) {
        // The subtitle holder and its list are created on first use. The bean is stored before it
        // is displayed, so the list already holds it while the delayed add is pending.
        if (imgEditInfo.mSubTitleInfo == null) {
            imgEditInfo.mSubTitleInfo = new ImgEditInfo.SubTitleInfo();
            imgEditInfo.mSubTitleInfo.mSubtitleBeans = new ArrayList<>();
        }
        this.imgEditInfo.mSubTitleInfo.mSubtitleBeans.add(subtitleBean);

        containerView.bringToFront();
        initSubtitle(subtitleBean);
    }

    /**
     * 添加贴饰的info
     */

    public void addImgInfo2Photo(PhotoBean photoBean) {
        // Same lazy creation for stickers. bringToFront lifts the container above the other layers
        // before the delayed add.
        if (imgEditInfo.mPhotoInfo == null) {
            imgEditInfo.mPhotoInfo = new ImgEditInfo.PhotoInfo();
            imgEditInfo.mPhotoInfo.mPhotoBeans = new ArrayList<>();
        }
        this.imgEditInfo.mPhotoInfo.mPhotoBeans.add(photoBean);

        containerView.bringToFront();
        initPhoto(photoBean);
    }


    /**
     * 添加涂鸦的info
     */
    public void addGraffitoInfo2Photo(Bitmap resBitmap) {
        // A null bitmap is ignored. Otherwise the layer is enabled, given the bitmap with false,
        // and made visible.
        if (resBitmap != null) {
            mGraffitoView.setEnabled(true);
            mGraffitoView.setExtraBitmap(resBitmap, false);
            mGraffitoView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 隐藏涂鸦层
     */
    public void hideGraffitiView() {
        // Only disables the layer; its visibility is left unchanged.
        mGraffitoView.setEnabled(false);
    }

    public GraffitoView getGraffitoView() {
        return mGraffitoView;
    }

    /**
     * 取消字幕贴饰的选中状态
     */
    public void setRefresh() {
        if(containerView != null){
            containerView.setUnSelect();
        }
    }
}
