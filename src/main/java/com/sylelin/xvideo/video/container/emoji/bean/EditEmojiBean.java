/*
 * Keeps one sticker placed on an editing canvas: its screen rectangle, its rotation and flip, the
 * handle rectangles around it, and a bitmap of the sticker that brush strokes and color settings
 * can change. Touch gestures change mRect through move, setScale, dealScaleAndRotation,
 * doScaleMove and the four edge operations, and these then rebuild the handle rectangles with
 * countOtherRect (move offsets them instead). A stroke runs setPathStart, then setPathMove, then
 * savePath; each step redraws mBitmap from mCacheBitmap plus the live path, and savePath makes
 * that result the new cache. Tone, saturation, brightness and alpha are kept in mLastParam and
 * only reach the pixels when replaceSrcBitmap runs, which save calls before restarting brush and
 * parameters from the new source. Three bitmaps are shared: mSrcBitmap as the base, mCacheBitmap
 * as the saved strokes, and mBitmap as the result getBitmap shows.
 */
package com.sylelin.xvideo.video.container.emoji.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.BitmapUtil;
import com.sylelin.xvideo.utils.Line;
import com.sylelin.xvideo.utils.MathUtil;
import com.sylelin.xvideo.video.container.ContainerBean;
import com.sylelin.xvideo.video.container.emoji.LocalStickerData;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * A ContainerBean whose getType reports 1; its bitmaps are freed in onDestroy, so the owner must
 * call that when the sticker is dropped.
 */
public class EditEmojiBean implements ContainerBean {

