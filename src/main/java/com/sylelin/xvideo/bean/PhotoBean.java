/*
 * Holds one picture placed on an editing canvas: its on-screen rectangle, rotation, mirror factors
 * and handle rectangles, plus the bitmaps used for brush editing and colour adjustment. Geometry
 * calls (setScale, move, doScaleMove, the operation* stretch methods, dealScaleAndRotation) change
 * mRect and then call countOtherRect so the corner and edge handles follow it. Editing flows
 * through three bitmaps: mSrcBitmap is the base, mCacheBitmap holds committed strokes, and
 * drawBitmap renders mCacheBitmap plus the live mPath into mBitmap at mRect's size. Adjustment
 * values live in mLastParam and are baked into pixels by replaceSrcBitmap, which save() calls
 * before resetting strokes and parameters. The bitmaps the bean creates are released by onDestroy
 * or recycleByHand.
 */
package com.sylelin.xvideo.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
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
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;

import java.util.ArrayList;

public class PhotoBean implements ContainerBean {
    /**
     * These static sizes are read from ComponentContext when the class is first loaded, so the
     * context must be available before PhotoBean is first touched. SMALLEST_SIZE is the lower
     * width bound used by setScale, doScaleMove and the stretch methods; MAX_SIZE, 1.5 screen
     * widths (1620 px on a 1080 px screen), is copied into mMaxSize as setScale's upper bound.
     */
    public static final int SMALLEST_SIZE = ComponentContext.getContext().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);
    public static final float MAX_SIZE = DeviceUtils.getScreenWidthPx(ComponentContext.getContext()) * 1.5f;
    /**
     * Half the side of each handle square built by countOtherRect and doScale; a handle reaches
     * RADIUS on each side of its anchor point.
     */
    public static final int RADIUS = ComponentContext.getContext().getResources().getDimensionPixelSize(R.dimen.image_edit_operation_button_size);
    /**
     * Stroke width per progress step: a quarter of what DeviceUtils.dip2px gives for 1 dp, so
     * progress 50 yields 12.5 times that value.
     */
    public static final float PAINT_WIDTH_UNIT = DeviceUtils.dip2px(ComponentContext.getContext(), 1.0f) * 0.25f;
    public static final int PAINT_MODE_ERASE = 0;
    public static final int PAINT_MODE_REVERSE = 1;
    public static final int PAINT_STYLE_STIFF = 0;
    public static final int PAINT_STYLE_SOFT = 1;
    private String TAG = PhotoBean.class.getSimpleName();
	/**
	 * Opacity as 0..100; convertAlpha maps it to 0..255 for mBitmapPaint, and 1 - progress/100 is
	 * stored as mLastParam.alpha.
	 */
	private int mOpacityProgress = 100;
    private RectF mParentBound;
    /**
     * Set on clones; the next reInitData snaps the rect to the parent's top-right corner and
     * clears it again.
     */
    private boolean isCopiedBean = false;
    private float mCenterX;
    private float mCenterY;
	/**
	 * mDegree is the angle used for drawing and may be snapped to a multiple of 90 by setDegree;
	 * mRealDegree keeps the unsnapped running sum of rotation deltas.
	 */
	private float mDegree;
    private float mRealDegree;
    private long mId;
    private String mUid;
    private Bitmap mOriginalBitmap;
	private Matrix mMatrix;
    private RectF mRect;                                    //图片外框矩形
	private RectF mButtonRect;                              //图片外框矩形右下方按钮矩形(缩放，旋转)
	private RectF mDeleteRect;                              //图片外框矩形左上方按钮矩形(删除)
    private RectF mSettingRect;                             //图片外框矩形左下方按钮矩形(设置)
    private RectF mLeftOperationRect;                       //左边操作矩形
    private RectF mTopOperationRect;                        //上操作矩形
    private RectF mRightOperationRect;                      //右边操作矩形
    private RectF mBottomOperationRect;                     //下操作矩形
	private boolean mIsTouch;

    /**
     * Natural size of the picture before any scaling; init uses it to build the first mRect.
     */
    public final int BITMAP_WIDTH;
    public final int BITMAP_HEIGHT;
    /**
     * Mirror factors handed back to callers; setFlip stores whatever value is passed, and both
     * start at 1.
     */
    private float mFlipX ;
    private float mFlipY;

	/**
	 * Stroke currently being drawn, in bitmap-local unrotated coordinates; savePath copies it into
	 * mPathList and resets it.
	 */
	private Path mPath = new Path();
    private int mPaintWidthProgress = 50;                   //滑动条设置的画笔宽度进度，画笔宽度为进度乘以PAINT_WIDTH_UNIT
	private int mPaintStyle = 0;                            //绘画风格：0=生硬，1=柔和
	private int mPaintMode = 0;                             //绘画模式：0=擦除，1=逆转
    private Paint mBitmapPaint;                             //图片Paint
    private Paint mBrushPaint;                              //画笔Paint
	private PorterDuffXfermode mEraseXfermode;              //擦除
	private PorterDuffXfermode mReverseXfermodeStiff;       //逆转-生硬
	private PorterDuffXfermode mReverseXfermodeSoft;        //逆转-柔和
	/**
	 * When true, getBitmap returns mSrcBitmap instead of the edited mBitmap.
	 */
	private boolean mShowSrc = false;
	/**
	 * True while mSrcBitmap is still the bitmap passed to the constructor; replaceSrcBitmap and
	 * onDestroy recycle mSrcBitmap only once this is false.
	 */
	private boolean mHasUseSrcBitmap = true;                //是否使用过还未进行处理过的mSrcBitmap

	private Bitmap mCacheBitmap;                            //缓存的Bitmap，用来绘制mBitmap
	private Bitmap mBitmap;                                 //绘制后的Bitmap，用来显示
	private Bitmap mPreviousBitmap;                         //上一次的mBitmap，重新绘制时回收
	private Bitmap mPreviousCache;							//上一个缓存过的Bitmap，重置缓存时回收
	private Bitmap mSrcBitmap;                              //原始的Bitmap，初始值同mOriginalBitmap，
														    //保存时替换为按调整参数处理后的Bitmap
	private Canvas mCanvas;
	private float mMaxSize;

    private AdjustParam mLastParam;                         //当前的调整参数

    private ArrayList<PathBean> mPathList;                  //记录的涂鸦路径
    private ArrayList<AdjustParam> mParamList;              //记录的调整参数

    /**
     * Scale matrix from the previous doScaleMove call, inverted on the next call so only the
     * change since then is applied; null means no baseline yet.
     */
    private Matrix mLastMatrix;                             //调整时的移动矩阵
    private String mPhotoPath;                              //photoBean对应的图片路径

    private RectF mLastParentRect;

    /**
     * Copy of mRect taken after init, move, setScale, reInitData and the rect constructor,
     * returned by getLastRectBeforeScale.
     */
    private RectF mLastRectBeforeScale = new RectF();

    //自然状态下（没缩放过）
    public PhotoBean(float centerX, float centerY, Bitmap bitmap, RectF parentBound, long id, RectF lastParentRect, float degree) {
        // Builds the bean at the picture's natural size, where BITMAP_WIDTH is a third of the
        // screen width and BITMAP_HEIGHT keeps the aspect ratio. With a non-empty parent bound it
        // then centers the rect in the parent and scales it to the parent's width; otherwise mRect
        // stays empty until init is called.
        mCenterX = centerX;
        mCenterY = centerY;
	    mOriginalBitmap = bitmap;
        mParentBound = parentBound;
        mDegree = degree;
        mRealDegree = degree;
	    mMatrix = new Matrix();
	    mRect = new RectF();
	    mButtonRect = new RectF();
        mDeleteRect = new RectF();
        mSettingRect = new RectF();
        mLeftOperationRect  = new RectF();
        mTopOperationRect = new RectF();
        mRightOperationRect = new RectF();
        mBottomOperationRect = new RectF();

	    mIsTouch = false;

	    BITMAP_WIDTH = DeviceUtils.getScreenWidthPx(ComponentContext.getContext()) / 3;
	    // Integer arithmetic: on a 1080 px screen BITMAP_WIDTH is 360, and a 400x300 bitmap gives
	    // 300 * 360 / 400 = 270; multiplying before dividing keeps the result from losing more
	    // than the final fraction.
	    BITMAP_HEIGHT = bitmap.getHeight() * BITMAP_WIDTH / bitmap.getWidth();

	    mMaxSize = MAX_SIZE;
	    mFlipX = 1.0f;
	    mFlipY = 1.0f;

        mSrcBitmap = mOriginalBitmap;
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);

        mBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBrushPaint.setStyle(Paint.Style.STROKE);
	    // Initial erase brush: transparent white with MULTIPLY, whose result alpha is source alpha
	    // times destination alpha, so every stroked pixel becomes fully transparent.
	    mBrushPaint.setStrokeWidth(mPaintWidthProgress * PAINT_WIDTH_UNIT);
	    mBrushPaint.setColor(0x00ffffff);
	    mEraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
	    mBrushPaint.setXfermode(mEraseXfermode);
	    mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
	    mBrushPaint.setStrokeJoin(Paint.Join.ROUND);

	    // Restore modes used with the source-bitmap shader that setPaintMode installs: DST_ATOP
	    // takes the source's alpha, making stroked pixels as opaque as the shader's, while
	    // DST_OVER only fills in behind what remains.
	    mReverseXfermodeStiff = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
	    mReverseXfermodeSoft = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

	    mPath = new Path();

	    // Neutral adjustment: tone 0, saturation 1, brightness 1 and transparency 0; in
	    // replaceSrcBitmap these leave saturation, brightness and alpha unchanged.
	    mLastParam = new AdjustParam(0f, 1f, 1f, 0f);
	    // Both working bitmaps are mutable ARGB_8888 copies, so brush strokes draw into them and
	    // not into the source bitmap.
	    mCacheBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    mBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);

        mId = id;
        mLastParentRect = lastParentRect;
        // setScale keeps the result only if its width lies between SMALLEST_SIZE and mMaxSize;
        // otherwise the rect stays at BITMAP_WIDTH.
        if(mParentBound != null && !mParentBound.isEmpty()){
            init(mParentBound.centerX(), mParentBound.centerY());
            setScale(mParentBound.width() / mRect.width());
        }
    }

    public void init(float centerX, float centerY){
        // Centers the natural-size rect on the point but clamps left and top at 0; e.g. width 360
        // around x = 100 gives left 0 and right 360, so the rect is then no longer centered on
        // that point.
        mRect.left = Math.max(0, centerX - BITMAP_WIDTH / 2);
        mRect.right = mRect.left + BITMAP_WIDTH;
        mRect.top = Math.max(0, centerY - BITMAP_HEIGHT/2);
        mRect.bottom = mRect.top + BITMAP_HEIGHT;
        mLastRectBeforeScale.set(mRect);
        countOtherRect();
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String mPhotoPath) {
        this.mPhotoPath = mPhotoPath;
    }

    /**
     * 以mRect的大小，用mCacheBitmap重新绘制mBitmap
     */
    public void drawBitmap() {
        // An empty mRect leaves mBitmap untouched.
        if (mRect.isEmpty()) {
            return;
        }
        // Width and height are truncated to whole pixels and the rect re-centered on its old
        // center so it matches the bitmap size; e.g. 10.4..110.9 (width 100.5, center 60.65)
        // becomes 10.65..110.65.
        int width = (int) mRect.width();
        int height = (int) mRect.height();
        if (width > 0 && height > 0) {
            float centerX = mRect.centerX();
            float centerY = mRect.centerY();
            mRect.left = centerX - width / 2;
            mRect.top = centerY - height / 2;
            mRect.right = mRect.left + width;
            mRect.bottom = mRect.top + height;
            int bitmapWidth = Math.max(1, (int) mRect.width());
            int bitmapHeight = Math.max(1, (int) mRect.height());
            // The bitmap replaced on the previous redraw is recycled now, while the one being
            // replaced survives as mPreviousBitmap until the next call, so a reference a caller
            // took from getBitmap stays usable for one more redraw.
            if (mPreviousBitmap != null && !mPreviousBitmap.isRecycled()) {
                mPreviousBitmap.recycle();
            }
            mPreviousBitmap = mBitmap;
            mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            // The cache, holding committed strokes, is stretched over the whole rect and the live
            // path is drawn on top with the brush's transfer mode; committed paths are not
            // replayed here.
            mCanvas.drawBitmap(mCacheBitmap, null, new Rect(0, 0, bitmapWidth, bitmapHeight), mBitmapPaint);
            mCanvas.drawPath(mPath, mBrushPaint);
        }
    }

    /**
     * Wraps a bitmap at its own pixel size inside a given rect, without centering or fitting to a
     * parent; mParentBound, mId and the center fields are left unset.
     */
    public PhotoBean(RectF srcRect, Bitmap bitmap, float degree) {
        mOriginalBitmap = bitmap;
        mDegree = degree;
        mRealDegree = degree;
        mMatrix = new Matrix();
        mRect = new RectF();
        mButtonRect = new RectF();
        mDeleteRect = new RectF();
        mSettingRect = new RectF();
        mLeftOperationRect  = new RectF();
        mTopOperationRect = new RectF();
        mRightOperationRect = new RectF();
        mBottomOperationRect = new RectF();

        mIsTouch = false;

        BITMAP_WIDTH = bitmap.getWidth();
        BITMAP_HEIGHT = bitmap.getHeight();

        mMaxSize = MAX_SIZE;
        mFlipX = 1.0f;
        mFlipY = 1.0f;

        mSrcBitmap = mOriginalBitmap;
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);

        mBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeWidth(mPaintWidthProgress * PAINT_WIDTH_UNIT);
        mBrushPaint.setColor(0x00ffffff);
        mEraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        mBrushPaint.setXfermode(mEraseXfermode);
        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);

        mReverseXfermodeStiff = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        mReverseXfermodeSoft = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

        mPath = new Path();

        mLastParam = new AdjustParam(0f, 1f, 1f, 0f);

        // RectF.set copies srcRect, so later changes to mRect do not write back into the caller's
        // rect; handles and the snapshot are computed before the working copies are made.
        mRect.set(srcRect);
	    countOtherRect();
	    mLastRectBeforeScale.set(mRect);
	    mCacheBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    mBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }


    public PhotoBean(RectF centerX, Bitmap bitmap, long id, float degree) {
        // Only the rect's center is recorded in mCenterX/mCenterY; with a null parent bound the
        // main constructor skips init, so mRect stays empty until init is called.
        this(centerX.centerX(), centerX.centerY(), bitmap, null, id, null, degree);
    }

    public PhotoBean(float centerX, float centerY, String photoPath, RectF parentBound, long id, float degree) {
        // The delegated constructor needs a non-null bitmap to read its size, and
        // BitmapFactory.decodeFile returns null when the file cannot be decoded.
        this(centerX, centerY, BitmapFactory.decodeFile(photoPath), parentBound, id, null, degree);
        mPhotoPath = photoPath;
    }

    public PhotoBean(float mCenterX, float mCenterY, Bitmap bitmap, RectF mParentBoundRect, String photopath, long mId, float degree){
        this(mCenterX, mCenterY, bitmap, mParentBoundRect, mId, null, degree);
        mPhotoPath = photopath;
    }

    /**
     * 描点
     * @param pointX
     * @param pointY
     */
    public void setPathStart(float pointX, float pointY){
        // The pivot is the center of a bitmap-sized canvas, so the point is expected relative to
        // mRect's top-left; rotating by -mDegree maps a touch on the rotated picture back onto the
        // unrotated bitmap, e.g. at 90 degrees in a 200x100 rect, (150,50) becomes (100,0).
        Matrix matrix = new Matrix();
        matrix.setRotate(-mDegree, mRect.width()/2, mRect.height()/2);
        float[] inPoint = new float[]{pointX, pointY};
        float[] outPoint = new float[2];
        matrix.mapPoints(outPoint, inPoint);
        mPath.moveTo(outPoint[0], outPoint[1]);
	    drawBitmap();
    }

    /**
     * 绘画路径
     * @param moveX     移动坐标
     * @param moveY
     * @param oldX      上一坐标
     * @param oldY
     */
    public void setPathMove(float moveX, float moveY, float oldX, float oldY){
        // Both points go through the same un-rotation as setPathStart, so they must be in the same
        // bitmap-local coordinates.
        Matrix matrix = new Matrix();
        matrix.setRotate(-mDegree, mRect.width()/2, mRect.height()/2);
        float[] inPointOld = new float[]{oldX, oldY};
        float[] inPointMove = new float[]{moveX, moveY};
        float[] outPointOld = new float[2];
        float[] outPointMove = new float[2];
        matrix.mapPoints(outPointOld, inPointOld);
        matrix.mapPoints(outPointMove, inPointMove);
        // The point from oldX/oldY becomes the control point, and the curve ends halfway between
        // it and moveX/moveY. For example, (10,10) and (20,30) end at (15,20), which smooths the
        // stroke.
        mPath.quadTo(outPointOld[0], outPointOld[1], (outPointOld[0] + outPointMove[0])/2, (outPointOld[1] + outPointMove[1])/2);
	    // Each move rebuilds mBitmap at full rect size, so the cost per move grows with the rect,
	    // not with the stroke length.
	    drawBitmap();
    }

    /**
     * 保存绘画路径
     */
    public void savePath() {
	    // PathBean copies the path and the brush paint, so the saved entry keeps its width, mode
	    // and shader after mPath is reset and the brush is changed.
	    if (mPathList == null) {
		    mPathList = new ArrayList<>();
	    }
	    mPathList.add(new PathBean(mPath, mBrushPaint));
	    // mBitmap already shows the stroke from the last drawBitmap, so the path can be reset and
	    // the cache replaced by a copy of mBitmap; later redraws start from the committed stroke
	    // instead of replaying it.
	    mPath.reset();
	    mCacheBitmap.recycle();
	    mCacheBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * 保存调整参数
     */
    public void saveParam(){
        // Stores a copy, because mLastParam keeps changing as the values are set; removeLastParam
        // reads these entries back.
        if(mParamList == null){
            mParamList = new ArrayList<>();
        }
	    mParamList.add(new AdjustParam(mLastParam));
    }

    /**
     * 从参数列表中删除最后一个参数，恢复到上一个参数，
     *      没有上一个参数时恢复为初始值
     */
    public void removeLastParam(){
	    // The second-to-last entry is the state before the last save: with three entries
	    // mLastParam gets index 1 and index 2 is removed, while with one entry it falls back to
	    // the neutral values. saveParam must have run at least once, because mParamList is created
	    // there.
	    if ((mParamList.size() - 2) < 0) {
		    mLastParam.set(0f, 1f, 1f, 0f);                         //mLastParam主要用在绘制显示，不应该和存放参数的mParamList一样
	    } else {
		    mLastParam.set(mParamList.get(mParamList.size() - 2));
	    }
	    if ((mParamList.size() - 1) >= 0) {
		    // remove(Object) matches by equals, which AdjustParam does not override, so the last
		    // instance itself is removed.
		    mParamList.remove(mParamList.get(mParamList.size() - 1));
	    }
    }

    /**
     *  删除列表中最后一个路径，恢复到涂鸦时之前参数
     *  如果删除最后一个path后列表为0，就将画笔设置为初始值
     */
    public void removeLastPaint(){
        // savePath must have created mPathList. Removing the only path goes through resetPaint,
        // which also restores the default brush.
        if((mPathList.size() - 1) >= 0){
            mPathList.remove(mPathList.get(mPathList.size() - 1));
            if(mPathList.size() == 0){
                resetPaint();
            }else{
                // Rebuilds from mSrcBitmap and replays the remaining paths with their saved
                // paints, because the cache already contains the removed stroke and cannot be
                // un-drawn.
                mBitmap.recycle();
                mBitmap = Bitmap.createBitmap((int) mRect.width(), (int) mRect.height(), Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                mCanvas.drawBitmap(mSrcBitmap, null, new Rect(0, 0, (int) mRect.width(), (int) mRect.height()), mBitmapPaint);
                if (mPathList != null) {
                    for (PathBean pathBean : mPathList) {
                        mCanvas.drawPath(pathBean.path, pathBean.paint);
                    }
                }
                // The rebuilt image becomes the new cache so the next drawBitmap starts from it.
                mCacheBitmap.recycle();
                mCacheBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }

    /**
     * 设置色度
     * @param tone
     */
    public void setTone(float tone){
	    // The adjustment setters only change mLastParam; nothing is redrawn, and the values reach
	    // pixels only when replaceSrcBitmap runs.
	    mLastParam.tone = tone;
    }

    /**
     * 设置饱和度
     * @param saturation
     */
    public void setSaturation(float saturation){
	    mLastParam.saturation = saturation;
    }

    /**
     * 设置亮度
     * @param brightness
     */
    public void setBrightness(float brightness){
	    mLastParam.brightness = brightness;
    }

    /**
     * 设置透明度
     * @param alpha
     */
    public void setAlpha(float alpha){
	    mLastParam.alpha = alpha;
    }

    /**
     * 设置绘画笔宽度，采用百分比方式进行设置
     * @param paintWidthProgress 进度，大小为0~100，0：为最小的
     */
	public void setPaintWidth(int paintWidthProgress){
		// Width is progress times PAINT_WIDTH_UNIT, so progress 80 gives 20 times the pixel value
		// DeviceUtils.dip2px returns for 1 dp.
		mPaintWidthProgress = paintWidthProgress;
		mBrushPaint.setStrokeWidth(paintWidthProgress * PAINT_WIDTH_UNIT);
		if(mPaintStyle == PAINT_STYLE_SOFT){                //绘画为柔和模式，画笔宽度改变需要重新设置，否则没有效果
			try {
				// The blur radius is half the stroke width, so the soft edge fades over the
				// stroke's own radius; an exception while building the filter is swallowed and the
				// previous mask filter stays in place.
				mBlurMaskFilter = new BlurMaskFilter(mBrushPaint.getStrokeWidth()/2, BlurMaskFilter.Blur.NORMAL);
				mBrushPaint.setMaskFilter(mBlurMaskFilter);
			}catch (Exception e){}
		}
	}

    /**
     * Last blur filter built for soft strokes; replaced whenever width, style or mode changes.
     */
    private BlurMaskFilter mBlurMaskFilter;

    /**
     * 设置画笔风格，生硬或柔和：0=生硬，1=柔和
     * @param style
     */
	public void setPaintStyle(int style){
		// Style and mode together pick the transfer mode and colour: erase uses transparent white
		// with MULTIPLY, reverse uses white with a DST mode. The shader is left as it is, so
		// reverse strokes keep painting from the source shader setPaintMode last installed.
		mPaintStyle = style;
		if(style == PAINT_STYLE_SOFT){
			try {
			mBlurMaskFilter = new BlurMaskFilter(mBrushPaint.getStrokeWidth()/ 2, BlurMaskFilter.Blur.NORMAL);
			mBrushPaint.setMaskFilter(mBlurMaskFilter);
			}catch (Exception e){}
			if(mPaintMode == PAINT_MODE_REVERSE){
				mBrushPaint.setXfermode(mReverseXfermodeSoft);              //逆转，柔化
				mBrushPaint.setColor(Color.WHITE);
			} else {
				mBrushPaint.setXfermode(mEraseXfermode);                    //橡皮，柔化
				mBrushPaint.setColor(0x00ffffff);
			}
		} else {
			// Stiff strokes drop the blur so edges stay hard.
			mBrushPaint.setMaskFilter(null);
			if(mPaintMode == PAINT_MODE_REVERSE){
				mBrushPaint.setXfermode(mReverseXfermodeStiff);             //逆转，硬化
				mBrushPaint.setColor(Color.WHITE);
			} else {
				mBrushPaint.setXfermode(mEraseXfermode);                    //橡皮，硬化
				mBrushPaint.setColor(0x00ffffff);
			}
		}
	}

    /**
     * 设置画笔模式：0=擦除，1=逆转
     * @param mode
     */
	public void setPaintMode(int mode){
		mPaintMode = mode;
		if(mode == PAINT_MODE_REVERSE){
			// The shader samples mSrcBitmap scaled to the current rect size, so a reverse stroke
			// paints back the source pixels at the same spot, with CLAMP repeating edge pixels
			// beyond the rect. The scaled copy reflects mRect at this moment and is not rebuilt
			// when the rect later changes size.
			BitmapShader bitmapShader = new BitmapShader(Bitmap.createScaledBitmap(mSrcBitmap, (int)mRect.width(), (int)mRect.height(), true),
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBrushPaint.setShader(bitmapShader);
			if(mPaintStyle == PAINT_STYLE_SOFT){
				// The radius is kept at no less than 1, so a very thin stroke still gets a blur
				// radius of 1.
				mBlurMaskFilter = new BlurMaskFilter(Math.max(1, mBrushPaint.getStrokeWidth()/ 2), BlurMaskFilter.Blur.NORMAL);
				mBrushPaint.setMaskFilter(mBlurMaskFilter);
				mBrushPaint.setXfermode(mReverseXfermodeSoft);
				mBrushPaint.setColor(Color.WHITE);
			}else {
				mBrushPaint.setMaskFilter(null);
				mBrushPaint.setXfermode(mReverseXfermodeStiff);
				mBrushPaint.setColor(Color.WHITE);
			}
		}else {
			// Erase mode removes the shader so the transparent colour, not source pixels, goes
			// through MULTIPLY.
			mBrushPaint.setShader(null);
			mBrushPaint.setXfermode(mEraseXfermode);
			if(mPaintStyle == PAINT_STYLE_SOFT){
			    float width = mBrushPaint.getStrokeWidth() / 2;
                if(width <= 1){
                    width = 1;
                }
				mBlurMaskFilter = new BlurMaskFilter(width, BlurMaskFilter.Blur.NORMAL);
				mBrushPaint.setMaskFilter(mBlurMaskFilter);
				mBrushPaint.setColor(0x00ffffff);
			}else {
				mBrushPaint.setMaskFilter(null);
				mBrushPaint.setColor(0x00ffffff);
			}
		}
	}

    /**
     * 重新设置参数后的恢复初始化
     */
    public void reInitData(RectF parentRect){
        //按照透明度进度重新设置Alpha值
	    mLastParam.alpha = 1 - (float) mOpacityProgress / 100;
	    // mBitmapPaint alpha comes from the progress on a 0..255 scale, e.g. progress 80 gives
	    // 204, while mLastParam.alpha holds the complementary transparency 0.2.
	    mBitmapPaint.setAlpha(convertAlpha(mOpacityProgress));

        // For a copy the rect keeps its size but moves its top-right corner onto the parent's
        // top-right, e.g. a 200x100 rect in parent (0,0,1080,1920) becomes (880,0,1080,100);
        // clearing the flag makes this happen only once.
        mParentBound = parentRect;
        if(isCopiedBean){
            float width = mRect.width();
            float height = mRect.height();
            mRect.right = mParentBound.right;
            mRect.left = mRect.right - width;
            mRect.top = mParentBound.top;
            mRect.bottom = mRect.top + height;
            isCopiedBean = false;
        }
	    // The snapshot and handles are refreshed before drawBitmap rebuilds mBitmap at the
	    // possibly new size.
	    mLastRectBeforeScale.set(mRect);
        countOtherRect();
        drawBitmap();
    }

    public void setRect(RectF rect) {
        // Adopts the caller's RectF without copying it and without recomputing handles, so later
        // edits through this bean change the caller's object; clone passes a fresh copy.
        mRect = rect;
    }

    /**
     * 更新不透明度进度并重新绘制
     * @param alpha
     */
    public void updateAlpha(int alpha){
        // Same alpha bookkeeping as reInitData, followed by a redraw so the new paint alpha is
        // applied when the cache is drawn into mBitmap.
        mOpacityProgress = alpha;
	    mLastParam.alpha = 1 - (float) alpha / 100;
        mBitmapPaint.setAlpha(convertAlpha(alpha));
        drawBitmap();
    }

    /**
     * 给PhotoBean的Bitmap赋值，然后重新绘制
     * @param dstBitmap
     */
    public void update(Bitmap dstBitmap){
        mBitmap = dstBitmap;
        drawBitmap();
    }

    /**
     * 设置透明度进度
     * @param alpha
     */
    public void setOpacityProgress(int alpha){
        // Only stores the value; reInitData later applies it to the paint and to mLastParam.
        mOpacityProgress = alpha;
    }

    /**
     * 获取透明度进度
     * @return
     */
    public int getOpacityProgress() {
        return mOpacityProgress;
    }

    @Override
    public void setUid(String uid){
        mUid = uid;
    }

    @Override
    public String getUid() {
        return mUid;
    }

    public RectF getParentBound() {
        return mParentBound;
    }

    public long getId(){
        return mId;
    }

    @Override
    public boolean isCopiedBean() {
        return isCopiedBean;
    }

    @Override
    public void setCopiedBean(boolean copiedBean) {
        isCopiedBean = copiedBean;
    }

    /**
     * 重置参数和画笔到最初状态
     */
    public void reset(){
	    // Parameters first, then the brush; resetPaint ends with a redraw.
	    resetParam();
	    resetPaint();
    }

    /**
     * 初始化参数，清空所有参数列表
     */
    public void resetParam(){
	    // Clears saved adjustments without redrawing, since adjustments are not in mBitmap until
	    // replaceSrcBitmap runs.
	    mLastParam.set(0f, 1f, 1f, 0f);
	    if (mParamList != null) {
		    mParamList.clear();
	    }
    }

    /**
     * 初始化画笔参数，清空所有画笔路径列表
     */
    public void resetPaint() {
        // The old cache is swapped out rather than recycled at once: it survives as mPreviousCache
        // until the next swap, and the cache from before that is recycled now.
        if(mPreviousCache != null && !mPreviousCache.isRecycled()){
            mPreviousCache.recycle();
        }
        mPreviousCache = mCacheBitmap;
	    mCacheBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    // Mode before style: setPaintMode clears the shader for erase, then setPaintStyle and
	    // setPaintWidth restore a stiff erase brush at progress 50, as the constructors set it up.
	    setPaintMode(PAINT_MODE_ERASE);
	    setPaintStyle(PAINT_STYLE_STIFF);
	    setPaintWidth(50);
        if (mPathList != null) {
            mPathList.clear();
        }
	    drawBitmap();
    }

    /**
     * 保存，包括画笔和调整参数，都清空，并替换到mSrcBitmap显示
     */
    public void save(){
	    // replaceSrcBitmap reads mBitmap, so it must run before mBitmap is recycled; if it throws
	    // internally, mSrcBitmap is unchanged and the copies below are rebuilt from the previous
	    // source.
	    replaceSrcBitmap();
	    mBitmap.recycle();
	    mBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    if(mPreviousCache != null && !mPreviousCache.isRecycled()){
		    mPreviousCache.recycle();
	    }
	    mPreviousCache = mCacheBitmap;
	    mCacheBitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    // The adjustments and strokes now live in the new mSrcBitmap, so the parameters return to
	    // neutral and both undo lists are emptied.
	    mLastParam.set(0f, 1f, 1f, 0f);
	    setPaintMode(PAINT_MODE_ERASE);
	    setPaintStyle(PAINT_STYLE_STIFF);
	    setPaintWidth(50);
	    if (mPathList != null) {
		    mPathList.clear();
	    }
	    if(mParamList != null){
		    mParamList.clear();
	    }
	    drawBitmap();
    }

    @Override
    public void onDestroy() {
		// mSrcBitmap is recycled only when replaceSrcBitmap created it; the constructor's bitmap
		// is not recycled here. Each bitmap is checked for null and isRecycled first, so a second
		// call recycles nothing again.
		if (!mHasUseSrcBitmap && mSrcBitmap != null && !mSrcBitmap.isRecycled()) {
            mSrcBitmap.recycle();
		}
	    if(mPreviousCache != null && !mPreviousCache.isRecycled()){
		    mPreviousCache.recycle();
	    }
	    if(mCacheBitmap != null && !mCacheBitmap.isRecycled()){
		    mCacheBitmap.recycle();
	    }
	    if (mPreviousBitmap != null && !mPreviousBitmap.isRecycled()) {
		    mPreviousBitmap.recycle();
	    }
	    if(mBitmap != null && !mBitmap.isRecycled()){
		    mBitmap.recycle();
	    }
    }

    /**
     * 手动释放bitmap资源
     */
    public void recycleByHand(){
	    // Releases only the two working bitmaps; mSrcBitmap, mPreviousCache and mPreviousBitmap
	    // are kept.
	    if(mCacheBitmap != null && !mCacheBitmap.isRecycled()){
		    mCacheBitmap.recycle();
	    }
	    if(mBitmap != null && !mBitmap.isRecycled()){
		    mBitmap.recycle();
	    }
    }

    /**
     * 获取缩放之前的矩形
     * @return
     */
    @Override
    public RectF getLastRectBeforeScale(){
        return mLastRectBeforeScale;
    }

    /**
     * 更替mSrcBitmap，用来保存按调整参数处理后的结果
     */
	public void replaceSrcBitmap() {
		try {
			// The new source takes mRect's truncated size, so after a save the source has the
			// on-screen resolution, e.g. 360 px wide for a much larger photo shown at 360 px.
			Bitmap newSrc = Bitmap.createBitmap((int) mRect.width(), (int) mRect.height(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(newSrc);

			//0：红，1：绿，2：蓝
			ColorMatrix tmpM = BitmapUtil.toneMatrix(mLastParam.tone);

			// ColorMatrix.setSaturation(1) leaves colours as they are and 0 turns them grey.
			ColorMatrix saturationM = new ColorMatrix();
			saturationM.setSaturation(mLastParam.saturation);

			ColorMatrix magicM = new ColorMatrix();
			// Brightness scales R, G and B equally and alpha is scaled by 1 - transparency; e.g.
			// brightness 1.2 and alpha 0.25 multiply colour channels by 1.2 and alpha by 0.75.
			magicM.setScale(mLastParam.brightness, mLastParam.brightness, mLastParam.brightness, 1 - mLastParam.alpha);

			// postConcat applies the matrices in the order added: tone first, then saturation,
			// then the brightness and alpha scale.
			ColorMatrix cm = new ColorMatrix();
			cm.postConcat(tmpM);
			cm.postConcat(saturationM);
			cm.postConcat(magicM);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setFilterBitmap(true);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));

			// Draws mBitmap, which already holds committed strokes and the paint alpha, through
			// the combined filter.
			c.drawBitmap(mBitmap, null, new Rect(0, 0, (int) mRect.width(), (int) mRect.height()), paint);
			// The first replacement leaves the constructor's bitmap alone; each later one recycles
			// the processed source it built the time before.
			if (mHasUseSrcBitmap) {
				mHasUseSrcBitmap = false;
			} else {
				mSrcBitmap.recycle();
			}
			mSrcBitmap = newSrc;
		} catch (Exception e) {}
	}

    /**
     * 获取当前的调整参数
     * @return
     */
    public AdjustParam getLastParam() {
        return mLastParam;
    }

    /**
     * 获取Bitmap
     * @return
     */
    @Override
    public Bitmap getBitmap() {
        // Returns the live object, not a copy; drawBitmap recycles a returned mBitmap on the
        // redraw after the one that replaces it.
        if(mShowSrc){
            return mSrcBitmap;
        }else {
            return mBitmap;
        }
    }

    /**
     * 获得画笔宽度进度对应画笔宽度的一半
     * @return
     */
    public float getPaintWidthRadius() {
        // Half the stroke width in pixels, e.g. 12.5 for a 25 px stroke.
        return mBrushPaint.getStrokeWidth() / 2;
    }

    /**
     * 设置是否预览原图
     * @param showSrc   true：显示原图
     */
    public void setShowSrc(boolean showSrc) {
        mShowSrc = showSrc;
    }

	/**
	 * 是否预览原图模式
	 * @return
	 */
	public boolean isShowSrc() {
		return mShowSrc;
	}

    /**
     * 获取色度
     * @return
     */
    public float getTone(){
        return mLastParam.tone;
    }

    /**
     * 获取饱和度
     * @return
     */
    public float getSaturation(){
        return mLastParam.saturation;
    }

    /**
     * 获取亮度
     * @return
     */
    public float getBrightness(){
        return mLastParam.brightness;
    }

    /**
     * 获取透明度
     * @return
     */
    public float getAlpha(){
        return mLastParam.alpha;
    }

    /**
     * 获取画笔宽度进度
     * @return
     */
    public int getPaintWidthProgress() {
        return mPaintWidthProgress;
    }

    /**
     * 获取画笔风格，生硬或柔和
     * @return
     */
    public int getPaintStyle(){
        return mPaintStyle;
    }

    /**
     * 获取画笔模式，擦除或逆转
     * @return
     */
    public int getPaintMode() {
        return mPaintMode;
    }

	//旋转
    /**
     * 设置旋转角度
     */
	@Override
	public void setDegree(float degree) {
        // Adds the delta to the unsnapped sum, then snaps when the remainder modulo 90 is under 3
        // or over 87: 91 becomes 90, 88 becomes 90, -89 becomes -90, while 87 stays 87. Because
        // mRealDegree keeps accumulating, further small deltas add up and eventually move the
        // angle out of the snap.
        mRealDegree += degree;
        if(Math.abs(mRealDegree % 90) >= 0 && Math.abs(mRealDegree % 90) < 3){
            degree = mRealDegree - mRealDegree % 90;
        }else if(Math.abs(mRealDegree % 90) > 87){
            if(mRealDegree % 90 > 0){
                degree = mRealDegree + 90 - mRealDegree % 90;
            }else {
                degree = mRealDegree - 90 - mRealDegree % 90;
            }
        } else {
            degree = mRealDegree;
        }
        mDegree = degree;
	}
    /**
     * 设置旋转角度(直接赋值)
     */
    @Override
    public void setDegreeDirect(float degree) {
        // Sets both angles with no snapping.
        mDegree = degree;
        mRealDegree = degree;
    }

    /**
     * 设置左右或上下镜像
     * @param xAxis 为true是表示对x轴做镜像，false表示对y轴做镜像
     */
	@Override
	public void setFlip(boolean xAxis, float flip){
        if(xAxis){
            mFlipX = flip;
        }else {
            mFlipY = flip;
        }
	}

    /**
     * 获取x轴镜像时的缩放系数
     * @return
     */
    @Override
	public float getFlipX(){
		return mFlipX;
	}

    /**
     * 获取y轴镜像时的缩放系数
     * @return
     */
    @Override
	public float getFlipY(){
		return mFlipY;
	}

    /**
     * 获取Bitmap旋转角度
     */
    @Override
	public float getDegree() {
		return mDegree;
	}

    /**
     * 获取当前图片外框矩形
     */
    @Override
	public RectF getRect() {
		return mRect;
	}

    /**
     * 获取旋转图片右下方缩放按钮的矩形
     */
    @Override
	public RectF getButtonRect() {
		return mButtonRect;
	}

    /**
     * 获取设置图片参数的左下方按钮的矩形
     */
    @Override
    public RectF getSettingRect(){
        return mSettingRect;
    }

    /**
     * 获取删除当前图片的左上方按钮的矩形
     */
    @Override
    public RectF getDeleteRect(){
        return mDeleteRect;
    }

    /**
     * 图片当前的触摸flag
     * @return
     */
    @Override
	public boolean isTouch() {
        return mIsTouch;
    }

    /**
     * 设置图片是否被触摸及其触摸flag，当用户在图片上方触摸抬起，需设置为false
     * @param isTouch
     */
    @Override
	public void setIsTouch(boolean isTouch) {
		mIsTouch = isTouch;
	}

	/**
	 * 获取矩阵，用来旋转外框矩形
	 */
	@Override
	public Matrix getMatrix() {
		// Rebuilds the shared mMatrix on each call, rotating by -mDegree about mRect's center;
		// callers receive the same object every time.
		mMatrix.setRotate(-mDegree, mRect.centerX(), mRect.centerY());
		return mMatrix;
	}

	/**
	 * 设置缩放大小
	 * @param scale 缩放系数
	 */
	@Override
	public void setScale(float scale) {
		// Scales about the rect's center, e.g. a 200-wide rect with scale 1.5 becomes 300 wide
		// around the same center; a width outside SMALLEST_SIZE..mMaxSize is dropped and the rect
		// stays as it was.
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale, mRect.centerX(), mRect.centerY());
		RectF tmpRect = new RectF();
		matrix.mapRect(tmpRect, mRect);

		if (tmpRect.width() >= SMALLEST_SIZE && tmpRect.width() <= mMaxSize) {
			mRect = tmpRect;
			countOtherRect();
            mLastRectBeforeScale.set(mRect);
		}
	}

    //判断缩放之后的各个点是否超出parent边界
    private boolean scaleOutOfBound(RectF scaleRect, RectF boundRect, float degree){
        // Corners and center are truncated to ints, rotated about that center, and reported out of
        // bounds if any corner lands outside boundRect; a point exactly on an edge counts as
        // inside.
        Point lt = new Point((int)scaleRect.left, (int)scaleRect.top);
        Point lb = new Point((int)scaleRect.left, (int)scaleRect.bottom);
        Point rt = new Point((int)scaleRect.right, (int)scaleRect.top);
        Point rb = new Point((int)scaleRect.right, (int)scaleRect.bottom);
        Point center = new Point((int)scaleRect.centerX(), (int)scaleRect.centerY());
        lt = calcNewPoint(lt, center, degree);
        lb = calcNewPoint(lb, center, degree);
        rt = calcNewPoint(rt, center, degree);
        rb = calcNewPoint(rb, center, degree);
        if(pointOutOfRect(lt, boundRect) || pointOutOfRect(lb, boundRect) || pointOutOfRect(rt, boundRect) || pointOutOfRect(rb, boundRect)){
            return true;
        }
        return false;
    }

    private boolean pointOutOfRect(Point point, RectF rectF){
        int x = point.x;
        int y = point.y;
        if(x < rectF.left || x > rectF.right || y < rectF.top || y > rectF.bottom){
            return true;
        }
        return false;
    }

    private Point calcNewPoint(Point oldPoint, Point center, float degree){
        // Rotation about center: x' = dx*cos - dy*sin + cx and y' = dx*sin + dy*cos + cy,
        // truncated to int; e.g. (10,0) about (0,0) by 90 gives (0,10).
        double radian = (float) (degree * Math.PI / (double)180);   //将角度转为弧度
        float cosRotate = (float) Math.cos(radian);
        float sinRotate = (float) Math.sin(radian);
        float newPointX = (oldPoint.x - center.x) * cosRotate - (oldPoint.y - center.y) * sinRotate + center.x;
        float newPointY = (oldPoint.x - center.x) * sinRotate + (oldPoint.y - center.y) * cosRotate + center.y;
        return new Point((int)newPointX, (int)newPointY);
    }

    private boolean scaleOutOfXBound(float left, float right){
        // With no parent bound nothing counts as out of range; a value exactly on the parent's
        // edge still counts as inside.
        if(mParentBound == null){
            return false;
        }else {
            if(left < mParentBound.left || right > mParentBound.right){
                return true;
            }else {
                return false;
            }
        }
    }

    private boolean scaleOutOfYBound(float top, float bottom){
        if(mParentBound == null){
            return false;
        }else {
            if(top < mParentBound.top || bottom > mParentBound.bottom){
                return true;
            }else {
                return false;
            }
        }
    }

    //移动
    private boolean moveOutOfXBound(float distanceX){
        // Tests mRect shifted by the distance without moving it, e.g. left 10 with distance -15
        // against parent left 0 is out of bounds.
        if(mParentBound == null){
            return false;
        }else {
            if(mRect.left + distanceX < mParentBound.left || mRect.right + distanceX > mParentBound.right){
                return true;
            }else {
                return false;
            }
        }
    }

    private boolean moveOutOfYBound(float distanceY){
        if(mParentBound == null){
            return false;
        }else {
            if(mRect.top + distanceY < mParentBound.top || mRect.bottom + distanceY > mParentBound.bottom){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * 通过矩阵方式强行缩放到scale
     * @param rect  要实现缩放的矩形
     * @param scale 缩放系数
     */
	@Override
	public void scaleTo(RectF rect, float scale) {
		// The pivot is mRect's current center but the rect scaled is the argument, e.g. rect
		// (0,0,100,100), mRect center (50,50) and scale 2 give (-50,-50,150,150);
		// mLastRectBeforeScale is not updated.
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale, mRect.centerX(), mRect.centerY());
		matrix.mapRect(mRect, rect);
		countOtherRect();
	}

    /**
     * 移动图片
     * @param offsetX
     * @param offsetY
     */
	@Override
	public void move(float offsetX, float offsetY) {
		// Shifting each handle by the same amount gives the same result as countOtherRect, since
		// the handles depend only on mRect's edges.
		mRect.offset(offsetX, offsetY);
		mButtonRect.offset(offsetX, offsetY);
		mDeleteRect.offset(offsetX, offsetY);
		mSettingRect.offset(offsetX, offsetY);
        mLeftOperationRect.offset(offsetX, offsetY);
        mRightOperationRect.offset(offsetX, offsetY);
        mTopOperationRect.offset(offsetX, offsetY);
        mBottomOperationRect.offset(offsetX, offsetY);
	    mLastRectBeforeScale.set(mRect);
	}

    /**
     * 将mPhotoBean移动到指定位置
     *
     * @param rect
     * @param centerX
     * @param centerY
     */
    @Override
    public void moveTo(RectF rect, float centerX, float centerY) {
        // Subtracts the two values from each edge, re-expressing rect relative to that origin,
        // e.g. (100,50,300,250) with 100 and 50 gives (0,0,200,200).
        mRect.left = rect.left - centerX;
        mRect.right = rect.right - centerX;
        mRect.top = rect.top - centerY;
        mRect.bottom = rect.bottom - centerY;
        countOtherRect();
    }

    /**
     * 缩放图片的静态实现，实现矩阵变换
     * @param srcRect           代转换矩形
     * @param srcButton         右侧按钮对应的矩形
     * @param srcSetting        左侧设置对应的矩形
     * @param dstRect           目标矩形
     * @param dstButton         右侧按钮对应矩形
     * @param dstSetting        左侧按钮对应的矩形
     * @param scaleMatrix       目标矩形需要的模拟矩阵
     * @param setScaleMatrix    框架图进行Scale对应的矩阵
     */
    public static void doScale(RectF srcRect, RectF srcButton, RectF srcSetting, RectF dstRect, RectF dstButton,
                               RectF dstSetting, Matrix scaleMatrix, Matrix setScaleMatrix){
        // scaleMatrix only measures the result: its bounding box yields the scale factor from the
        // widths and the shift of the center. The rect is then rebuilt as a pure uniform scale
        // about the source center, e.g. src (0,0,100,100) under a 2x scale about the origin gives
        // scale 2 and shift (50,50), then (-50,-50,150,150), shifted back to (0,0,200,200).
        scaleMatrix.mapRect(dstRect, srcRect);
        float scale = dstRect.width() / srcRect.width();                  //取得缩放系数
        float offsetX = dstRect.centerX() - srcRect.centerX();
        float offsetY = dstRect.centerY() - srcRect.centerY();

        // The handles start as copies so they still follow the final offset when srcRect is below
        // SMALLEST_SIZE and they are not rebuilt.
        dstButton.set(srcButton);
        dstSetting.set(srcSetting);

        //缩放矩形
        setScaleMatrix.reset();
        setScaleMatrix.setScale(scale, scale, srcRect.centerX(), srcRect.centerY());
        setScaleMatrix.mapRect(dstRect, srcRect);

        // Handles are re-anchored to the scaled rect's corners, each 2*RADIUS wide, only while the
        // source is at least SMALLEST_SIZE wide; the setting handle here sits at the top-left
        // corner, while countOtherRect puts mSettingRect at the bottom-left.
        if (srcRect.width() >= SMALLEST_SIZE) {
            dstButton.left = dstRect.right - RADIUS;
            dstButton.top = dstRect.bottom - RADIUS;
            dstButton.right = dstRect.right + RADIUS;
            dstButton.bottom = dstRect.bottom + RADIUS;

            dstSetting.left = dstRect.left - RADIUS;
            dstSetting.top = dstRect.top - RADIUS;
            dstSetting.right = dstRect.left + RADIUS;
            dstSetting.bottom = dstRect.top + RADIUS;
        }

        //恢复原来的中心点
        dstRect.offset(offsetX, offsetY);
        dstButton.offset(offsetX, offsetY);
        dstSetting.offset(offsetX, offsetY);
    }

    /**
     * 缩放图片的静态实现，实现矩阵变换，独立获取矩阵的方式，不用与原始矩阵切换
     * @param src
     * @param dst
     * @param srcMinsRect     原始大框矩形
     * @param srcMaxsRect     手指缩放结果对应大矩形
     * @param scaleMatrix
     * @param setScaleMatrix
     * @param moveRect      当前大矩形
     */
    public static void doScale(RectF src, RectF dst, RectF srcMinsRect, RectF srcMaxsRect, Matrix scaleMatrix,
                               Matrix setScaleMatrix, RectF moveRect){
        // Works in moveRect-local coordinates: src and srcMaxsRect are shifted by moveRect's
        // top-left here, and the result is shifted back at the end.
        RectF srcNewRectf = new RectF(src);
        srcNewRectf.offset(-moveRect.left, -moveRect.top);
        Matrix scaleMatrixNew = new Matrix(scaleMatrix);
        RectF maxssNewRect = new RectF(srcMaxsRect);
        maxssNewRect.offset(-moveRect.left, -moveRect.top);
        //把srcMaxsRect变化到srcMinsRect的矩阵，求逆后叠加到scaleMatrixNew
        float srcScaleX = maxssNewRect.width() / srcMinsRect.width();
        // E.g. srcMinsRect 100 wide and srcMaxsRect 200 wide give srcScaleX 2; this matrix maps
        // the small frame onto the large one, so its inverse halves sizes before scaleMatrix acts.
        Matrix setScaleMatrixNew = new Matrix();
        setScaleMatrixNew.postScale(srcScaleX, srcScaleX, srcMinsRect.centerX(), srcMinsRect.centerY());
        setScaleMatrixNew.postTranslate(maxssNewRect.centerX() - srcMinsRect.centerX(), maxssNewRect.centerY() - srcMinsRect.centerY());

        // invert writes into the same matrix; if the matrix cannot be inverted, e.g. srcMaxsRect
        // has zero width, it returns false and the matrix is left unchanged.
        setScaleMatrixNew.invert(setScaleMatrixNew);
        scaleMatrixNew.preConcat(setScaleMatrixNew);
        scaleMatrixNew.mapRect(dst, srcNewRectf);

        // As in the first overload, only the scale and the center shift are kept from the mapped
        // box.
        float scale = dst.width() / srcNewRectf.width();
        float offsetX = dst.centerX() - srcNewRectf.centerX();
        float offsetY = dst.centerY() - srcNewRectf.centerY();

        setScaleMatrix.reset();
        setScaleMatrix.setScale(scale, scale, srcNewRectf.centerX(), srcNewRectf.centerY());
        setScaleMatrix.mapRect(dst, srcNewRectf);
        dst.offset(offsetX, offsetY);
	    dst.offset(moveRect.left, moveRect.top);
    }

    /**
     * 手指缩放——不切换到源矩阵的操作
     * @param srcRect   缩放的基准矩形
     * @param dstRect   目标Rect
     * @param scaleMatrix   手指操作响应的模拟矩阵
     * @param setScaleMatrix    手指缩放对应矩形的矩阵
     * @param moveRect  当前大矩形
     */
    @Override
    public void doScaleMove(RectF srcRect, RectF dstRect, Matrix scaleMatrix, Matrix setScaleMatrix, RectF moveRect){
        if(mLastMatrix == null) {            //第一次移动，上一次矩阵 mLastMatrix 还没有初始化
            RectF result = new RectF();

            // Same steps as the second static doScale, with mRect as the rect to move, srcRect as
            // the unscaled frame and dstRect as the scaled one.
            RectF srcNewRectf = new RectF(mRect);
            srcNewRectf.offset(-moveRect.left, -moveRect.top);
            RectF maxssNewRect = new RectF(dstRect);
            maxssNewRect.offset(-moveRect.left, -moveRect.top);
            //把dstRect变化到srcRect的矩阵，求逆后叠加到scaleMatrix
            float srcScaleX = maxssNewRect.width() / srcRect.width();
            Matrix setScaleMatrixNew = new Matrix();
            setScaleMatrixNew.postScale(srcScaleX, srcScaleX, srcRect.centerX(), srcRect.centerY());
            setScaleMatrixNew.postTranslate(maxssNewRect.centerX() - srcRect.centerX(), maxssNewRect.centerY() - srcRect.centerY());

            setScaleMatrixNew.invert(setScaleMatrixNew);
            Matrix scaleMatrixNew = new Matrix(scaleMatrix);
            scaleMatrixNew.preConcat(setScaleMatrixNew);
            scaleMatrixNew.mapRect(result, srcNewRectf);

            float scale = result.width() / srcNewRectf.width();
            float offsetX = result.centerX() - srcNewRectf.centerX();
            float offsetY = result.centerY() - srcNewRectf.centerY();

            setScaleMatrix.reset();
            setScaleMatrix.setScale(scale, scale, srcNewRectf.centerX(), srcNewRectf.centerY());
            setScaleMatrix.mapRect(result, srcNewRectf);

            result.offset(offsetX, offsetY);
		    result.offset(moveRect.left, moveRect.top);

            // The result is applied only while the current mRect, before this change, is at least
            // SMALLEST_SIZE wide; the handles then follow through countOtherRect.
            if (mRect.width() >= SMALLEST_SIZE) {
                mRect = result;
                countOtherRect();
            }

		    // Records this gesture matrix as the baseline for the next call.
		    mLastMatrix = new Matrix();
            mLastMatrix.set(scaleMatrix);
        }else {              //再次移动时，叠加上次记录的矩阵mLastMatrix的逆矩阵
            RectF result = new RectF();

            RectF srcNewRectf = new RectF(mRect);
            srcNewRectf.offset(-moveRect.left, -moveRect.top);

	        // Inverting the previous gesture matrix in place and pre-concatenating it leaves only
	        // the change since then, e.g. a gesture scale of 1.2 followed by 1.5 applies 1.25 to
	        // the current mRect.
	        mLastMatrix.invert(mLastMatrix);

            Matrix scaleMatrixNew = new Matrix(scaleMatrix);
            scaleMatrixNew.preConcat(mLastMatrix);
            scaleMatrixNew.mapRect(result, srcNewRectf);

            float scale = result.width() / srcNewRectf.width();
            float offsetX = result.centerX() - srcNewRectf.centerX();
            float offsetY = result.centerY() - srcNewRectf.centerY();

            setScaleMatrix.reset();
            setScaleMatrix.setScale(scale, scale, srcNewRectf.centerX(), srcNewRectf.centerY());
            setScaleMatrix.mapRect(result, srcNewRectf);

            result.offset(offsetX, offsetY);
		    result.offset(moveRect.left, moveRect.top);

            if (mRect.width() >= SMALLEST_SIZE) {
                mRect = result;
                countOtherRect();
            }

		    // The new gesture matrix overwrites the inverted one, ready for the next delta.
		    mLastMatrix.set(scaleMatrix);
        }
    }

	@Override
	public void setLastMatrix(Matrix matrix) {
		// Seeds the baseline so the next doScaleMove takes the delta branch against this matrix.
		if(mLastMatrix == null){
			mLastMatrix = new Matrix();
		}
		mLastMatrix.set(matrix);
	}

    /**
     * PhotoBean 的缩放和旋转
     * @param x    按下是X、Y
     * @param y
     * @param moveX 移动是X、Y
     * @param moveY
     */
    @Override
    public void dealScaleAndRotation(float x, float y, float moveX, float moveY) {
        // Scale is the ratio of the touch's distance from the rect center now and before, e.g. 100
        // px then 150 px gives 1.5, applied on top of the current size. A previous point exactly
        // at the center divides by zero, giving Infinity or NaN, and setScale's range test rejects
        // both.
        float baseX = mRect.centerX();
        float baseY = mRect.centerY();

        float oldTouchMotionX = x - baseX;
        float oldTouchMotionY = y - baseY;
        float newTouchMotionX = moveX - baseX;
        float newTouchMotionY = moveY - baseY;

        float scale = (float) (Math.sqrt(
                newTouchMotionX * newTouchMotionX + newTouchMotionY * newTouchMotionY) / Math.sqrt(
                oldTouchMotionX * oldTouchMotionX + oldTouchMotionY * oldTouchMotionY)) * 1;

        // MathUtil.getDegree is given a reference point one pixel right of the center for both
        // touches.
        float secondBeginX = baseX + 1;
        float secondBeginY = baseY;
        double oldDegree = MathUtil.getDegree(baseX, baseY, x, y, secondBeginX, secondBeginY);
        double newDegree = MathUtil.getDegree(baseX, baseY, moveX, moveY, secondBeginX, secondBeginY);

        // When MathUtil.getLocation returns 1 or 2 the angle is negated, making both angles
        // signed; their difference is the rotation delta passed to setDegree, and setScale does
        // not read mDegree, so applying scale first does not change the result.
        int loc1 = MathUtil.getLocation(oldTouchMotionX, oldTouchMotionY);
        int loc2 = MathUtil.getLocation(newTouchMotionX, newTouchMotionY);

        //处理图片旋转角度
        double rotateDegree = ((loc2 == 1 || loc2 == 2) ? -newDegree : newDegree) - (loc1 == 1 || loc1 == 2 ? -oldDegree
                : oldDegree);

        //处理图片缩放
        setScale(scale);
        //设置角度
        setDegree((float) rotateDegree);
    }

    /**
     * Each handle is a square of side 2*RADIUS centered on a corner or edge midpoint of the
     * unrotated mRect, e.g. RADIUS 30 and bottom-right (400,300) give mButtonRect
     * (370,270,430,330). Every change to mRect needs this call for the handles to follow.
     */
    private void countOtherRect() {
        //右下角
        mButtonRect.left = mRect.right - RADIUS;
        mButtonRect.top = mRect.bottom - RADIUS;
        mButtonRect.right = mRect.right + RADIUS;
        mButtonRect.bottom = mRect.bottom + RADIUS;
        //左上角
        mDeleteRect.left = mRect.left - RADIUS;
        mDeleteRect.top = mRect.top - RADIUS;
        mDeleteRect.right = mRect.left + RADIUS;
        mDeleteRect.bottom = mRect.top + RADIUS;
        //左下角
        mSettingRect.left = mRect.left - RADIUS;
        mSettingRect.top = mRect.bottom - RADIUS;
        mSettingRect.right = mRect.left + RADIUS;
        mSettingRect.bottom = mRect.bottom + RADIUS;
        //左边中点
        mLeftOperationRect.left = mRect.left - RADIUS;
        mLeftOperationRect.top = (mRect.top + mRect.bottom)/2 - RADIUS;
        mLeftOperationRect.right = mRect.left + RADIUS;
        mLeftOperationRect.bottom = (mRect.top + mRect.bottom)/2 + RADIUS;
        //右边中点
        mRightOperationRect.left = mRect.right - RADIUS;
        mRightOperationRect.top = (mRect.top + mRect.bottom)/2 - RADIUS;
        mRightOperationRect.right = mRect.right + RADIUS;
        mRightOperationRect.bottom = (mRect.top + mRect.bottom)/2 + RADIUS;
        //上边中点
        mTopOperationRect.left = (mRect.left + mRect.right)/2 - RADIUS;
        mTopOperationRect.top = mRect.top - RADIUS;
        mTopOperationRect.right = (mRect.left + mRect.right)/2 + RADIUS;
        mTopOperationRect.bottom = mRect.top + RADIUS;
        //下边中点
        mBottomOperationRect.left = (mRect.left + mRect.right)/2 - RADIUS;
        mBottomOperationRect.top = mRect.bottom - RADIUS;
        mBottomOperationRect.right = (mRect.left + mRect.right)/2 + RADIUS;
        mBottomOperationRect.bottom = mRect.bottom + RADIUS;
    }

    /**
     * 左操作杆的拉伸
     * @param xSpan
     * @return
     */
    @Override
    public void operationLeft(float xSpan){
        // Drags the left edge: the corners are rotated to their screen positions, the two left
        // corners (points 1 and 4) are shifted by the drag, and the new shape is rotated back into
        // an unrotated rect; points 2 and 3 are the right corners here.
        float[] rectPoint1 = new float[] {mRect.left, mRect.top};
        float[] rectPoint2 = new float[] {mRect.right, mRect.top};
	    float[] rectPoint4 = new float[] {mRect.left, mRect.bottom};
        float[] rectPoint3 = new float[] {mRect.right, mRect.bottom};
        float[] rectPoint1Rotate = new float[2];
        float[] rectPoint2Rotate = new float[2];
        float[] rectPoint3Rotate = new float[2];
        float[] rectPoint4Rotate = new float[2];

        //矩形各个点按旋转角度旋转，得到旋转后的点
	    Matrix rotateMatrix = new Matrix();
	    rotateMatrix.postRotate(getDegree(), mRect.centerX(), mRect.centerY());
        rotateMatrix.mapPoints(rectPoint1Rotate, rectPoint1);
        rotateMatrix.mapPoints(rectPoint2Rotate, rectPoint2);
        rotateMatrix.mapPoints(rectPoint3Rotate, rectPoint3);
	    rotateMatrix.mapPoints(rectPoint4Rotate, rectPoint4);
        //边水平或垂直时直接偏移，否则根据边与x轴的夹角分解偏移量
        Line line1 = new Line(rectPoint1Rotate[0], -rectPoint1Rotate[1], rectPoint2Rotate[0], -rectPoint2Rotate[1]);
        double degree = 0;
        double offsetX;
        double offsetY;
        if(line1.isHrizontal()){
            // Horizontal top edge: the whole drag goes to x, e.g. mRect (100,100,300,200) with
            // xSpan 20 moves the left corners to x 120 while the right edge stays at 300.
            offsetX = xSpan;
            offsetY = 0;
        }else if(line1.isVertical()){
            offsetX = 0;
            offsetY = xSpan;
        }else {
            //判断水平线和line1点1到点2的角度值
            degree = MathUtil.getDegreeFromX(line1, MathUtil.getLocation(rectPoint1Rotate[0] - rectPoint2Rotate[0],
                    rectPoint1Rotate[1] - rectPoint2Rotate[1]));

            // The edge angle picks one of four quadrants, and the drag is split into x and y parts
            // by that angle's cosine and sine.
            if(degree < 90){
                degree = Math.toRadians(degree);
                if(xSpan < 0){
                    offsetX = -xSpan * Math.cos(degree);
                    offsetY = xSpan * Math.sin(degree);
                }else {
                    offsetX = -xSpan * Math.cos(degree);
                    offsetY = xSpan * Math.sin(degree);
                }
            }else if(degree < 180){
                degree = Math.toRadians(180 - degree);
                if(xSpan < 0){
                    offsetX = xSpan * Math.cos(degree);
                    offsetY = xSpan * Math.sin(degree);
                }else{
                    offsetX = xSpan * Math.cos(degree);
                    offsetY = xSpan * Math.sin(degree);
                }
            }else if(degree < 270){
                degree = Math.toRadians(270 - degree);
                if(xSpan < 0){
                    offsetX = xSpan * Math.sin(degree);
                    offsetY = -xSpan * Math.cos(degree);
                }else {
                    offsetX = xSpan * Math.sin(degree);
                    offsetY = -xSpan * Math.cos(degree);
                }
            }else {
                degree = Math.toRadians(360 - degree);
                if(xSpan < 0){
                    offsetX = -xSpan * Math.cos(degree);
                    offsetY = -xSpan * Math.sin(degree);
                }else {
                    offsetX = -xSpan * Math.cos(degree);
                    offsetY = -xSpan * Math.sin(degree);
                }
            }
        }

        //得到新的边点1与点2，点1与点4
        float[] newRectPoint1 = new float[2];
        float[] newRectPoint4 = new float[2];
	    // Only the left corners move, so the right edge keeps its screen position.
	    newRectPoint1[0] = rectPoint1Rotate[0] + (float) offsetX;
	    newRectPoint1[1] = rectPoint1Rotate[1] + (float) offsetY;
	    newRectPoint4[0] = rectPoint4Rotate[0] + (float) offsetX;
	    newRectPoint4[1] = rectPoint4Rotate[1] + (float) offsetY;

        //求出新的外切矩形
        RectF newRect = MathUtil.point2RectF(newRectPoint1, newRectPoint4, rectPoint2Rotate, rectPoint3Rotate);

        //以新外切矩形中心做逆角度旋转，得到无角度时的点集
        rotateMatrix.reset();
	    // The inverse rotation pivots on the center of the stretched shape's bounds, so the
	    // unrotated result is centered where the stretched picture now sits.
	    rotateMatrix.postRotate(-getDegree(), newRect.centerX(), newRect.centerY());

        rotateMatrix.mapPoints(newRectPoint1);
	    rotateMatrix.mapPoints(newRectPoint4);
        rotateMatrix.mapPoints(rectPoint2Rotate);
	    rotateMatrix.mapPoints(rectPoint3Rotate);

        // The result is applied only if at least SMALLEST_SIZE wide, and left is then clamped so
        // it does not exceed right.
        RectF result = MathUtil.point2RectF(newRectPoint1, newRectPoint4, rectPoint2Rotate, rectPoint3Rotate);
        //当拉伸完成时虽然矩形变窄的了，但是点1和点3并不是矩形左的点，使用时取left-right，
        if(result.width() >= SMALLEST_SIZE) {
            mRect = new RectF(result);
            mRect.left = Math.min(mRect.left, mRect.right);
            countOtherRect();
        }
    }

    /**
     *  右操作杆的拉伸
     * @param xSpan
     * @return
     */
    @Override
    public void operationRight(float xSpan){
        // Mirror of operationLeft for the right edge; here point 3 is bottom-left and point 4
        // bottom-right, and the shifted right corners are stored in newRectPoint2 and
        // newRectPoint3.
        float[] rectPoint1 = new float[] {mRect.left, mRect.top};
        float[] rectPoint2 = new float[] {mRect.right, mRect.top};
        float[] rectPoint3 = new float[] {mRect.left, mRect.bottom};
	    float[] rectPoint4 = new float[] {mRect.right, mRect.bottom};
        float[] rectPoint1Rotate = new float[2];
        float[] rectPoint2Rotate = new float[2];
        float[] rectPoint3Rotate = new float[2];
        float[] rectPoint4Rotate = new float[2];

        Matrix matrix = new Matrix();
        matrix.postRotate(getDegree(), mRect.centerX(), mRect.centerY());
	    matrix.mapPoints(rectPoint1Rotate, rectPoint1);
        matrix.mapPoints(rectPoint2Rotate, rectPoint2);
        matrix.mapPoints(rectPoint3Rotate, rectPoint3);
        matrix.mapPoints(rectPoint4Rotate, rectPoint4);
        //边水平或垂直时直接偏移，否则根据边与x轴的夹角分解偏移量
        Line line2 = new Line(rectPoint1Rotate[0], -rectPoint1Rotate[1], rectPoint2Rotate[0], -rectPoint2Rotate[1]);
        double degree1 = 0;
        double offsetX;
        double offsetY;
        if(line2.isHrizontal()){
            offsetX = xSpan;
            offsetY = 0;
        }else if(line2.isVertical()){
            offsetX = 0;
            offsetY = xSpan;
        }else {
            // The direction here is taken from point 1 to point 2, the reverse of operationLeft,
            // so the quadrant formulas carry opposite signs.
            degree1 = MathUtil.getDegreeFromX(line2, MathUtil.getLocation(rectPoint2Rotate[0] - rectPoint1Rotate[0],
                    rectPoint2Rotate[1] - rectPoint1Rotate[1]));

            if(degree1 < 90){
                degree1 = Math.toRadians(degree1);
                if(xSpan < 0){
                    offsetX = xSpan * Math.cos(degree1);
                    offsetY = -xSpan * Math.sin(degree1);
                }else {
                    offsetX = xSpan * Math.cos(degree1);
                    offsetY = -xSpan * Math.sin(degree1);
                }
            }else if(degree1 < 180){
                degree1 = Math.toRadians(180 - degree1);
                if(xSpan < 0){
                    offsetX = -xSpan * Math.cos(degree1);
                    offsetY = -xSpan * Math.sin(degree1);
                }else{
                    offsetX = -xSpan * Math.cos(degree1);
                    offsetY = -xSpan * Math.sin(degree1);
                }
            }else if(degree1 < 270){
                degree1 = Math.toRadians(270 - degree1);
                if(xSpan < 0){
                    offsetX = -xSpan * Math.sin(degree1);
                    offsetY = xSpan * Math.cos(degree1);
                }else {
                    offsetX = -xSpan * Math.sin(degree1);
                    offsetY = xSpan * Math.cos(degree1);
                }
            }else {
                degree1 = Math.toRadians(360 - degree1);
                if(xSpan < 0){
                    offsetX = xSpan * Math.cos(degree1);
                    offsetY = xSpan * Math.sin(degree1);
                }else {
                    offsetX = xSpan * Math.cos(degree1);
                    offsetY = xSpan * Math.sin(degree1);
                }
            }
        }

        //得到新的边点2与点4
        float[] newRectPoint2 = new float[2];
        float[] newRectPoint3 = new float[2];
	    newRectPoint2[0] = rectPoint2Rotate[0] + (float) offsetX;
	    newRectPoint2[1] = rectPoint2Rotate[1] + (float) offsetY;
	    newRectPoint3[0] = rectPoint4Rotate[0] + (float) offsetX;
	    newRectPoint3[1] = rectPoint4Rotate[1] + (float) offsetY;

        //求出新的外切矩形
        RectF newRect = MathUtil.point2RectF(rectPoint1Rotate, rectPoint3Rotate, newRectPoint2, newRectPoint3);

        matrix.reset();
	    matrix.postRotate(-getDegree(), newRect.centerX(), newRect.centerY());

        matrix.mapPoints(rectPoint1Rotate);
	    matrix.mapPoints(rectPoint3Rotate);
        matrix.mapPoints(newRectPoint2);
	    matrix.mapPoints(newRectPoint3);

        RectF result = MathUtil.point2RectF(rectPoint1Rotate, rectPoint3Rotate, newRectPoint2, newRectPoint3);
        // Same acceptance rule as operationLeft: width at least SMALLEST_SIZE, left clamped to
        // right.
        if(result.width() >= SMALLEST_SIZE) {
            mRect = new RectF(result);
            mRect.left = Math.min(mRect.left, mRect.right);
            countOtherRect();
        }
    }

    /**
     *  上操作的拉伸
     * @param ySpan
     * @return
     */
    @Override
    public void operationTop(float ySpan){
        // Drags the top edge: the rotated left edge, from point 1 to point 4 (bottom-left), sets
        // the direction, and the two top corners 1 and 2 are shifted.
        float[] rectPoint1 = new float[] {mRect.left, mRect.top};
        float[] rectPoint2 = new float[] {mRect.right, mRect.top};
	    float[] rectPoint4 = new float[] {mRect.left, mRect.bottom};
        float[] rectPoint3 = new float[] {mRect.right, mRect.bottom};
        float[] rectPoint1Rotate = new float[2];
        float[] rectPoint2Rotate = new float[2];
        float[] rectPoint3Rotate = new float[2];
        float[] rectPoint4Rotate = new float[2];

	    Matrix rotateMatrix = new Matrix();
	    rotateMatrix.postRotate(getDegree(), mRect.centerX(), mRect.centerY());
	    rotateMatrix.mapPoints(rectPoint1Rotate, rectPoint1);
        rotateMatrix.mapPoints(rectPoint2Rotate, rectPoint2);
        rotateMatrix.mapPoints(rectPoint3Rotate, rectPoint3);
	    rotateMatrix.mapPoints(rectPoint4Rotate, rectPoint4);
        //边水平或垂直时直接偏移，否则根据边与x轴的夹角分解偏移量
        Line line3 = new Line(rectPoint1Rotate[0], -rectPoint1Rotate[1], rectPoint4Rotate[0],
                -rectPoint4Rotate[1]);
        double degree2 = 0;
        double offsetX;
        double offsetY;
        if(line3.isHrizontal()){
            offsetX = ySpan;
            offsetY = 0;
        }else if(line3.isVertical()){
            // Vertical left edge, as in an unrotated picture: the drag goes wholly to y, e.g. top
            // 100 with ySpan 10 moves both top corners to y 110.
            offsetX = 0;
            offsetY = ySpan;
        }else {
            degree2 = MathUtil.getDegreeFromX(line3, MathUtil.getLocation(rectPoint1Rotate[0] - rectPoint4Rotate[0],
                    rectPoint1Rotate[1] - rectPoint4Rotate[1]));

            if(degree2 < 90){
                degree2 = Math.toRadians(degree2);
                if(ySpan < 0){
                    offsetX = -ySpan * Math.cos(degree2);
                    offsetY = ySpan * Math.sin(degree2);
                }else {
                    offsetX = -ySpan * Math.cos(degree2);
                    offsetY = ySpan * Math.sin(degree2);
                }
            }else if(degree2 < 180){
                degree2 = Math.toRadians(180 - degree2);
                if(ySpan < 0){
                    offsetX = ySpan * Math.cos(degree2);
                    offsetY = ySpan * Math.sin(degree2);
                }else{
                    offsetX = ySpan * Math.cos(degree2);
                    offsetY = ySpan * Math.sin(degree2);
                }
            }else if(degree2 < 270){
                degree2 = Math.toRadians(270 - degree2);
                if(ySpan < 0){
                    offsetX = ySpan * Math.sin(degree2);
                    offsetY = -ySpan * Math.cos(degree2);
                }else {
                    offsetX = ySpan * Math.sin(degree2);
                    offsetY = -ySpan * Math.cos(degree2);
                }
            }else {
                degree2 = Math.toRadians(360 - degree2);
                if(ySpan < 0){
                    offsetX = -ySpan * Math.cos(degree2);
                    offsetY = -ySpan * Math.sin(degree2);
                }else {
                    offsetX = -ySpan * Math.cos(degree2);
                    offsetY = -ySpan * Math.sin(degree2);
                }
            }
        }

        //得到新的边点1与点2
        float[] newRectPoint1 = new float[2];
        float[] newRectPoint2 = new float[2];
	    newRectPoint1[0] = rectPoint1Rotate[0] + (float) offsetX;
	    newRectPoint1[1] = rectPoint1Rotate[1] + (float) offsetY;
	    newRectPoint2[0] = rectPoint2Rotate[0] + (float) offsetX;
	    newRectPoint2[1] = rectPoint2Rotate[1] + (float) offsetY;

        //求出新的外切矩形
        RectF newRect = MathUtil.point2RectF(newRectPoint1, rectPoint4Rotate, newRectPoint2, rectPoint3Rotate);

        rotateMatrix.reset();
	    rotateMatrix.postRotate(-getDegree(), newRect.centerX(), newRect.centerY());

        rotateMatrix.mapPoints(newRectPoint1);
	    rotateMatrix.mapPoints(rectPoint4Rotate);
        rotateMatrix.mapPoints(newRectPoint2);
	    rotateMatrix.mapPoints(rectPoint3Rotate);

        RectF result = MathUtil.point2RectF(newRectPoint1, rectPoint4Rotate, newRectPoint2, rectPoint3Rotate);
        if(result.width() >= SMALLEST_SIZE) {
            mRect = new RectF(result);
            mRect.left = Math.min(mRect.left, mRect.right);
            countOtherRect();
        }
    }

    /**
     *  下操作杆的拉伸
     * @param ySpan
     * @return
     */
    @Override
    public void operationBottom(float ySpan){
	    // Drags the bottom edge; here point 3 is bottom-left and 4 bottom-right, the direction
	    // comes from the left edge taken from point 3 up to point 1, and the bottom corners 3 and
	    // 4 are shifted.
	    float[] rectPoint1 = new float[] {mRect.left, mRect.top};
	    float[] rectPoint2 = new float[] {mRect.right, mRect.top};
	    float[] rectPoint3 = new float[] {mRect.left, mRect.bottom};
	    float[] rectPoint4 = new float[] {mRect.right, mRect.bottom};
	    float[] rectPoint1Rotate = new float[2];
	    float[] rectPoint2Rotate = new float[2];
	    float[] rectPoint3Rotate = new float[2];
	    float[] rectPoint4Rotate = new float[2];

	    Matrix rotateMatrix = new Matrix();
	    rotateMatrix.postRotate(getDegree(), mRect.centerX(), mRect.centerY());
	    rotateMatrix.mapPoints(rectPoint1Rotate, rectPoint1);
	    rotateMatrix.mapPoints(rectPoint2Rotate, rectPoint2);
	    rotateMatrix.mapPoints(rectPoint3Rotate, rectPoint3);
	    rotateMatrix.mapPoints(rectPoint4Rotate, rectPoint4);
	    //边水平或垂直时直接偏移，否则根据边与x轴的夹角分解偏移量
	    Line line3 = new Line(rectPoint3Rotate[0], -rectPoint3Rotate[1], rectPoint1Rotate[0],
			    -rectPoint1Rotate[1]);
	    double degree2 = 0;
	    double offsetX;
	    double offsetY;
	    if(line3.isHrizontal()){
		    offsetX = ySpan;
		    offsetY = 0;
	    }else if(line3.isVertical()){
		    offsetX = 0;
		    offsetY = ySpan;
	    }else {
		    degree2 = MathUtil.getDegreeFromX(line3, MathUtil.getLocation(rectPoint3Rotate[0] - rectPoint1Rotate[0],
				    rectPoint3Rotate[1] - rectPoint1Rotate[1]));

		    if(degree2 < 90){
			    degree2 = Math.toRadians(degree2);
			    if(ySpan < 0){
				    offsetX = ySpan * Math.cos(degree2);
				    offsetY = -ySpan * Math.sin(degree2);
			    }else {
				    offsetX = ySpan * Math.cos(degree2);
				    offsetY = -ySpan * Math.sin(degree2);
			    }
		    }else if(degree2 < 180){
			    degree2 = Math.toRadians(180 - degree2);
			    if(ySpan < 0){
				    offsetX = -ySpan * Math.cos(degree2);
				    offsetY = -ySpan * Math.sin(degree2);
			    }else{
				    offsetX = -ySpan * Math.cos(degree2);
				    offsetY = -ySpan * Math.sin(degree2);
			    }
		    }else if(degree2 < 270){
			    degree2 = Math.toRadians(270 - degree2);
			    if(ySpan < 0){
				    offsetX = -ySpan * Math.sin(degree2);
				    offsetY = ySpan * Math.cos(degree2);
			    }else {
				    offsetX = -ySpan * Math.sin(degree2);
				    offsetY = ySpan * Math.cos(degree2);
			    }
		    }else {
			    degree2 = Math.toRadians(360 - degree2);
			    if(ySpan < 0){
				    offsetX = ySpan * Math.cos(degree2);
				    offsetY = ySpan * Math.sin(degree2);
			    }else {
				    offsetX = ySpan * Math.cos(degree2);
				    offsetY = ySpan * Math.sin(degree2);
			    }
		    }
	    }

	    //得到新的边点3与点4
	    float[] newRectPoint3 = new float[2];
	    float[] newRectPoint4 = new float[2];
	    newRectPoint3[0] = rectPoint3Rotate[0] + (float) offsetX;
	    newRectPoint3[1] = rectPoint3Rotate[1] + (float) offsetY;
	    newRectPoint4[0] = rectPoint4Rotate[0] + (float) offsetX;
	    newRectPoint4[1] = rectPoint4Rotate[1] + (float) offsetY;

	    //求出新的外切矩形
	    RectF newRect = MathUtil.point2RectF(rectPoint1Rotate, newRectPoint3, rectPoint2Rotate, newRectPoint4);

	    rotateMatrix.reset();
	    rotateMatrix.postRotate(-getDegree(), newRect.centerX(), newRect.centerY());

	    rotateMatrix.mapPoints(rectPoint1Rotate);
	    rotateMatrix.mapPoints(newRectPoint3);
	    rotateMatrix.mapPoints(rectPoint2Rotate);
	    rotateMatrix.mapPoints(newRectPoint4);

	    RectF result = MathUtil.point2RectF(rectPoint1Rotate, newRectPoint3, rectPoint2Rotate, newRectPoint4);
	    if(result.width() >= SMALLEST_SIZE) {
		    mRect = new RectF(result);
		    mRect.left = Math.min(mRect.left, mRect.right);
		    countOtherRect();
	    }
    }

    @Override
    public RectF getLeftOperationRect(){
        return mLeftOperationRect;
    }

    @Override
    public RectF getTopOperationRect(){
        return mTopOperationRect;
    }

    @Override
    public RectF getRightOperationRect(){
        return mRightOperationRect;
    }

    @Override
    public RectF getBottomOperationRect(){
        return mBottomOperationRect;
    }

    /**
     * Still the constructor's bitmap even after save has replaced mSrcBitmap.
     */
    public Bitmap getOriginalBitmap(){
        return mOriginalBitmap;
    }

    public float getmCenterX() {
        return mCenterX;
    }

    public float getmCenterY() {
        return mCenterY;
    }

    public RectF getLastParentRect() {
        return mLastParentRect;
    }

    public void setLastParentRect(RectF mLastParentRect) {
        this.mLastParentRect = mLastParentRect;
    }

    /**
     * Inner non-static class, so instances are created through a PhotoBean; alpha is transparency,
     * with 0 meaning opaque, since replaceSrcBitmap scales alpha by 1 - alpha.
     */
    public class AdjustParam {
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
	     * Copy constructor used by saveParam so list entries do not follow later changes to
	     * mLastParam.
	     */
	    public AdjustParam(AdjustParam paramBean) {
		    tone = paramBean.tone;
		    saturation = paramBean.saturation;
		    brightness = paramBean.brightness;
		    alpha = paramBean.alpha;
	    }

	    public void set(AdjustParam paramBean) {
		    this.tone = paramBean.tone;
		    this.saturation = paramBean.saturation;
		    this.brightness = paramBean.brightness;
		    this.alpha = paramBean.alpha;
	    }

	    public void set(float tone, float saturation, float brightness, float alpha) {
		    this.tone = tone;
		    this.saturation = saturation;
		    this.brightness = brightness;
		    this.alpha = alpha;
	    }
    }

    /**
     * Snapshot of one committed stroke; the constructor copies both path and paint, so resetting
     * mPath or changing the brush leaves it intact for replay in removeLastPaint.
     */
    public class PathBean{
	    public Path path;
	    public Paint paint;

	    public PathBean(Path path, Paint paint) {
		    this.path = new Path(path);
		    this.paint = new Paint(paint);
	    }
    }

    @Override
    public PhotoBean clone() {
        // A copy of mParentBound is passed, so the clone is first centered and fitted to a
        // non-empty parent, then setRect replaces that rect with a copy of this one; the handles
        // keep the fitted positions until countOtherRect runs, e.g. in reInitData. mParentBound
        // must be non-null here.
        PhotoBean bean = new PhotoBean(0f, 0f, mOriginalBitmap, new RectF(mParentBound), mId, getLastParentRect(), getDegree());
        // A zero delta re-snaps from mRealDegree, which the constructor set to this bean's
        // mDegree, e.g. 88.5 becomes 90.
        bean.setDegree(0);
	    bean.setOpacityProgress(100);
        bean.setRect(new RectF(getRect()));
        // The flag makes the next reInitData move the clone to the parent's top-right. The clone
        // shares mOriginalBitmap, and with mHasUseSrcBitmap still true its onDestroy does not
        // recycle it.
        bean.setCopiedBean(true);
        bean.setUid(getUid());
        return bean;
    }

    /**
     * 将0~100的不透明度进度，转换为0~255的透明度
     * @param alpha
     * @return
     */
    private int convertAlpha(int alpha){
        // E.g. 50 gives 127.5, truncated to 127, and 100 gives 255.
        return (int) ((alpha / 100f) * 255f);
    }

    @Override
    public int getType(){
        return 6;
    }
}
