/*
 * Lets the user watermark one image, given by path, with picture stickers from the gallery, typed
 * text and freehand doodles, all layered inside ImgEditableView, then saves the result. onClick
 * routes each control. A sticker goes through a permission request, the gallery picker,
 * onActivityResult, decoding and then into the view. Text goes through a lazily inflated
 * TextEditView whose finish callback passes the subtitle to the view. Doodle mode is toggled by
 * inGraffiti. Saving, after a reward ad when ads are enabled, snapshots the view into a JPEG,
 * registers it with MediaStore and closes the screen.
 */
package com.sylelin.xvideo.pic.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.bytedance.msdk.api.AdError;
import com.ft.ads.utils.AdUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.adapter.GlideEngine;
import com.sylelin.xvideo.base.BaseAdActivity;
import com.sylelin.xvideo.bean.PhotoBean;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.listener.OnRewardAdListener;
import com.sylelin.xvideo.pic.DoodleBarView;
import com.sylelin.xvideo.pic.ImgEditableView;
import com.sylelin.xvideo.utils.SoftKeyBoardListener;
import com.sylelin.xvideo.utils.StatAgent;
import com.sylelin.xvideo.utils.StatusbarColorUtils;
import com.sylelin.xvideo.utils.ToastUtils;
import com.sylelin.xvideo.widget.TextEditView;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片加水印
 */