    /**
     * Smallest width, in pixels, that setScale, doScaleMove and the edge operations accept; it is
     * read from resources when the class loads, so ComponentContext must already hold a context by
     * then.
     */
    public static final int  SMALLEST_SIZE  = ComponentContext.getContext().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);
    /**
     * Width limit for setScale, 1.5 times the screen width in pixels; a 1080 px wide screen gives
     * 1620.
     */
    public static final float   MAX_SIZE   = 1.5f * DeviceUtils.getScreenWidthPx(ComponentContext.getContext());
    /**
     * Half the side of each handle square; countOtherRect centres a 2*RADIUS square on a corner or
     * edge midpoint of mRect.
     */
    public static final int    RADIUS   = ComponentContext.getContext().getResources().getDimensionPixelSize(R.dimen.image_edit_operation_button_size);

    /**
     * Stroke width per progress step, a quarter dp in pixels; progress 50 gives 12.5 dp of stroke.
     */
    public static final float PAINT_WIDTH_UNIT = DeviceUtils.dip2px(ComponentContext.getContext(), 1) * 0.25f;

    /**
     * Values for setPaintMode: erase clears pixels under the stroke, reverse paints the source
     * sticker back through a shader.
     */
    public static final int PAINT_MODE_ERASE    = 0;
    public static final int PAINT_MODE_REVERSE  = 1;

    /**
     * Values for setPaintStyle: soft adds a BlurMaskFilter whose radius is half the stroke width,
     * stiff has no mask filter.
     */
    public static final int PAINT_STYLE_STIFF  = 0;
    public static final int PAINT_STYLE_SOFT   = 1;

    /**
     * The sticker description this wraps; it supplies the start size, the key for the source
     * bitmap and the package data.
     */
    private EmojiBean mEmojiBean;

    //角度及matrix
    private float mDegree;
    /**
     * setDegree adds each delta here before snapping, and setDegreeDirect overwrites both angles
     * at once.
     */
    private float mRealDegree; //旋转角度会更细一些  mDegree是在mRealDegree基础上做了约束矫正
    /**
     * Reused by getMatrix, which rebuilds it on every call from mDegree and the centre of mRect.
     */
    private Matrix mMatrix;
    //8个矩形
    private RectF mRect;
    /**
     * Handle at the bottom-right corner of mRect.
     */
    private RectF mButtonRect;
    /**
     * Handle at the top-left corner of mRect.
     */
    private RectF mDeleteRect;
    /**
     * Handle at the bottom-left corner of mRect.
     */
    private RectF mSettingRect;
    /**
     * Handles centred on the midpoints of the four edges, used by operationLeft, operationTop,
     * operationRight and operationBottom.
     */
    private RectF mLeftOperationRect;
    private RectF mTopOperationRect;
    private RectF mRightOperationRect;
    private RectF mBottomOperationRect;

    /**
     * Updated by init, the bounded constructor, setScale and move; doScaleMove, scaleTo, moveTo
     * and the edge operations leave it as it was.
     */
    private RectF mLastRectBeforeScale = new RectF();  //记录在屏幕缩放之前的Rect

    /**
     * Only stored and returned here; the touch logic that sets it is outside this class.
     */
    private boolean mIsTouch;

    //表情宽高
    public final int  EMOJI_WIDTH;
    /**
     * Start size from the EmojiBean; init uses it to centre mRect on the given point.
     */
    public final int  EMOJI_HEIGHT;
    /**
     * Set from MAX_SIZE by both constructors and checked only in setScale.
     */
    private  float mMaxSize;

    /**
     * Flip factors start at 1; setFlip stores whatever value it gets, and this class only stores
     * and returns them.
     */
    private float mFlipX;
    private float mFlipY;

    /**
     * Taken from LocalStickerData, so onDestroy leaves it alone until replaceSrcBitmap swaps in a
     * bitmap of this object's own (see mHasUseSrcBitmap).
     */
    private Bitmap mSrcBitmap;  //原始Bitmap
    private Bitmap mCacheBitmap; //用于做笔刷, 每次保存操作时更新 需要与 mBitmap同样大小
    private Bitmap mBitmap;   //最终生成的Bitmap 与 mCacheBitmap 同大小
    /**
     * Wraps the current mBitmap; it is replaced whenever mBitmap is created again.
     */
    private Canvas mCanvas;

    /**
     * The stroke in progress, in coordinates local to mRect with rotation removed; savePath resets
     * it after copying.
     */
    private Path mPath = new Path();
    /**
     * Filtered so the cache or source bitmap scales smoothly when it is stretched to the size of
     * mRect.
     */
    private Paint mBitmapPaint;
    /**
     * Set up by setPaintMode, setPaintStyle and setPaintWidth; savePath copies it into each
     * PathBean, so later changes do not alter strokes already saved.
     */
    private Paint mBrushPaint;

    /**
     * Default brush width progress; the stroke width is this value times PAINT_WIDTH_UNIT.
     */
    private int mPaintWidthProgress = 50;
    private int mPaintStyle         = PAINT_STYLE_STIFF;
    private int mPaintMode          = PAINT_MODE_ERASE;

    //用户调整参数
    private AdjustParam mLastParam;

    /**
     * MULTIPLY with the fully transparent brush color gives result alpha Sa*Da = 0, which clears
     * the pixels under the stroke.
     */
    private PorterDuffXfermode mEraseXfermode;
    /**
     * Used for stiff strokes in reverse mode, together with the white color and the source shader
     * set in setPaintMode.
     */
    private PorterDuffXfermode mReverseXfermodeStiff;
    private PorterDuffXfermode mReverseXfermodeSoft;
    /**
     * Built again whenever width, style or mode changes while the soft style is active.
     */
    private BlurMaskFilter    mBlurMaskFilter;

    /**
     * The drag matrix of the previous doScaleMove call, or one given to setLastMatrix; null means
     * the next doScaleMove is the first step.
     */
    private Matrix mLastMatrix;

    /**
     * Created on first savePath; removeLastPaint replays what is left of it on the source to undo
     * one stroke.
     */
    private ArrayList<PathBean> mPathList;
    /**
     * Created on first saveParam; removeLastParam pops from it.
     */
    private ArrayList<AdjustParam> mParamList;

    /**
     * When true, getBitmap returns the unedited source instead of the edited result.
     */
    private boolean mShowSrc = false;

    /**
     * True while mSrcBitmap is still the instance from LocalStickerData; replaceSrcBitmap clears
     * it on its first success, and after that both replaceSrcBitmap and onDestroy may recycle the
     * source.
     */
    private boolean mHasUseSrcBitmap=true;

    /**
     * Places the sticker centred on (x, y) at its start size with no rotation.
     */
    public EditEmojiBean(float x, float y, EmojiBean bean) {
        mEmojiBean = bean;
        //角度信息
        mDegree = 0;
        mRealDegree = 0;
        mMatrix = new Matrix();
        //8个矩形
        mRect = new RectF();
        //按钮
        mButtonRect = new RectF();
        mDeleteRect = new RectF();
        mSettingRect = new RectF();
        //操作按钮
        mLeftOperationRect = new RectF();
        mTopOperationRect = new RectF();
        mRightOperationRect = new RectF();
        mBottomOperationRect = new RectF();

        mIsTouch = false;

        EMOJI_WIDTH = bean.getEditEmojiWidth();
        EMOJI_HEIGHT = bean.getEditEmojiHeight();
        mMaxSize = MAX_SIZE;

        mFlipX = 1;
        mFlipY = 1;

        // The copies at the end of the constructor need this to be non-null.
        mSrcBitmap = LocalStickerData.getInstance().getBitmap(bean);

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);

        mBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        // Progress 50 times a quarter dp gives 12.5 dp.
        mBrushPaint.setStrokeWidth(PAINT_WIDTH_UNIT * mPaintWidthProgress);
        // Transparent white: with the MULTIPLY mode set next, it erases.
        mBrushPaint.setColor(0x00FFFFFF);
        mEraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        mBrushPaint.setXfermode(mEraseXfermode);

        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);

        mReverseXfermodeStiff = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP); //表情透明区不会变色
        mReverseXfermodeSoft = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER); //表情透明区会变色 要配合BlurMaskFilter

        mPath = new Path();

        // Neutral settings: tone 0, saturation 1, brightness 1, alpha 0; replaceSrcBitmap scales
        // the alpha channel by 1 - alpha, so 0 keeps the sticker opaque.
        mLastParam = new AdjustParam(0, 1, 1, 0);

        init(x, y);
        mCacheBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true); //直接生成CacheBitmap
        // drawBitmap recycles mBitmap as its first step, so a bitmap has to exist before the first
        // stroke or reset.
        mBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);  //主要作用是资源回收
    }

    //编辑图片
    public EditEmojiBean(RectF bound, EmojiBean bean, float rotate) {
        // Rebuilds a sticker at a known bound and angle, keeping the size of bound instead of the
        // start size.
        mEmojiBean = bean;
        //角度信息
        mDegree = rotate;
        // Both angles start at the given value, so the snapping in setDegree works from that
        // angle.
        mRealDegree = rotate;
        mMatrix = new Matrix();
        //8个矩形
        mRect = new RectF();
        //按钮
        mButtonRect = new RectF();
        mDeleteRect = new RectF();
        mSettingRect = new RectF();
        //操作按钮
        mLeftOperationRect = new RectF();
        mTopOperationRect = new RectF();
        mRightOperationRect = new RectF();
        mBottomOperationRect = new RectF();

        mIsTouch = false;

        EMOJI_WIDTH = bean.getEditEmojiWidth();
        EMOJI_HEIGHT = bean.getEditEmojiHeight();
        mMaxSize = MAX_SIZE;

        mFlipX = 1;
        mFlipY = 1;

        mSrcBitmap = LocalStickerData.getInstance().getBitmap(bean);

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);

        mBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeWidth(PAINT_WIDTH_UNIT * mPaintWidthProgress);
        mBrushPaint.setColor(0x00FFFFFF);
        mEraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        mBrushPaint.setXfermode(mEraseXfermode);

        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);

        mReverseXfermodeStiff = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP); //表情透明区不会变色
        mReverseXfermodeSoft = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER); //表情透明区会变色 要配合BlurMaskFilter

        mPath = new Path();

        mLastParam = new AdjustParam(0, 1, 1, 0);


        // set copies the values, so later edits to mRect do not reach the caller's RectF.
        mRect.set(bound);
        countOtherRect();  //根据mRect 计算其他的Rect
        mLastRectBeforeScale.set(mRect);

        mCacheBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true); //直接生成CacheBitmap
        mBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);  //主要作用是资源回收
    }

    /**
     * Keeps only the centre of bound; the size comes from the EmojiBean, and rotation starts at
     * zero.
     */
    public EditEmojiBean(RectF bound, EmojiBean bean) {
        this(bound.centerX(), bound.centerY(), bean);
    }

    //初始化宽高参数
    private void init(float x, float y) {
        // The halving is integer division: a width of 101 at x = 500 gives left 450 and right 551.
        mRect.left = x - EMOJI_WIDTH / 2;
        mRect.top = y - EMOJI_HEIGHT / 2;
        mRect.right = mRect.left + EMOJI_WIDTH;
        mRect.bottom = mRect.top + EMOJI_HEIGHT;

        mLastRectBeforeScale.set(mRect);

        countOtherRect();
    }

    //每次画笔刷，或绘画参数变化时 调用此函数
    public void drawBitmap() {
        //主动回收旧Bitmap
        mBitmap.recycle();

        // The output bitmap follows the current size of mRect, so stroke coordinates and pixels
        // share one space; casts truncate, so a 200.7 px rect gives a 200 px bitmap.
        int width = (int) (mRect.width());
        int height = (int) (mRect.height());

        if (width > 0 && height > 0) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);

            // The saved cache is stretched to fill the bitmap, then the live path is drawn over it
            // with the brush mode, so an unsaved stroke shows without changing the cache.
            mCanvas.drawBitmap(mCacheBitmap, null, new Rect(0, 0, width, height), mBitmapPaint);
            mCanvas.drawPath(mPath, mBrushPaint);
        }


    }

    //设置画笔起始点
    public void setPathStart(float x, float y) {
        // (x, y) is taken relative to the top-left of mRect; rotating by -mDegree about the centre
        // undoes the on-screen rotation. With mDegree 90 and a 100x100 rect, the point (100, 50)
        // maps to (50, 0).
        Matrix matrix = new Matrix();

        matrix.setRotate(-mDegree, mRect.width() / 2, mRect.height() / 2);
        float[] dstPoints = new float[2];
        matrix.mapPoints(dstPoints, new float[]{x, y});

        // moveTo starts a new contour; earlier contours in mPath stay until savePath resets it.
        mPath.moveTo(dstPoints[0], dstPoints[1]);
        drawBitmap();
    }

    //设置画笔移动的位置
    public void setPathMove(float preX, float preY, float x, float y){

        // Both the previous and the current touch points go through the same rotation that
        // setPathStart uses.
        Matrix matrix = new Matrix();

        matrix.setRotate(-mDegree, mRect.width() / 2, mRect.height() / 2);
        float[] preDstPoints = new float[2];
        float[] dstPoints = new float[2];
        matrix.mapPoints(preDstPoints, new float[]{preX, preY});
        matrix.mapPoints(dstPoints, new float[]{x, y});


        // The previous point is the control point and the midpoint is the end point, which smooths
        // the curve; pre (10,10) and current (20,30) give control (10,10) and end (15,20).
        mPath.quadTo(preDstPoints[0], preDstPoints[1], (preDstPoints[0] + dstPoints[0]) / 2, (preDstPoints[1] + dstPoints[1]) / 2);
        drawBitmap();
    }

    //每次松开画笔时,就保存一次Path笔刷
    public void savePath() {
        // Created on the first save.
        if (mPathList == null) {
            mPathList = new ArrayList<>();
        }
        // PathBean copies path and paint, so the reset below and later brush changes leave this
        // entry as it is.
        mPathList.add(new PathBean(mPath, mBrushPaint));
        mPath.reset();

        // mBitmap already holds the cache plus this stroke, so a copy of it becomes the new cache
        // that the next stroke draws over.
        mCacheBitmap.recycle();
        mCacheBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    //保存每次的调整参数
    public void saveParam() {
        if (mParamList == null) {
            mParamList = new ArrayList<>();
        }
        // A copy is stored because the setters change mLastParam in place.
        mParamList.add(new AdjustParam(mLastParam));
    }

    //回退上次调整参数
    public void removeLastParam() {
        // mParamList is created in saveParam, so that must have run at least once. The top entry
        // is the state being undone, so the entry below it is restored; with lists [A, B] the
        // result is mLastParam = A and list [A]. With one entry or none, the neutral values come
        // back.
        if (mParamList.size() - 2 < 0) {
            mLastParam.set(0, 1, 1, 0);
        } else {
            mLastParam.set(mParamList.get(mParamList.size() - 2));
        }

        // AdjustParam does not override equals, so remove(Object) takes out this exact last
        // instance.
        if (mParamList.size() - 1 >= 0) {
            mParamList.remove(mParamList.get(mParamList.size() - 1));
        }
    }

    //回退上次笔刷
    public void removeLastPaint() {
        // mPathList is created in savePath, so at least one stroke must have been saved before an
        // undo.
        if (mPathList.size() - 1 >= 0) {
            mPathList.remove(mPathList.get(mPathList.size() - 1));
            // With no strokes left, resetPaint also puts brush mode, style and width back to
            // erase, stiff and 50.
            if (mPathList.size() == 0) {  //0个path就等同于没有handleBitmap
                resetPaint();
            } else {
                mBitmap.recycle();

                // The result is rebuilt from the source rather than from the cache: the source is
                // drawn at the current rect size, then every remaining stroke is replayed with its
                // own saved paint, in order.
                mBitmap = Bitmap.createBitmap((int) mRect.width(), (int) mRect.height(), Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                mCanvas.drawBitmap(mSrcBitmap, null, new Rect(0, 0, (int) mRect.width(), (int) mRect.height()), mBitmapPaint);
                if (mPathList != null) {
                    for (PathBean pathBean : mPathList) {
                        mCanvas.drawPath(pathBean.path, pathBean.paint);
                    }
                }

                // The rebuilt result becomes the cache, so the next stroke draws over the state
                // after the undo.
                mCacheBitmap.recycle();
                mCacheBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }

    //设置色调
    public void setTone(float tone) {
        // The four setters only change mLastParam; nothing is redrawn, and the values reach the
        // pixels only in replaceSrcBitmap.
        mLastParam.tone = tone;
    }

    //设置饱和度
    public void setSaturation(float saturation) {
        mLastParam.saturation = saturation;
    }

    //设置亮度
    public void setBrightness(float brightness) {
        mLastParam.brightness = brightness;
    }

    //设置透明度
    public void setAlpha(float alpha) {
        // The meaning is inverted later: 0 leaves the sticker opaque and 1 makes it fully
        // transparent.
        mLastParam.alpha = alpha;
    }

    //设置笔刷粗细
    public void setPaintWidth(int width) {
        // Progress 40 gives a 10 dp stroke and, in the soft style, a 5 dp blur radius.
        mPaintWidthProgress = width;
        mBrushPaint.setStrokeWidth(width * PAINT_WIDTH_UNIT);

        // Only the soft style needs a new blur sized to the new width; if building the filter
        // throws, the error is swallowed and the previous filter stays.
        if (mPaintStyle == PAINT_STYLE_SOFT) {
            try {
                mBlurMaskFilter = new BlurMaskFilter(mBrushPaint.getStrokeWidth() / 2, BlurMaskFilter.Blur.NORMAL);
                mBrushPaint.setMaskFilter(mBlurMaskFilter);
            } catch (Exception e) {
            }
        }
    }

    // 0:暴力       1:柔和
    public void setPaintStyle(int style) {
        // Sets the mask filter and picks the transfer mode and color for the current mode; the
        // shader set by setPaintMode is left alone.
        mPaintStyle = style;
        if (style == PAINT_STYLE_SOFT) {
            try {
                // Math.max keeps the blur radius at 1 pixel or more even for a zero-width stroke.
                mBlurMaskFilter = new BlurMaskFilter(Math.max(1, mBrushPaint.getStrokeWidth() / 2), BlurMaskFilter.Blur.NORMAL);
                mBrushPaint.setMaskFilter(mBlurMaskFilter);

                // Soft reverse uses DST_OVER with white, which depends on the blur (see the field
                // comments).
                if (mPaintMode == PAINT_MODE_REVERSE) {
                    mBrushPaint.setXfermode(mReverseXfermodeSoft);
                    mBrushPaint.setColor(Color.WHITE);
                } else {
                    mBrushPaint.setXfermode(mEraseXfermode);
                    mBrushPaint.setColor(0x00FFFFFF);
                }
            } catch (Exception e) {
            }
        } else {
            // The stiff style removes any blur left from the soft style.
            mBrushPaint.setMaskFilter(null);
            if (mPaintMode == PAINT_MODE_REVERSE) {
                mBrushPaint.setXfermode(mReverseXfermodeStiff);
                mBrushPaint.setColor(Color.WHITE);
            } else {
                mBrushPaint.setXfermode(mEraseXfermode);
                mBrushPaint.setColor(0x00FFFFFF);
            }
        }
    }

    // 0：擦除模式   1:还原模式
    public void setPaintMode(int mode) {
        // Sets the mode and then applies the matching style, so the brush stays consistent
        // whichever of the two setters runs last.
        mPaintMode = mode;
        if (mode == PAINT_MODE_REVERSE) {
            // The shader samples the source scaled to the size of mRect at the time of this call,
            // so a stroke pixel takes the source pixel at the same local position; a later change
            // of rect size does not rescale it.
            mBrushPaint.setShader(new BitmapShader(Bitmap.createScaledBitmap(mSrcBitmap, (int) mRect.width(), (int) mRect.height(), true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            if (mPaintStyle == PAINT_STYLE_SOFT) {
                mBlurMaskFilter = new BlurMaskFilter(Math.max(1, mBrushPaint.getStrokeWidth() / 2), BlurMaskFilter.Blur.NORMAL);
                mBrushPaint.setMaskFilter(mBlurMaskFilter);

                // Same settings as setPaintStyle picks for soft reverse.
                mBrushPaint.setXfermode(mReverseXfermodeSoft);
                mBrushPaint.setColor(Color.WHITE);
            }else{
                mBrushPaint.setMaskFilter(null);
                mBrushPaint.setXfermode(mReverseXfermodeStiff);
                mBrushPaint.setColor(Color.WHITE);
            }
        } else {
            // Erase needs no shader; the stroke only clears alpha through MULTIPLY.
            mBrushPaint.setShader(null);
            mBrushPaint.setXfermode(mEraseXfermode);
            if (mPaintStyle == PAINT_STYLE_SOFT) {
                mBlurMaskFilter = new BlurMaskFilter(Math.max(1, mBrushPaint.getStrokeWidth() / 2), BlurMaskFilter.Blur.NORMAL);
                mBrushPaint.setMaskFilter(mBlurMaskFilter);

                mBrushPaint.setColor(0x00FFFFFF);
            } else {
                mBrushPaint.setMaskFilter(null);
                mBrushPaint.setColor(0x00FFFFFF);
            }
        }
    }

    //重置Param和Paint
    public void reset() {
        // Parameters are reset first; resetPaint then redraws, so the view shows the plain source.
        resetParam();
        resetPaint();
    }

    //重置调整参数
    public void resetParam() {
        // Clearing the list also empties the parameter undo history.
        mLastParam.set(0, 1, 1, 0);
        if (mParamList != null) {
            mParamList.clear();
        }
    }

    //重置笔刷
    public void resetPaint() {
        // The cache goes back to the source, then the brush is set to erase, stiff and width 50
        // before the redraw.
        mCacheBitmap.recycle();
        mCacheBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);

        setPaintMode(0);
        setPaintStyle(0);
        setPaintWidth(50);
        if (mPathList != null) {
            mPathList.clear();
        }
        // Redraws from the restored cache at the current rect size.
        drawBitmap();
    }

    //保存Param和Paint
    public void save() {
        // replaceSrcBitmap must run first: it reads mBitmap and mLastParam, and the lines below
        // reset both.
        replaceSrcBitmap();
        mBitmap.recycle();
        // Result and cache both restart as copies of the new source, which already has strokes and
        // color settings baked in.
        mBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mCacheBitmap.recycle();
        mCacheBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Parameters, brush and both histories restart, because their effect now lives in
        // mSrcBitmap.
        mLastParam.set(0, 1, 1, 0);
        setPaintMode(0);
        setPaintStyle(0);
        setPaintWidth(50);
        if (mPathList != null) {
            mPathList.clear();
        }
        if (mParamList != null) {
            mParamList.clear();
        }
        drawBitmap();
    }

    @Override
    public void onDestroy() {
        // The source is recycled only once it is this object's own copy; the instance from
        // LocalStickerData is never recycled here.
        if(!mHasUseSrcBitmap){
            if(mSrcBitmap!=null&&!mSrcBitmap.isRecycled()){
                mSrcBitmap.recycle();
            }
        }
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            mCacheBitmap.recycle();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    @Override
    public RectF getLastRectBeforeScale() {
        // Returns the live object, not a copy.
        return mLastRectBeforeScale;
    }

    //根据mBitmap及调整参数替换原始bitmap
    public void replaceSrcBitmap() {
        Bitmap oldSrcBitmap = mSrcBitmap;
        try {
            // The new source takes the current rect size, truncated, for example 240.6 x 180.2
            // gives 240 x 180.
            mSrcBitmap = Bitmap.createBitmap((int)mRect.width(),(int)mRect.height(),Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mSrcBitmap);

            ColorMatrix toneMatrix = BitmapUtil.toneMatrix(mLastParam.tone);

            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(mLastParam.saturation);

            ColorMatrix alphaMatrix = new ColorMatrix();
            // Brightness multiplies R, G and B, and the alpha channel is scaled by 1 - alpha;
            // brightness 1.2 with alpha 0.3 gives RGB x1.2 and A x0.7.
            alphaMatrix.setScale(mLastParam.brightness,mLastParam.brightness, mLastParam.brightness, 1 - mLastParam.alpha);

            // postConcat applies each later matrix after the earlier ones, so tone goes first,
            // then saturation, then the brightness and alpha scale.
            ColorMatrix imageMatrix = new ColorMatrix();
            imageMatrix.postConcat(toneMatrix);
            imageMatrix.postConcat(saturationMatrix);
            imageMatrix.postConcat(alphaMatrix);

            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setFilterBitmap(true);
            mPaint.setColorFilter(new ColorMatrixColorFilter(imageMatrix));

            // mBitmap already holds every saved stroke, so strokes and color settings are baked in
            // together.
            mCanvas.drawBitmap(mBitmap,null,new Rect(0,0,(int)mRect.width(),(int)mRect.height()),mPaint);

            // On the first replacement the old source is the shared LocalStickerData bitmap and is
            // left alone; after that, each older copy belongs to this object and is recycled.
            if(mHasUseSrcBitmap){
                mHasUseSrcBitmap=false;
            }else {
                oldSrcBitmap.recycle();
            }
        } catch (Exception e) {
            // If anything throws, the partly drawn bitmap is discarded and the old source is put
            // back, so the state is unchanged and mHasUseSrcBitmap keeps its value.
            if (mSrcBitmap != oldSrcBitmap) {
                mSrcBitmap.recycle();
            }
            mSrcBitmap = oldSrcBitmap;
        }
    }

    /**
     * Returns the live parameter object; changes through it act like the setters.
     */
    public AdjustParam getLastParam() {
        return mLastParam;
    }

    @Override
    public Bitmap getBitmap() {
        // A preview switch that shows the unedited source in place of the edited result.
        if (mShowSrc) {
            return mSrcBitmap;
        } else {
            return mBitmap;
        }
    }

    /**
     * Half the stroke width; progress 50 gives 6.25 dp.
     */
    public float getPaintWidthRadius(){
        return mBrushPaint.getStrokeWidth()/2;
    }

    public void setShowSrc(boolean showSrc) {
        mShowSrc = showSrc;
    }

    public boolean isShowSrc() {
        return mShowSrc;
    }

    public float getTone() {
        return mLastParam.tone;
    }

    public float getSaturation() {
        return mLastParam.saturation;
    }

    public float getBrightness() {
        return mLastParam.brightness;
    }

    public float getAlpha() {
        return mLastParam.alpha;
    }

    public int getPaintWidthProgress() {
        return mPaintWidthProgress;
    }

    public int getPaintStyle() {
        return mPaintStyle;
    }

    public int getPaintMode() {
        return mPaintMode;
    }

    /**
     * degree is a delta added to mRealDegree. mDegree snaps to the nearest multiple of 90 when the
     * total is within 3 degrees of it. Java % keeps the sign of the dividend: a total of 92 gives
     * residue 2 and mDegree 90; 178 gives residue 88 and mDegree 180; -178 gives residue -88 and
     * mDegree -180; 45 stays 45.
     */
    @Override
    public void setDegree(float degree) {
        // 接近90度整数倍(3度以内)时吸附到该角度
        mRealDegree += degree;
        float residue = mRealDegree % 90;
        if (Math.abs(residue) < 3 && Math.abs(residue) >= 0) {
            mDegree = mRealDegree - residue;
        } else if (Math.abs(residue) > 87) {
            if (residue > 0) {
                mDegree = mRealDegree + 90 - residue;
            } else {
                mDegree = mRealDegree - 90 - residue;
            }
        } else {
            mDegree = mRealDegree;
        }
    }

    @Override
    public void setDegreeDirect(float degree){
        // Sets an absolute angle without snapping; both fields match, so the next delta starts
        // from it.
        mDegree =degree;
        mRealDegree=degree;
    }

    @Override
    public void setFlip(boolean isX, float flip) {
        // isX picks which factor is stored.
        if(isX){
            mFlipX = flip;
        }else{
            mFlipY = flip;
        }
    }

    @Override
    public float getFlipX() {
        return mFlipX;
    }

    @Override
    public float getFlipY() {
        return mFlipY;
    }

    @Override
    public float getDegree() {
        return mDegree;
    }

    @Override
    public RectF getRect() {
        return mRect;
    }

    @Override
    public RectF getButtonRect() {
        return mButtonRect;
    }

    @Override
    public RectF getSettingRect() {
        return mSettingRect;
    }

    @Override
    public RectF getDeleteRect() {
        return mDeleteRect;
    }

    @Override
    public boolean isTouch() {
        return mIsTouch;
    }

    @Override
    public void setIsTouch(boolean isTouch) {
        mIsTouch = isTouch;
    }

    @Override
    public Matrix getMatrix() {
        // Rotates by -mDegree about the centre of mRect; the same instance is returned every time,
        // so a caller that keeps it sees it change on the next call.
        mMatrix.setRotate(-mDegree, mRect.centerX(), mRect.centerY());
        return mMatrix;
    }

    // 缩放后需要重新计算其他的Rect
    @Override
    public void setScale(float scale) {
        // Applies a relative factor about the centre. A step whose new width falls outside
        // [SMALLEST_SIZE, mMaxSize] is dropped whole, not clamped; with a 200 px wide rect, 1.1
        // gives 220, and 0.4 gives 80, which is dropped if SMALLEST_SIZE is 100. Only the width is
        // tested, and the height scales with it.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, mRect.centerX(), mRect.centerY());
        RectF rect_tmp = new RectF();
        matrix.mapRect(rect_tmp, mRect);

        if (rect_tmp.width() < SMALLEST_SIZE || rect_tmp.width() > mMaxSize) {
            return;
        }

        // mRect is replaced by a new object, so a RectF got earlier from getRect no longer follows
        // the sticker.
        mRect = rect_tmp;

        mLastRectBeforeScale.set(mRect);
        countOtherRect();
    }

    @Override
    public void scaleTo(RectF rect, float degree) {
        // The factor named degree scales the given rect about the centre of the current mRect and
        // writes into the existing mRect object; no size limits apply, and mLastRectBeforeScale is
        // not updated.
        Matrix matrix = new Matrix();
        matrix.setScale(degree, degree, mRect.centerX(), mRect.centerY());
        matrix.mapRect(mRect, rect);
        countOtherRect();
    }

    @Override
    public void move(float dx, float dy) {
        // All eight rectangles shift by the same delta, which keeps them in their places without
        // recomputing them.
        mRect.offset(dx, dy);
        mButtonRect.offset(dx, dy);
        mDeleteRect.offset(dx, dy);
        mSettingRect.offset(dx, dy);
        mLeftOperationRect.offset(dx, dy);
        mRightOperationRect.offset(dx, dy);
        mTopOperationRect.offset(dx, dy);
        mBottomOperationRect.offset(dx, dy);

        mLastRectBeforeScale.set(mRect);
    }

    @Override
    public void moveTo(RectF rect, float centerX, float centerY) {
        // Subtracts the two offsets from rect and keeps its size: rect (100,100,200,200) with
        // centerX 50 and centerY 0 gives (50,100,150,200).
        mRect.left = rect.left - centerX;
        mRect.right = rect.right - centerX;
        mRect.top = rect.top - centerY;
        mRect.bottom = rect.bottom - centerY;
        countOtherRect();
    }

    /**
     * dragMatrix is used only to measure a scale and a shift of the centre. desRect is then
     * rebuilt as a plain scale of srcRect about its own centre and moved, so any rotation in
     * dragMatrix is dropped. A 100 px wide src centred at (200,200) that the drag maps to 150 px
     * centred at (260,230) gives scale 1.5, dx 60 and dy 30.
     */
    public static void doScale(RectF srcRect, RectF srcButtonRect, RectF srcDeleteRect, RectF desRect, RectF desButtonRect, RectF desDeleteRect, Matrix dragMatrix, Matrix scaleMatrix) {
        dragMatrix.mapRect(desRect, srcRect);

        float scale = desRect.width() / srcRect.width();

        float dx = desRect.centerX() - srcRect.centerX();
        float dy = desRect.centerY() - srcRect.centerY();

        // The handles start as copies, so when srcRect is narrower than SMALLEST_SIZE they keep
        // their source places and are only moved by the offset.
        desButtonRect.set(srcButtonRect);
        desDeleteRect.set(srcDeleteRect);

        scaleMatrix.reset();
        scaleMatrix.setScale(scale, scale, srcRect.centerX(), srcRect.centerY());    //由于rect是依次生成的，srcRect是dragMatrix作用之前的RectF，而不是从list中取出的
        scaleMatrix.mapRect(desRect, srcRect);

        // The handles are laid out on the scaled rect before the shared offset, so they move along
        // with it.
        if (srcRect.width() >= SMALLEST_SIZE) {
            desButtonRect.left = desRect.right - RADIUS;
            desButtonRect.top = desRect.bottom - RADIUS;
            desButtonRect.right = desRect.right + RADIUS;
            desButtonRect.bottom = desRect.bottom + RADIUS;

            desDeleteRect.left = desRect.left - RADIUS;
            desDeleteRect.top = desRect.top - RADIUS;
            desDeleteRect.right = desRect.left + RADIUS;
            desDeleteRect.bottom = desRect.top + RADIUS;
        }

        desRect.offset(dx, dy);
        desButtonRect.offset(dx, dy);
        desDeleteRect.offset(dx, dy);  //平移+缩放
    }

    /**
     * Works in coordinates relative to the top-left of canvasRect. The transform that fits
     * srcMatrixRect onto desMatrixRect (scale about its centre, then move the centres together) is
     * inverted and applied before dragMatrix. Only the scale and centre shift of the result are
     * kept, as in the other doScale.
     */
    public static void doScale(RectF srcRect, RectF desRect, RectF srcMatrixRect, RectF desMatrixRect, Matrix dragMatrix, Matrix scaleMatrix, RectF canvasRect) {

        RectF srcRect2 = new RectF(srcRect);
        srcRect2.offset(-canvasRect.left, -canvasRect.top);

        Matrix inverMatrix = new Matrix(dragMatrix);

        RectF desRectTmp = new RectF(desMatrixRect);
        desRectTmp.offset(-canvasRect.left, -canvasRect.top);

        float scale = desRectTmp.width() / srcMatrixRect.width();
        Matrix matrix_tmp = new Matrix();    //重新对齐 绘制区域中心
        matrix_tmp.postScale(scale, scale, srcMatrixRect.centerX(), srcMatrixRect.centerY());
        matrix_tmp.postTranslate(desRectTmp.centerX() - srcMatrixRect.centerX(), desRectTmp.centerY() - srcMatrixRect.centerY());
        // invert writes the inverse into the same matrix.
        matrix_tmp.invert(matrix_tmp);

        // preConcat makes the inverse act on the points before dragMatrix does.
        inverMatrix.preConcat(matrix_tmp);
        inverMatrix.mapRect(desRect, srcRect2);

        float scale2 = desRect.width() / srcRect2.width();

        float dx = desRect.centerX() - srcRect2.centerX();
        float dy = desRect.centerY() - srcRect2.centerY();

        scaleMatrix.reset();
        scaleMatrix.setScale(scale2, scale2, srcRect2.centerX(), srcRect2.centerY());    //由于rect是依次生成的，srcRect是dragMatrix作用之前的RectF，而不是从list中取出的
        scaleMatrix.mapRect(desRect, srcRect2);

        // Scale about the old centre first, then move; finally the canvas offset taken off at the
        // start is added back.
        desRect.offset(dx, dy);   //平移 放在这里会有效果
        desRect.offset(canvasRect.left, canvasRect.top);
    }

    /**
     * The first call (mLastMatrix null) removes the fit of srcMatrixRect onto desMatrixRect, like
     * the static doScale. Later calls apply only the change since the previous drag matrix,
     * inverse of the old one followed by the new one, so steps do not pile up. In both cases the
     * width test uses mRect before this step.
     */
    @Override
    public void doScaleMove(RectF srcMatrixRect, RectF desMatrixRect, Matrix dragMatrix, Matrix scaleMatrix, RectF canvasRect) {
        if (mLastMatrix == null) {
            RectF desRect = new RectF();
            RectF srcRect2 = new RectF(mRect);
            srcRect2.offset(-canvasRect.left, -canvasRect.top);

            Matrix inverMatrix = new Matrix(dragMatrix);

            RectF desRectTmp = new RectF(desMatrixRect);
            desRectTmp.offset(-canvasRect.left, -canvasRect.top);

            float scale = desRectTmp.width() / srcMatrixRect.width();
            Matrix matrix_tmp = new Matrix();    //重新对齐 绘制区域中心
            matrix_tmp.postScale(scale, scale, srcMatrixRect.centerX(), srcMatrixRect.centerY());
            matrix_tmp.postTranslate(desRectTmp.centerX() - srcMatrixRect.centerX(), desRectTmp.centerY() - srcMatrixRect.centerY());
            matrix_tmp.invert(matrix_tmp);

            inverMatrix.preConcat(matrix_tmp);
            inverMatrix.mapRect(desRect, srcRect2);

            float scale2 = desRect.width() / srcRect2.width();

            float dx = desRect.centerX() - srcRect2.centerX();
            float dy = desRect.centerY() - srcRect2.centerY();

            scaleMatrix.reset();
            scaleMatrix.setScale(scale2, scale2, srcRect2.centerX(), srcRect2.centerY());    //由于rect是依次生成的，srcRect是dragMatrix作用之前的RectF，而不是从list中取出的
            scaleMatrix.mapRect(desRect, srcRect2);

            desRect.offset(canvasRect.left, canvasRect.top);
            desRect.offset(dx, dy);   //平移+缩放
            // mRect is replaced by a new object; handles follow, but mLastRectBeforeScale does
            // not.
            if (mRect.width() >= SMALLEST_SIZE) {
                mRect = desRect;
                countOtherRect();
            }
            // Storing the drag matrix makes the next call take the incremental branch.
            mLastMatrix = new Matrix();
            mLastMatrix.set(dragMatrix);
        } else {
            //此时desRect变成src Rect
            RectF desRect = new RectF();
            RectF srcRect2 = new RectF(mRect);
            srcRect2.offset(-canvasRect.left, -canvasRect.top);

            Matrix matrix_tmp = mLastMatrix;   //相当于反向 手指惯性   手指逐渐向后 矫正逐渐向前
            // The stored matrix is inverted in place; it is overwritten with the new drag matrix
            // below, so the inversion lasts only for this call.
            matrix_tmp.invert(matrix_tmp);

            Matrix inverMatrix = new Matrix(dragMatrix);
            // With a previous drag translation of 10 px and a current one of 15 px, the net step
            // moves the rect 5 px.
            inverMatrix.preConcat(matrix_tmp);
            inverMatrix.mapRect(desRect, srcRect2);

            float scale = desRect.width() / srcRect2.width();

            float dx = desRect.centerX() - srcRect2.centerX();
            float dy = desRect.centerY() - srcRect2.centerY();

            scaleMatrix.reset();
            scaleMatrix.setScale(scale, scale, srcRect2.centerX(), srcRect2.centerY());    //由于rect是依次生成的，srcRect是dragMatrix作用之前的RectF，而不是从list中取出的
            scaleMatrix.mapRect(desRect, srcRect2);

            // The canvas offset comes back before the centre shift; both are plain translations,
            // so their order does not change the result.
            desRect.offset(canvasRect.left, canvasRect.top);
            desRect.offset(dx, dy);   //平移 放在这里会有效果
            if (mRect.width() >= SMALLEST_SIZE) {
                mRect = desRect;
                countOtherRect();
            }
            mLastMatrix.set(dragMatrix);
        }
    }

    @Override
    public void setLastMatrix(Matrix matrix) {
        // Copies the values; after this, doScaleMove treats its next call as incremental from this
        // matrix.
        if (mLastMatrix == null) {
            mLastMatrix = new Matrix();
        }
        mLastMatrix.set(matrix);
    }

    @Override
    public void dealScaleAndRotation(float firstX, float firstY, float x1, float y1) {
        // Scale and rotation are both measured about the centre of mRect, from the point (firstX,
        // firstY) to the point (x1, y1).
        float basicX = mRect.centerX();
        float basicY = mRect.centerY();

        //缩放
        float preX = firstX - basicX;
        float preY = firstY - basicY;
        float currX = x1 - basicX;
        float currY = y1 - basicY;

        double preDistance = Math.sqrt(preX * preX + preY * preY);
        double currDistance = Math.sqrt(currX * currX + currY * currY);

        // Ratio of the distances from the centre: a start point 100 px away and a current point
        // 150 px away give 1.5, which setScale applies as a relative factor.
        float scale = (float) (currDistance / preDistance);

        //旋转
        float destX = basicX + 1;
        // A point one pixel to the right of the centre fixes the horizontal reference ray for both
        // angles.
        float destY = basicY;
        double degree_pre = MathUtil.getDegree(basicX, basicY, firstX, firstY, destX, destY);
        double degree_curr = MathUtil.getDegree(basicX, basicY, x1, y1, destX, destY);

        int loc_pre = MathUtil.getLocation(preX, preY);
        int loc_curr = MathUtil.getLocation(currX, currY);

        // Angles from MathUtil.getDegree are negated when getLocation reports quadrant 1 or 2,
        // giving a signed angle for each point before the difference is taken.
        if (loc_curr == 1 || loc_curr == 2) {
            degree_curr = -degree_curr;
        }
        if (loc_pre == 1 || loc_pre == 2) {
            degree_pre = -degree_pre;
        }

        float dDegree = (float) (degree_curr - degree_pre);

        // Scale runs before rotation; setScale may drop its step while the rotation delta is still
        // applied.
        setScale(scale);
        setDegree(dDegree);
    }

    //每次缩放之后，计算其他的Rect
    private void countOtherRect() {
        // Each handle is a 2*RADIUS square centred on a corner or edge midpoint of the unrotated
        // mRect; with RADIUS 20 and mRect right 300 and bottom 400, the button is (280, 380, 320,
        // 420).
        mButtonRect.left = mRect.right - RADIUS;
        mButtonRect.top = mRect.bottom - RADIUS;
        mButtonRect.right = mRect.right + RADIUS;
        mButtonRect.bottom = mRect.bottom + RADIUS;

        // Setting handle sits on the bottom-left corner.
        mSettingRect.left = mRect.left - RADIUS;
        mSettingRect.top = mRect.bottom - RADIUS;
        mSettingRect.right = mRect.left + RADIUS;
        mSettingRect.bottom = mRect.bottom + RADIUS;

        // Delete handle sits on the top-left corner.
        mDeleteRect.left = mRect.left - RADIUS;
        mDeleteRect.top = mRect.top - RADIUS;
        mDeleteRect.right = mRect.left + RADIUS;
        mDeleteRect.bottom = mRect.top + RADIUS;

        // The four edge handles are centred on the edge midpoints, for example the left one at
        // (left, (top + bottom) / 2).
        mLeftOperationRect.left = mRect.left - RADIUS;
        mLeftOperationRect.top = (mRect.top + mRect.bottom) / 2 - RADIUS;
        mLeftOperationRect.right = mRect.left + RADIUS;
        mLeftOperationRect.bottom = (mRect.top + mRect.bottom) / 2 + RADIUS;

        mRightOperationRect.left = mRect.right - RADIUS;
        mRightOperationRect.top = (mRect.top + mRect.bottom) / 2 - RADIUS;
        mRightOperationRect.right = mRect.right + RADIUS;
        mRightOperationRect.bottom = (mRect.top + mRect.bottom) / 2 + RADIUS;

        mTopOperationRect.left = (mRect.left + mRect.right) / 2 - RADIUS;
        mTopOperationRect.top = mRect.top - RADIUS;
        mTopOperationRect.right = (mRect.left + mRect.right) / 2 + RADIUS;
        mTopOperationRect.bottom = mRect.top + RADIUS;

        mBottomOperationRect.left = (mRect.left + mRect.right) / 2 - RADIUS;
        mBottomOperationRect.top = mRect.bottom - RADIUS;
        mBottomOperationRect.right = (mRect.left + mRect.right) / 2 + RADIUS;
        mBottomOperationRect.bottom = mRect.bottom + RADIUS;
    }

    /**
     * Moves the left edge by dis. The four corners are rotated to screen by mDegree, the two left
     * corners (p1, p3) are shifted along the direction of the top edge, the set is rotated back
     * about the centre of the rect MathUtil.point2RectF builds from it, and that rotated-back rect
     * becomes mRect.
     */
    @Override
    public void operationLeft(float dis) {
        float[] p1 = new float[]{mRect.left, mRect.top};
        float[] p2 = new float[]{mRect.right, mRect.top};
        float[] p3 = new float[]{mRect.left, mRect.bottom};
        float[] p4 = new float[]{mRect.right, mRect.bottom};

        float[] p1T = new float[2];
        float[] p2T = new float[2];
        float[] p3T = new float[2];
        float[] p4T = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getDegree(), mRect.centerX(), mRect.centerY());
        matrix.mapPoints(p1T, p1);
        matrix.mapPoints(p2T, p2);
        matrix.mapPoints(p3T, p3);
        matrix.mapPoints(p4T, p4);

        // The y values are negated, turning screen y-down into the y-up form used for the angle
        // work in Line and MathUtil.
        Line line = new Line(p1T[0], -p1T[1], p2T[0], -p2T[1]);
        double lineDx = 0;
        double lineDy = 0;
        // For an axis-aligned top edge the shift is straight along x: with mDegree 0 and dis 10
        // the left corners move 10 px right, so the width shrinks by 10.
        if (line.isHrizontal()) {
            lineDx = dis;
            lineDy = 0;
        } else if (line.isVertical()) {
            lineDx = 0;
            lineDy = dis;
        } else {
            int loc = MathUtil.getLocation(p1T[0] - p2T[0], p1T[1] - p2T[1]);
            double degree = MathUtil.getDegreeFromX(line, loc);
            double working = 0;

            // Otherwise the angle from MathUtil.getDegreeFromX is split by quadrant; each branch
            // gives a step whose length is |dis|, since its two factors are a cosine and a sine of
            // one angle.
            if (degree < 90) {
                double rad = Math.toRadians(degree);

                if (dis < 0) {
                    lineDx = -dis * Math.cos(rad);
                    lineDy = dis * Math.sin(rad);
                } else {
                    lineDx = -dis * Math.cos(rad);
                    lineDy = dis * Math.sin(rad);
                }
            } else if (degree < 180) {
                working = 180 - degree;
                double rad = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = dis * Math.cos(rad);
                    lineDy = dis * Math.sin(rad);
                } else {
                    lineDx = dis * Math.cos(rad);
                    lineDy = dis * Math.sin(rad);
                }
            } else if (degree < 270) {
                working = 270 - degree;
                working = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = dis * Math.sin(working);
                    lineDy = -dis * Math.cos(working);
                } else {
                    lineDx = dis * Math.sin(working);
                    lineDy = -dis * Math.cos(working);
                }
            } else {
                working = 360 - degree;
                working = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = -dis * Math.cos(working);
                    lineDy = -dis * Math.sin(working);
                } else {
                    lineDx = -dis * Math.cos(working);
                    lineDy = -dis * Math.sin(working);
                }
            }
        }

        float[] p1C = new float[2];
        float[] p3C = new float[2];
        p1C[0] = p1T[0] + (float) lineDx;
        p1C[1] = p1T[1] + (float) lineDy;
        p3C[0] = p3T[0] + (float) lineDx;
        p3C[1] = p3T[1] + (float) lineDy;

        // The rect from the moved corners gives the centre to rotate back about.
        RectF tmpRectF = MathUtil.point2RectF(p1C, p3C, p2T, p4T);
        matrix.reset();
        matrix.postRotate(-getDegree(), tmpRectF.centerX(), tmpRectF.centerY());
        matrix.mapPoints(p1C);
        matrix.mapPoints(p3C);
        matrix.mapPoints(p2T);
        matrix.mapPoints(p4T);

        RectF rectF = MathUtil.point2RectF(p1C, p3C, p2T, p4T);
        // Only the width is checked here; a step that would leave it under SMALLEST_SIZE is
        // dropped.
        if(rectF.width()<SMALLEST_SIZE){
            return;
        }
        mRect = new RectF(rectF);
        mRect.left = Math.min(mRect.left, mRect.right);
        countOtherRect();
    }

    /**
     * Moves the right edge by dis in the same way as operationLeft, shifting p2 and p4 instead;
     * the direction comes from p1 to p2, and the signs in each quadrant branch are mirrored to
     * match.
     */
    @Override
    public void operationRight(float dis) {
        float[] p1 = new float[]{mRect.left, mRect.top};
        float[] p2 = new float[]{mRect.right, mRect.top};
        float[] p3 = new float[]{mRect.left, mRect.bottom};
        float[] p4 = new float[]{mRect.right, mRect.bottom};

        float[] p1T = new float[2];
        float[] p2T = new float[2];
        float[] p3T = new float[2];
        float[] p4T = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getDegree(), mRect.centerX(), mRect.centerY());
        matrix.mapPoints(p1T, p1);
        matrix.mapPoints(p2T, p2);
        matrix.mapPoints(p3T, p3);
        matrix.mapPoints(p4T, p4);

        Line line = new Line(p1T[0], -p1T[1], p2T[0], -p2T[1]);
        double lineDx = 0;
        double lineDy = 0;
        if (line.isHrizontal()) {
            lineDx = dis;
            lineDy = 0;
        } else if (line.isVertical()) {
            lineDx = 0;
            lineDy = dis;
        } else {
            int loc = MathUtil.getLocation(p2T[0] - p1T[0], p2T[1] - p1T[1]);
            double degree = MathUtil.getDegreeFromX(line, loc);
            double working = 0;

            if (degree < 90) {
                double rad = Math.toRadians(degree);

                if (dis < 0) {
                    lineDx = dis * Math.cos(rad);
                    lineDy = -dis * Math.sin(rad);
                } else {
                    lineDx = dis * Math.cos(rad);
                    lineDy = -dis * Math.sin(rad);
                }
            } else if (degree < 180) {
                working = 180 - degree;
                double rad = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = -dis * Math.cos(rad);
                    lineDy = -dis * Math.sin(rad);
                } else {
                    lineDx = -dis * Math.cos(rad);
                    lineDy = -dis * Math.sin(rad);
                }
            } else if (degree < 270) {
                working = 270 - degree;
                working = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = -dis * Math.sin(working);
                    lineDy = dis * Math.cos(working);
                } else {
                    lineDx = -dis * Math.sin(working);
                    lineDy = dis * Math.cos(working);
                }
            } else {
                working = 360 - degree;
                working = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = dis * Math.cos(working);
                    lineDy = dis * Math.sin(working);
                } else {
                    lineDx = dis * Math.cos(working);
                    lineDy = dis * Math.sin(working);
                }
            }
        }

        float[] p2C = new float[2];
        float[] p4C = new float[2];
        p2C[0] = p2T[0] + (float) lineDx;
        p2C[1] = p2T[1] + (float) lineDy;
        p4C[0] = p4T[0] + (float) lineDx;
        p4C[1] = p4T[1] + (float) lineDy;

        RectF tmpRectF = MathUtil.point2RectF(p1T, p3T, p2C, p4C);
        matrix.reset();
        matrix.postRotate(-getDegree(), tmpRectF.centerX(), tmpRectF.centerY());
        matrix.mapPoints(p1T);
        matrix.mapPoints(p3T);
        matrix.mapPoints(p2C);
        matrix.mapPoints(p4C);

        // Rect rebuilt from the left corners as they were and the moved right corners, after
        // rotating back.
        RectF rectF = MathUtil.point2RectF(p1T, p3T, p2C, p4C);
        if (rectF.width() < SMALLEST_SIZE) {
            return;
        }
        mRect = new RectF(rectF);
        mRect.left = Math.min(mRect.left, mRect.right);
        countOtherRect();
    }

    /**
     * Same scheme for the top edge, using the left edge for direction. The size check here is on
     * width, and on height, which may not shrink below SMALLEST_SIZE.
     */
    @Override
    public void operationTop(float dis) {
        float[] p1 = new float[]{mRect.left, mRect.top};
        float[] p2 = new float[]{mRect.right, mRect.top};
        float[] p3 = new float[]{mRect.left, mRect.bottom};
        float[] p4 = new float[]{mRect.right, mRect.bottom};

        float[] p1T = new float[2];
        float[] p2T = new float[2];
        float[] p3T = new float[2];
        float[] p4T = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getDegree(), mRect.centerX(), mRect.centerY());
        matrix.mapPoints(p1T, p1);
        matrix.mapPoints(p2T, p2);
        matrix.mapPoints(p3T, p3);
        matrix.mapPoints(p4T, p4);

        // The direction line is the left edge from p1 to p3, and the top corners p1 and p2 are the
        // ones shifted.
        Line line = new Line(p1T[0], -p1T[1], p3T[0], -p3T[1]);
        double lineDx = 0;
        double lineDy = 0;

        if (line.isHrizontal()) {
            lineDx = dis;
            lineDy = 0;
        } else if (line.isVertical()) {
            lineDx = 0;
            lineDy = dis;
        } else {
            int loc = MathUtil.getLocation(p1T[0] - p3T[0], p1T[1] - p3T[1]);
            double degree = MathUtil.getDegreeFromX(line, loc);
            double working = 0;

            if (degree < 90) {
                double rad = Math.toRadians(degree);

                if (dis < 0) {
                    lineDx = -dis * Math.cos(rad);
                    lineDy = dis * Math.sin(rad);
                } else {
                    lineDx = -dis * Math.cos(rad);
                    lineDy = dis * Math.sin(rad);
                }
            } else if (degree < 180) {
                working = 180 - degree;
                double rad = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = dis * Math.cos(rad);
                    lineDy = dis * Math.sin(rad);
                } else {
                    lineDx = dis * Math.cos(rad);
                    lineDy = dis * Math.sin(rad);
                }
            } else if (degree < 270) {
                working = 270 - degree;
                working = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = dis * Math.sin(working);
                    lineDy = -dis * Math.cos(working);
                } else {
                    lineDx = dis * Math.sin(working);
                    lineDy = -dis * Math.cos(working);
                }
            } else {
                working = 360 - degree;
                working = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = -dis * Math.cos(working);
                    lineDy = -dis * Math.sin(working);
                } else {
                    lineDx = -dis * Math.cos(working);
                    lineDy = -dis * Math.sin(working);
                }
            }
        }

        float[] p1C = new float[2];
        float[] p2C = new float[2];
        p1C[0] = p1T[0] + (float) lineDx;
        p1C[1] = p1T[1] + (float) lineDy;
        p2C[0] = p2T[0] + (float) lineDx;
        p2C[1] = p2T[1] + (float) lineDy;

        RectF tmpRectF = MathUtil.point2RectF(p1C, p3T, p2C, p4T);
        matrix.reset();
        matrix.postRotate(-getDegree(), tmpRectF.centerX(), tmpRectF.centerY());
        matrix.mapPoints(p1C);
        matrix.mapPoints(p3T);
        matrix.mapPoints(p2C);
        matrix.mapPoints(p4T);

        RectF rectF = MathUtil.point2RectF(p1C, p3T, p2C, p4T);
        // The height floor is the smaller of SMALLEST_SIZE and the current height: a 60 px tall
        // sticker with SMALLEST_SIZE 100 may not shrink below 60 but can still grow.
        if (rectF.width() < SMALLEST_SIZE || rectF.height() < Math.min(SMALLEST_SIZE, mRect.height())) {
            return;
        }
        mRect = new RectF(rectF);
        mRect.left = Math.min(mRect.left, mRect.right);
        countOtherRect();
    }

    /**
     * Moves the bottom edge by dis in the same way as operationTop, shifting p3 and p4; the
     * direction line runs from p3 to p1, and the signs are mirrored.
     */
    @Override
    public void operationBottom(float dis) {
        float[] p1 = new float[]{mRect.left, mRect.top};
        float[] p2 = new float[]{mRect.right, mRect.top};
        float[] p3 = new float[]{mRect.left, mRect.bottom};
        float[] p4 = new float[]{mRect.right, mRect.bottom};

        float[] p1T = new float[2];
        float[] p2T = new float[2];
        float[] p3T = new float[2];
        float[] p4T = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getDegree(), mRect.centerX(), mRect.centerY());
        matrix.mapPoints(p1T, p1);
        matrix.mapPoints(p2T, p2);
        matrix.mapPoints(p3T, p3);
        matrix.mapPoints(p4T, p4);

        Line line = new Line(p3T[0], -p3T[1], p1T[0], -p1T[1]);
        double lineDx = 0;
        double lineDy = 0;

        if (line.isHrizontal()) {
            lineDx = dis;
            lineDy = 0;
        } else if (line.isVertical()) {
            lineDx = 0;
            lineDy = dis;
        } else {
            int loc = MathUtil.getLocation(p3T[0] - p1T[0], p3T[1] - p1T[1]);
            double degree = MathUtil.getDegreeFromX(line, loc);
            double working = 0;

            if (degree < 90) {
                double rad = Math.toRadians(degree);

                if (dis < 0) {
                    lineDx = dis * Math.cos(rad);
                    lineDy = -dis * Math.sin(rad);
                } else {
                    lineDx = dis * Math.cos(rad);
                    lineDy = -dis * Math.sin(rad);
                }
            } else if (degree < 180) {
                working = 180 - degree;
                double rad = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = -dis * Math.cos(rad);
                    lineDy = -dis * Math.sin(rad);
                } else {
                    lineDx = -dis * Math.cos(rad);
                    lineDy = -dis * Math.sin(rad);
                }
            } else if (degree < 270) {
                working = 270 - degree;
                working = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = -dis * Math.sin(working);
                    lineDy = dis * Math.cos(working);
                } else {
                    lineDx = -dis * Math.sin(working);
                    lineDy = dis * Math.cos(working);
                }
            } else {
                working = 360 - degree;
                working = Math.toRadians(working);

                if (dis < 0) {
                    lineDx = dis * Math.cos(working);
                    lineDy = dis * Math.sin(working);
                } else {
                    lineDx = dis * Math.cos(working);
                    lineDy = dis * Math.sin(working);
                }
            }
        }

        float[] p3C = new float[2];
        float[] p4C = new float[2];
        p3C[0] = p3T[0] + (float) lineDx;
        p3C[1] = p3T[1] + (float) lineDy;
        p4C[0] = p4T[0] + (float) lineDx;
        p4C[1] = p4T[1] + (float) lineDy;

        RectF tmpRectF = MathUtil.point2RectF(p1T, p3C, p2T, p4C);
        matrix.reset();
        matrix.postRotate(-getDegree(), tmpRectF.centerX(), tmpRectF.centerY());
        matrix.mapPoints(p1T);
        matrix.mapPoints(p3C);
        matrix.mapPoints(p2T);
        matrix.mapPoints(p4C);

        RectF rectF = MathUtil.point2RectF(p1T, p3C, p2T, p4C);
        // The same width test and height floor as operationTop.
        if (rectF.width() < SMALLEST_SIZE || rectF.height() < Math.min(SMALLEST_SIZE, mRect.height())) {
            return;
        }
        mRect = new RectF(rectF);
        mRect.left = Math.min(mRect.left, mRect.right);
        countOtherRect();
    }

    @Override
    public RectF getLeftOperationRect() {
        return mLeftOperationRect;
    }

    @Override
    public RectF getTopOperationRect() {
        return mTopOperationRect;
    }

    @Override
    public RectF getRightOperationRect() {
        return mRightOperationRect;
    }

    @Override
    public RectF getBottomOperationRect() {
        return mBottomOperationRect;
    }

    /**
     * One saved stroke; the copies made in the constructor keep it unchanged when mPath is reset
     * or mBrushPaint is changed later.
     */
    public class PathBean {
        public Path path;
        public Paint paint;

        public PathBean(Path path, Paint paint) {
            this.path = new Path(path);
            this.paint = new Paint(paint);
        }

    }

    public EmojiBean getEmojiBean() {
        return mEmojiBean;
    }

    @Override
    public int getType() {
        // Type code that this container kind reports through ContainerBean.
        return 1;
    }

    public boolean isDownloadOnGP(){
        return mEmojiBean.isDownloadOnGP();
    }

    public String getPkgName(){
        return mEmojiBean.getPackageName();
    }

    @Override
    public String getUid() {
        // This class keeps no uid: the getter returns null and setUid ignores its argument.
        return null;
    }

    @Override
    public void setUid(String uid) {

    }

    @Override
    public boolean isCopiedBean() {
        // Never reported as a copy; setCopiedBean ignores its argument.
        return false;
    }

    @Override
    public void setCopiedBean(boolean copiedBean) {

    }

    /**
     * Four color settings; (0, 1, 1, 0) is the neutral set that the resets restore.
     */
    public static class AdjustParam {
        public float tone;
        public float saturation;
        public float brightness;
        public float alpha;

        public AdjustParam(float tone, float saturation, float brightness, float alpha) {
            this.tone = tone;
            this.saturation = saturation;
            this.brightness = brightness;
            this.alpha = alpha;
        }

        /**
         * Used by saveParam to store a snapshot rather than the live object.
         */
        public AdjustParam(AdjustParam param) {
            this.tone = param.tone;
            this.saturation = param.saturation;
            this.brightness = param.brightness;
            this.alpha = param.alpha;
        }

        /**
         * Copies the fields into this same instance, so references got from getLastParam stay
         * valid.
         */
        public void set(AdjustParam param) {
            this.tone = param.tone;
            this.saturation = param.saturation;
            this.brightness = param.brightness;
            this.alpha = param.alpha;
        }

        public void set(float tone, float saturation, float brightness, float alpha) {
            this.tone = tone;
            this.saturation = saturation;
            this.brightness = brightness;
            this.alpha = alpha;
        }
    }
}