public class PicEditActivity extends BaseAdActivity implements View.OnClickListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

    /**
     * Request code handed to the picker and matched in onActivityResult; results with any other
     * code fall to the default branch and are ignored.
     */
    public static final int ADD_PIC = 1001;

    private ImgEditableView ivSrc;
    private ImageView ivAddPic;
    private TextView tvAddPic;
    private ImageView ivAddText;
    private TextView tvAddText;
    private ImageView ivGraffiti;
    private TextView tvGraffiti;
    private ConstraintLayout layoutOperation;
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvNextStep;

    /**
     * Read from the "path" extra in initView and passed unchanged to setBaseImg; it is null if the
     * extra was not supplied.
     */
    private String srcPath;
    /**
     * Set by getRealPath from the latest picker result and left unchanged when that result holds
     * no item.
     */
    private String realPath;

    /**
     * Holds the last sticker built in onActivityResult; it is written there and not read elsewhere
     * in this class.
     */
    private PhotoBean photoBean;
    private TextEditView mAddTextLayout;
    private DoodleBarView mDoodleBarView;

    /**
     * True while doodle mode is on. It is flipped after every doodle click, so the first click
     * enters the mode and the next one leaves it.
     */
    private boolean inGraffiti = false;

    /**
     * Puts the base image path under the key "path", which is the key initView reads back.
     */
    public static void start(Context context, String srcPath) {
        Intent intent = new Intent(context, PicEditActivity.class);
        intent.putExtra("path", srcPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pic);
        ButterKnife.bind(this);
        // Registers keyboard callbacks so keyBoardShow and keyBoardHide can resize or dismiss the
        // text editor.
        SoftKeyBoardListener.setListener(this, this);
        initView();
    }

    private void initView() {
        srcPath = getIntent().getStringExtra("path");
        ivSrc = findViewById(R.id.iv_src);
        ivAddPic = findViewById(R.id.iv_add_pic);
        tvAddPic = findViewById(R.id.tv_add_pic);
        ivGraffiti = findViewById(R.id.iv_graffiti);
        tvGraffiti = findViewById(R.id.tv_graffiti);
        layoutOperation = findViewById(R.id.layout_operation);
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        ivAddText = findViewById(R.id.iv_add_text);
        tvAddText = findViewById(R.id.tv_add_text);
        tvNextStep = findViewById(R.id.tv_next_step);

        tvTitle.setText("图片加水印");
        // The base image is loaded before any listener is attached, so a tap always finds the view
        // populated.
        ivSrc.setBaseImg(srcPath);

        ivSrc.setOnClickListener(this);
        tvAddPic.setOnClickListener(this);
        ivAddPic.setOnClickListener(this);
        ivGraffiti.setOnClickListener(this);
        tvGraffiti.setOnClickListener(this);
        ivAddText.setOnClickListener(this);
        tvAddText.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvNextStep.setOnClickListener(this);

        View statusBarView = findViewById(R.id.status_bar_view);
        // keyboardEnable lets ImmersionBar adjust the layout when the soft keyboard opens; the
        // placeholder view is then bound as the status bar area.
        ImmersionBar.with(this).keyboardEnable(true).init();
        ImmersionBar.setStatusBarView(this, statusBarView);
        StatusbarColorUtils.setStatusBarDarkIcon(this, Color.parseColor("#000000"));

        initRewardAd(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_src:
                // A tap on the image runs setRefresh, the same call saveImg makes right before it
                // takes the snapshot.
                ivSrc.setRefresh();
                break;
            case R.id.iv_add_pic:
            case R.id.tv_add_pic:
                //添加贴图水印
                selectFile(ADD_PIC);
                break;
            case R.id.iv_add_text:
            case R.id.tv_add_text:
                //添加文字水印
                addSubTitle();
                break;
            case R.id.iv_graffiti:
            case R.id.tv_graffiti:
                //涂鸦
                if (!inGraffiti) {
                    Bitmap bitmap = convertToBitmap();
                    getDoodleBarView();
                    ivSrc.addGraffitoInfo2Photo(bitmap);
                    hideBottomBt();
                    ivGraffiti.setImageResource(R.drawable.ic_in_graffiti);
                } else {
                    ivSrc.hideGraffitiView();
                    ivGraffiti.setImageResource(R.drawable.ic_graffiti);
                }
                inGraffiti = !inGraffiti;
                break;
            case R.id.iv_back:
                //返回
                finish();
                break;
            case R.id.tv_next_step:
                //做下一步处理
                if (AdUtils.isShowAd()) {
                    showRewardAd("图片加水印", new OnRewardAdListener() {
                        @Override
                        public void adFail(AdError adError) {
                            saveImg();
                        }

                        @Override
                        public void onRewardedAdClosed(String scene) {
                            saveImg();
                            loadRewardAd(null);
                        }

                    });
                } else {
                    saveImg();
                }
                break;
        }
    }

    public void addSubTitle() {
        // Every call builds a new blank model with white colour and the current time, so each edit
        // starts empty instead of reusing the last text.
        SubtitleBean model = new SubtitleBean("", new RectF(), 0.0f, Color.WHITE, 0, 0, System.currentTimeMillis(),
                null, "", 0, null);
        // A ViewStub can be inflated only once, so the editor is created and wired on first use
        // and reused on later calls.
        if (mAddTextLayout == null) {
            ViewStub viewStub = findViewById(R.id.viewstub_add_text_layout);
            mAddTextLayout = (TextEditView) viewStub.inflate();
            mAddTextLayout.setTextViewListener(new TextEditView.TextViewListener() {
                @Override
                public void onTextViewShow() {

                }

                @Override
                public void onFinishEdit(SubtitleBean model) {
                    // A null model or empty text is dropped, so closing the editor without typing
                    // adds no watermark.
                    if (model != null && !TextUtils.isEmpty(model.getString())) {
                        ivSrc.addImgInfo2Subtitle(model);
                    }
                }

                @Override
                public void onTextViewHide() {
                }
            });
            mAddTextLayout.init();
        }
        mAddTextLayout.show(model);
    }

    public void saveImg() {
        if(ivSrc==null){
            return;
        }
        StatAgent.onEvent(this, "save_click", "function_type", "图片加水印");
        // setRefresh is called before convertToBitmap, matching the tap on the image; a null
        // snapshot ends the save silently.
        ivSrc.setRefresh();
        Bitmap bmp = convertToBitmap();
        if (bmp == null) {
            return;
        }
        // Used as a file name prefix in the form yyyyMMdd_HHmmss. createTempFile adds random
        // digits before ".jpg", so two saves within the same second do not overwrite each other.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String imageName = format.format(new Date());
        // App-specific external pictures folder; it is created only when it does not already
        // exist.
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdir();
        }
        File newSaveFile;
        try {
            newSaveFile = File.createTempFile(imageName, ".jpg", externalFilesDir);
            if (newSaveFile == null) {
                return;
            }
            FileOutputStream fos = new FileOutputStream(newSaveFile);
            try {
                // JPEG at quality 100. The finally block closes the stream even if compress or
                // flush throws; any IOException logs save_fail and returns without finishing.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            StatAgent.onEvent(this, "save_fail", "function_type", "图片加水印");
            e.printStackTrace();
            return;
        }

        try {
            // Copies the saved file into the system image collection. A failure here is only
            // logged, because the JPEG is already on disk.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    newSaveFile.getAbsolutePath(), newSaveFile.getName(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The scanner broadcast, success event, toast and finish follow either outcome of the
        // MediaStore insert.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newSaveFile)));
        StatAgent.onEvent(this, "save_success", "function_type", "图片加水印");
        ToastUtils.showShort("保存成功");
        finish();
    }

    /**
     * 存储权限
     */
    private void selectFile(final int requestCode) {
        // Both storage permissions are requested together and the picker opens only on true.
        // Denial and errors are swallowed, so the tap then does nothing.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            choosePic(requestCode);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Renders ivSrc through its drawing cache and copies the cache bitmap before
     * destroyDrawingCache releases it. When the cache is null or recycled, null is returned and
     * caching is left enabled.
     */
    public Bitmap convertToBitmap() {
        if (ivSrc != null) {
            ivSrc.setDrawingCacheEnabled(true);
            ivSrc.setDrawingCacheQuality(1024 * 1024);
            Bitmap bitmap = ivSrc.getDrawingCache();
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            Bitmap tempBitmap = Bitmap.createBitmap(bitmap);
            if (tempBitmap == null) {
                return null;
            }
            ivSrc.destroyDrawingCache();
            ivSrc.setDrawingCacheEnabled(false);
            return tempBitmap;
        }
        return null;
    }

    /**
     * Inflated once from its stub and bound to the view's graffito view; later calls only make the
     * existing bar visible again.
     */
    private DoodleBarView getDoodleBarView() {
        if (mDoodleBarView == null) {
            ViewStub viewStub = findViewById(R.id.doodle_bar_stub);
            mDoodleBarView = (DoodleBarView) viewStub.inflate();
            mDoodleBarView.setGraffitoView(ivSrc.getGraffitoView());
            mDoodleBarView.setDoodleBarViewListener(new DoodleBarView.DoodleBarViewListener() {
                @Override
                public void close() {
                    // The doodle bar's close callback is the path that brings the bottom bar back
                    // after doodling.
                    showBottomBt();
                }

                @Override
                public void doDraw(boolean draw) {

                }
            });
            mDoodleBarView.init();
        } else {
            mDoodleBarView.setVisibility(View.VISIBLE);
        }
        return mDoodleBarView;
    }

    private void hideBottomBt() {
        // INVISIBLE rather than GONE keeps the bar's space, so the image does not shift when the
        // bar hides.
        layoutOperation.setVisibility(View.INVISIBLE);
    }

    private void showBottomBt() {
        layoutOperation.setVisibility(View.VISIBLE);
    }

    /**
     * 选择图片
     */
    private void choosePic(final int requestCode) {
        // Single image picker: one selection returns at once through isSingleDirectReturn, with no
        // cropping and with compression on. isAndroidQTransform supplies the copy path that
        // getRealPath uses on Android Q and later.
        PictureSelector.create(PicEditActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isAndroidQTransform(true)
                .imageSpanCount(4)
                .maxSelectNum(1)
                .withAspectRatio(1, 1)
                .selectionMode(PictureConfig.MULTIPLE)
                .isSingleDirectReturn(true)
                .isPreviewImage(true)
                .isZoomAnim(true)
                .isEnableCrop(false)
                .isCompress(true)
                .freeStyleCropEnabled(false)
                .showCropGrid(false)
                .videoQuality(0)
                .forResult(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADD_PIC:
                //图片贴图
                if (resultCode != RESULT_OK) {
                    return;
                }
                getRealPath(data);
                // Decoded at full size. If the path cannot be decoded the result is null and no
                // sticker is added.
                Bitmap bitmap = BitmapFactory.decodeFile(realPath);
                if (bitmap == null) {
                    return;
                }
                // The new sticker wraps the bitmap with an empty RectF and the current time and is
                // handed to the view to place.
                photoBean = new PhotoBean(0, 0, bitmap, new RectF(), System.currentTimeMillis(), null, 0);
                ivSrc.addImgInfo2Photo(photoBean);
                break;
            default:
                break;
        }
    }

    private void getRealPath(Intent data) {
        // Only the first selected item is used. On Q and later the transformed copy path is taken
        // instead of the original path.
        List<LocalMedia> form = PictureSelector.obtainMultipleResult(data);
        if (form.size() > 0) {
            LocalMedia localMedia = form.get(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                realPath = localMedia.getAndroidQToPath();
            } else {
                realPath = localMedia.getPath();
            }
        }
    }

    public void setTransparentStatus() {
        // Below API 21 this does nothing; above it, content is laid out behind a transparent
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void setFullScreenOrNot(boolean isFullScreen) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (isFullScreen) {
            // Sets or clears only the fullscreen bit and keeps every other window flag.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(params);
    }

    @Override
    public void keyBoardShow(int keyBoardHeight) {
        if (mAddTextLayout != null) {
            // The editor is shrunk to the space above the keyboard: a 2000 px screen with an 800
            // px keyboard gives it 1200 px. This runs whenever the editor exists, even while it is
            // hidden.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            int screenHeight = DeviceUtils.getScreenHeightPx(ComponentContext.getContext());
            layoutParams.height = screenHeight - keyBoardHeight;
            mAddTextLayout.setLayoutParams(layoutParams);

            hideBottomBt();
        }
    }

    @Override
    public void keyBoardHide(int keyBoardHeight) {
        // Closing the keyboard while the editor is visible dismisses the editor and restores the
        // bottom bar that keyBoardShow hid.
        if (mAddTextLayout != null && mAddTextLayout.getVisibility() == View.VISIBLE) {
            mAddTextLayout.dismiss();
            showBottomBt();
        }
    }
}
