/*
 * Lets the user paint finger strokes, stamped icons, eraser strokes and inserted bitmaps onto an
 * offscreen layer bitmap (mBitmap via mCanvas) sized like a background bitmap, and shows that
 * layer through a draw matrix. The draw matrix is a fit-to-view matrix followed by a user pan/zoom
 * matrix, and touch points pass through its inverse so strokes land in layer coordinates at any
 * zoom. Each finished stroke becomes an operation on a history stack. Undo wipes the layer and
 * replays what remains, and clear pushes a null marker. The layer is built only once layout has
 * run and a background bitmap is set, or when updateExtraBitmap is called. Pinch and drag reach
 * the gesture recognizer only when scaling is enabled.
 */
package com.sylelin.xvideo.pic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.ImageRectUtils;
import com.sylelin.xvideo.utils.MosaicUtils;

import java.util.Stack;

/**
 * Implements the recognizer listener so pan, pinch and lift-up callbacks can change mOppMatrix;
 * those callbacks act only while mTouchMode is TOUCH_SCALE_OR_MOVE.
 */
public class GraffitoView extends View implements CollageGestureRecognizer.Listener {

    /**
     * 画笔颜色
     */
    public static final int BRUSH_COLOR_DEFAULT = Color.BLACK;

    /**
     * 铅笔画笔
     */
    public static final int BRUSH_TYPE_PENCIL = 1;
    /**
     * 滚轮画笔
     */
    public static final int BRUSH_TYPE_ROUND_PEN = 2;
    /**
     * 羽毛画笔
     */
    public static final int BRUSH_TYPE_FEATHER_PEN = 3;
    /**
     * 手写画笔
     */
    public static final int BRUSH_TYPE_HANDWRITE = 4;
    /**
     * 自定义画笔
     */
    public static final int BRUSH_TYPE_CUSTOM = 0;
    /**
     * 默认画笔
     */
    public static final int BRUSH_TYPE_DEFAULT = BRUSH_TYPE_ROUND_PEN;
    /**
     * 橡皮擦（eraser）
     */
    public static final int BRUSH_TYPE_ERASER = 0x10000001;


    /**
     * One finger is drawing; the touch handler sets this on ACTION_DOWN with a single pointer.
     */
    private static final int TOUCH_DRAW = 1;
    /**
     * Two fingers are down, so onScroll and onScale may pan and zoom.
     */
    private static final int TOUCH_SCALE_OR_MOVE = 2;
    private static final int TOUCH_NONE = 0;
    /**
     * Multiplies the paint width to get a stamp's full edge length before scaling; drawing code
     * then halves it into a half-size around each point.
     */
    private static final float CUSTOM_ICON_SIZE_PADDING = 2;
    /**
     * Length in milliseconds of the animation that springs the zoomed image back into bounds.
     */
    private static final long DURATION_MATRIX_ANIMATION = 150L;
    /**
     * Minimum move, in layer pixels along either axis, before a path stroke adds another curve
     * segment.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private int mBrushType = BRUSH_TYPE_DEFAULT;

    /**
     * True once the current stroke has added a segment or stamp; decides whether a second finger
     * commits the stroke.
     */
    private boolean mIsMove = false;
    /**
     * True while nothing visible is painted; touchAndUp records a stroke in history only when this
     * is false.
     */
    private boolean isEmpty = true;
    /**
     * Set by user strokes, clear, reset, inserts and setExtraBitmap with clearSteps; never cleared
     * inside this class.
     */
    private boolean hasChange = false;
    private float mPaintWidth = 10f;

    /**
     * Optional clip, in view coordinates, applied to the view canvas before the layer is drawn.
     */
    private RectF mBoundRect;

    private Path mPath;
    private Paint mPaint;
    /**
     * Points where icons are stamped for the custom brush; a fresh instance replaces it after each
     * stroke.
     */
    private CustomPath mCustomPath;
    private Paint mCustomPaint;

    /**
     * Last stroke point in layer coordinates; for the custom brush this is the last stamped point,
     * not the finger.
     */
    private float mX;
    private float mY;

    /**
     * Pixel format for the layer and for the composites built by getContentBitmap and
     * getPaintedContentOnly.
     */
    private Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_4444;
    private int mPaintColor = BRUSH_COLOR_DEFAULT;
    private float mEraserWidth = 10.0F;
    private Paint mEraserPaint;
    private int mBackgroundColor = Color.TRANSPARENT;

    /**
     * Undo history, replayed bottom to top. A null entry marks a clear, and the field becomes null
     * after destory.
     */
    private Stack<AbsOperation> mHistoricalSteps;

    /**
     * When true, each ACTION_DOWN first asks the listener to close its pop view.
     */
    private boolean mHasPopView = true;

    private OnDrawGraffitoListener mListener;
    private OnSizeChangedListener mSizeListener;

    /**
     * Bounds of painted content in layer pixels. After each stroke or insert it is replaced by a
     * copy, so the operation just pushed keeps the old object as its own snapshot.
     */
    private Rect mContentRect;

    /**
     * Extra margin added around mContentRect by the getContent* accessors.
     */
    private float mPadding = 0f;

    private Paint mBitmapPaint;

    /**
     * Built in every constructor. reset(int) clears its state and setMosaic asks it for a mosaic
     * image.
     */
    private MosaicUtils mosaicUtils = null;


    /**
     * Draws into mBitmap. Null until createNewDrawCanvas succeeds, and most drawing paths return
     * early or skip work while it is null.
     */
    private Canvas mCanvas;
    /**
     * Size of the background bitmap. setMosaic scales the composite to this size and returns early
     * while either value is zero.
     */
    private int mNewWidth;
    private int mNewHeight;
    /**
     * Rectangle (0, 0, background width, background height) in layer space, used as the source
     * rectangle for every scale and display-rect calculation.
     */
    private Rect mDstRect;


    /**
     * Skips attribute parsing, so padding keeps its default of zero and the background color stays
     * transparent.
     */
    public GraffitoView(Context context) {
        super(context);
        mosaicUtils = new MosaicUtils(context);
        initializeCanvas();
    }

    /**
     * Every constructor creates mosaicUtils, which setMosaic and reset(int) use.
     */
    public GraffitoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mosaicUtils = new MosaicUtils(context);
        initializeCanvas();
        initializeWithAttrs(context, attrs);
    }

    /**
     * Same setup as the two-argument constructor; defStyleAttr is passed only to the superclass
     * and not to attribute parsing.
     */
    public GraffitoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mosaicUtils = new MosaicUtils(context);
        initializeCanvas();
        initializeWithAttrs(context, attrs);
    }

    public Bitmap.Config getBitmapConfig() {
        return mBitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        mBitmapConfig = bitmapConfig;
    }

    public OnDrawGraffitoListener getOnDrawGraffitoListener() {
        return mListener;
    }

    public void setOnDrawGraffitoListener(OnDrawGraffitoListener listener) {
        this.mListener = listener;
    }

    public OnSizeChangedListener getOnSizeChangedListener() {
        return mSizeListener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.mSizeListener = listener;
    }

    public float getContentLeft() {
        // Clamped at zero so padding never yields a negative origin: content left 5 with padding
        // 10 gives 0, not -5.
        return Math.max(mContentRect.left - mPadding, 0);
    }

    public float getContentTop() {
        return Math.max(mContentRect.top - mPadding, 0);
    }

    public float getContentRight() {
        // Unlike left and top, right and bottom are not clamped to any limit.
        return mContentRect.right + mPadding;
    }

    public float getContentBottom() {
        return mContentRect.bottom + mPadding;
    }

    public int getContentWidth() {
        // Example: content from 20 to 120 with padding 10 gives left 10 and right 130, so the
        // width is 120.
        return (int) (getContentRight() - getContentLeft());
    }

    public int getContentHeight() {
        return (int) (getContentBottom() - getContentTop());
    }

    public float getContentPadding() {
        return mPadding;
    }

    public void setContentPadding(float padding) {
        mPadding = padding;
    }

    /**
     * Builds a new Rect each call from the padded and clamped edges, truncating the float values
     * to int.
     */
    public Rect getContentRect() {
        Rect rect = new Rect();
        rect.bottom = (int) getContentBottom();
        rect.left = (int) getContentLeft();
        rect.right = (int) getContentRight();
        rect.top = (int) getContentTop();

        return rect;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean hasChange() {
        return hasChange;
    }

    /**
     * A null clear marker counts as a step, so this is true right after clear() even though
     * nothing is visible.
     */
    public boolean hasDrawContent() {
        if (mHistoricalSteps == null) {
            return false;
        }

        return !mHistoricalSteps.isEmpty();
    }

    /**
     * Includes null clear markers and any ImportOperation entries.
     */
    public int getStepCount() {
        if (mHistoricalSteps == null) {
            return 0;
        }

        return mHistoricalSteps.size();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Composites the background at its full size, then the painted layer shifted up and left by
     * the content origin. The result has the background's size. When no background is set, reading
     * its width throws, so the method returns null, as it does on any out-of-memory error or
     * exception.
     */
    public Bitmap getContentBitmap() {

        getContentWidth();
        getContentHeight();

        Bitmap b;

        try {
            b = Bitmap.createBitmap(mExtraBitmap.getWidth(), mExtraBitmap.getHeight(), mBitmapConfig);
            Canvas canvas = new Canvas(b);

            if (mExtraBitmap != null && !mExtraBitmap.isRecycled()) {
                canvas.drawBitmap(mExtraBitmap, 0, 0, mBitmapPaint);
            } else {
                canvas.drawColor(mBackgroundColor);
            }

            if (mBitmap != null && !mBitmap.isRecycled()) {
                canvas.drawBitmap(mBitmap, 0 - getContentLeft(), 0 - getContentTop(), mBitmapPaint);
            }

        } catch (OutOfMemoryError e) {

            b = null;
        } catch (Exception e) {

            b = null;
        }

        return b;
    }

    /**
     * Same size and error handling as getContentBitmap, but only the painted layer is drawn,
     * shifted by the content origin. When there is no painted layer it returns a blank bitmap.
     */
    public Bitmap getPaintedContentOnly() {

        Bitmap b;

        try {
            b = Bitmap.createBitmap(mExtraBitmap.getWidth(), mExtraBitmap.getHeight(), mBitmapConfig);
            Canvas canvas = new Canvas(b);

            if (mBitmap != null && !mBitmap.isRecycled()) {
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(mBitmap, 0 - getContentLeft(), 0 - getContentTop(), mBitmapPaint);
            }

        } catch (OutOfMemoryError e) {

            b = null;
        } catch (Exception e) {

            b = null;
        }

        return b;
    }

    /**
     * Draws the layer onto the caller's canvas and leaves the canvas state as it was, thanks to
     * save/restore. It returns false only when the layer is missing or recycled.
     */
    public boolean paintContentOnly(Canvas canvas, float scale) {

        if (mBitmap != null && !mBitmap.isRecycled()) {

            canvas.save();
            canvas.scale(scale, scale);
            if (mBoundRect != null) {
                // The translation is applied after scaling, so it shrinks too: scale 0.5, content
                // left 100 and bound left 40 shift the layer by 60 units, which is 30 output
                // pixels.
                canvas.translate(mContentRect.left - mBoundRect.left, mContentRect.top - mBoundRect.top);
            }
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            canvas.restore();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Like the canvas overload but renders into a new bitmap. This bitmap is always ARGB_8888,
     * whatever mBitmapConfig says, and the method returns null when there is no layer.
     */
    public Bitmap paintContentOnly(int width, int height, float scale) {
        if (mBitmap != null && !mBitmap.isRecycled()) {

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            canvas.save();
            canvas.scale(scale, scale);
            if (mBoundRect != null) {
                canvas.translate(mContentRect.left - mBoundRect.left, mContentRect.top - mBoundRect.top);
            }
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            canvas.restore();

            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * With a canvas present the given bitmap is painted onto the existing layer at the origin.
     * Otherwise it becomes the layer, and the previous layer is recycled. A null or recycled
     * argument changes nothing.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (mCanvas != null) {
                mCanvas.drawBitmap(bitmap, 0, 0, mBitmapPaint);
                invalidate();
            } else {
                if (this.mBitmap != null) {
                    this.mBitmap.recycle();
                }
                this.mBitmap = bitmap;
            }

            isEmpty = false;
        }
    }

    public Bitmap getExtraBitmap() {
        return mExtraBitmap;
    }

    /**
     * Does nothing after destory, since the history is null then. Before the first layout it only
     * stores the bitmap, and initViewRect builds the canvas later. clearSteps only raises
     * hasChange and does not empty the history.
     */
    public void setExtraBitmap(Bitmap bitmap, boolean clearSteps) {

        if (mHistoricalSteps == null) {
            return;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            this.mExtraBitmap = bitmap;

            isEmpty = true;

            if (clearSteps) {
                hasChange = true;
            }
            if (mIsInit) {

                initInformation();
            }
        }
    }


    /**
     * Replaces the background, recycling the old one, and resets every matrix, which drops any
     * user zoom. It then builds a new layer, fits the new background and rebuilds the painted
     * content by replaying the history.
     */
    public void updateExtraBitmap(Bitmap extraBitmap) {
        if (mHistoricalSteps == null) {
            return;
        }

        if (extraBitmap != null && !extraBitmap.isRecycled()) {
            if (mExtraBitmap != null && !mExtraBitmap.isRecycled()) {
                mExtraBitmap.recycle();
            }
            mExtraBitmap = extraBitmap;
            mContentSupportMatrix = new Matrix();
            mDrawMatrix = new Matrix();
            mOppMatrix = new Matrix();
            mCacheMatrix = new Matrix();

            createNewDrawCanvas();

            if (mCanvas != null) {
                // createNewDrawCanvas copies the old layer into the new one, and this SRC fill of
                // 0 wipes it to transparent. Painted content therefore comes back only through
                // restoreHistory, and stays blank when the history is empty.
                mCanvas.drawColor(0, Mode.SRC);

                drawBitmapIntoCanvas(mExtraBitmap);

                if (!mHistoricalSteps.isEmpty()) {
                    if (mHistoricalSteps.peek() != null) {
                        // The top step's content rect becomes the live bounds. It is copied so
                        // replay cannot change the snapshot stored in that step.
                        mContentRect = new Rect(mHistoricalSteps.peek().getContentRect());
                        isEmpty = false;
                    } else {
                        mContentRect = new Rect();
                        resetContentBorder(getWidth(), getHeight());
                    }

                    restoreHistory();
                }
            }
        }
    }

    /**
     * Set by initViewRect once mViewRect holds the view bounds, which drawBitmapIntoCanvas needs
     * for its fit matrix.
     */
    private boolean mIsInit = false;
    private Bitmap mBitmap;
    private Bitmap mExtraBitmap;

    /**
     * Does nothing until a background bitmap is present. Otherwise it creates the layer at the
     * background's size and fits that size to the view.
     */
    private void initInformation() {

        if (mExtraBitmap != null && !mExtraBitmap.isRecycled()) {
            createNewDrawCanvas();

            if (mCanvas != null) {
                drawBitmapIntoCanvas(mExtraBitmap);

                invalidate();
            }

        }
    }

    /**
     * Draws the bitmap at (x, y) in layer coordinates right away and records the insert so undo
     * can replay it. The operation recycles the bitmap when history is cleared or destroyed, so
     * the view takes ownership of it.
     */
    public void insertBitmap(Bitmap bitmap, float x, float y) {
        if (bitmap != null && !bitmap.isRecycled()) {
            InsertImageOperation operation =
                    new InsertImageOperation(bitmap, (int) x, (int) y);
            operation.operate();
            mHistoricalSteps.push(operation);
            // The operation just stored the live rect as its snapshot, so the live rect is swapped
            // for a copy to keep later strokes from changing that snapshot.
            mContentRect = new Rect(mContentRect);

            if (mListener != null) {
                mListener.onStrokeFinish(this, x, y);
            }
        }
    }

    /**
     * Paints nothing itself. It computes where the bitmap would sit centred in the view, widens
     * mContentRect with that placement, and sets the fit matrix, the default on-screen rect and
     * the draw matrix.
     */
    private void drawBitmapIntoCanvas(Bitmap bitmap) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int fitLeft;
        int fitTop;

        // For a bitmap larger than the view, the offset follows the aspect ratio. A 2000x1000
        // bitmap in a 1000x1000 view has ratio 2 against 1, so fitHeight is 500, fitLeft is 0 and
        // fitTop is 250.
        if (bitmapWidth > getWidth() || bitmapHeight > getHeight()) {

            float scaleWidth = (float) bitmapWidth / bitmapHeight;
            float scaleScreen = (float) getWidth() / getHeight();

            if (scaleWidth < scaleScreen) {
                int fitWidth = (int) (getHeight() * scaleWidth);
                fitLeft = (getWidth() - fitWidth) / 2;
                fitTop = 0;
            } else {
                int fitHeight = (int) (getWidth() / scaleWidth);
                fitLeft = 0;
                fitTop = (getHeight() - fitHeight) / 2;
            }
        } else {
            fitLeft = (getWidth() - bitmapWidth) / 2;
            fitTop = (getHeight() - bitmapHeight) / 2;
        }

        mDstRect = new Rect(0, 0, bitmapWidth, bitmapHeight);

        Rect contentRect = mContentRect;

        // Uses the offset with the unscaled bitmap size. Continuing the 2000x1000 example with the
        // content rect at (0,0,1000,1000), this gives left 0, right 2000, top 0 and bottom 1250.
        contentRect.left = Math.min(fitLeft, contentRect.left);
        contentRect.right = Math.max(fitLeft + bitmapWidth, contentRect.right);
        contentRect.top = Math.min(fitTop, contentRect.top);
        contentRect.bottom = Math.max(fitTop + bitmapHeight, contentRect.bottom);

        mNewWidth = bitmapWidth;
        mNewHeight = bitmapHeight;
        RectF oldRect = new RectF(mDstRect);
        mContentSupportMatrix.reset();
        // CENTER keeps the aspect ratio. The 2000x1000 bitmap in a 1000x1000 view gets scale 0.5,
        // and the default drawable rect becomes (0, 250, 1000, 750).
        mContentSupportMatrix.setRectToRect(oldRect, mViewRect, ScaleToFit.CENTER);
        mDefautDrawableRect.set(oldRect);
        mContentSupportMatrix.mapRect(mDefautDrawableRect);
        // The user matrix is kept, so a zoom that was in place before is applied on top of the new
        // fit.
        setDrawMatrix(countDrawMatrix());
    }

    public Paint getPaint() {
        return mPaint;
    }


    /**
     * Switches to icon stamping with the decoded resource. setBrushType has no case for
     * BRUSH_TYPE_CUSTOM, so this is the way this class enters custom mode.
     */
    public void setCustomResource(int resource) {
        mBrushType = BRUSH_TYPE_CUSTOM;
        mCustomBitmap = BitmapFactory.decodeResource(getResources(), resource);
    }

    public int getBrushType() {
        return mBrushType;
    }


    /**
     * Reapplies the stored colour and width before the per-type settings, so leaving the eraser
     * restores the pen's values. A type with no case, including BRUSH_TYPE_CUSTOM, still resets
     * colour and width but leaves mBrushType unchanged.
     */
    public void setBrushType(int type) {

        if (mPaint == null) {
            buildPathPaint();
        }

        mPaint.setColor(mPaintColor);
        mPaint.setStrokeWidth(mPaintWidth);
        switch (type) {
            case BRUSH_TYPE_PENCIL:
                mPaint.setStrokeCap(Cap.SQUARE);
                mPaint.setMaskFilter(null);
                mBrushType = type;
                break;

            case BRUSH_TYPE_ROUND_PEN:
                mPaint.setStrokeCap(Cap.ROUND);
                mPaint.setMaskFilter(null);
                mBrushType = type;
                break;

            case BRUSH_TYPE_ERASER:
                mPaint.setStrokeCap(Cap.SQUARE);
                mPaint.setMaskFilter(null);
                // Strokes actually use mEraserPaint with CLEAR mode, which makes pixels
                // transparent. Setting mPaint's colour here also changes what getBrushColor
                // reports.
                mPaint.setColor(mBackgroundColor);
                mPaint.setStrokeWidth(mEraserWidth);
                mEraserPaint.setStrokeWidth(mEraserWidth);
                mBrushType = type;
                break;

            case BRUSH_TYPE_FEATHER_PEN:
                mPaint.setStrokeCap(Cap.ROUND);
                // A blur of radius 6 gives the soft feather edge; the handwrite brush below uses
                // radius 2 for a lighter softening.
                mPaint.setMaskFilter(new BlurMaskFilter(6, Blur.NORMAL));
                mBrushType = type;
                break;

            case BRUSH_TYPE_HANDWRITE:
                mPaint.setStrokeCap(Cap.ROUND);
                mPaint.setMaskFilter(new BlurMaskFilter(2, Blur.NORMAL));
                mBrushType = type;
                break;
        }
    }

    public float getBrushWidth() {

        if (mPaint != null) {
            return mPaint.getStrokeWidth();
        } else {
            return 0;
        }
    }

    /**
     * The width goes to mEraserWidth or mPaintWidth depending on the current brush. buildPathPaint
     * resets cap and join to round, so a square cap set by setBrushType is replaced while the mask
     * filter and colour are kept.
     */
    public void setBrushWidth(float width) {
        if (mPaint != null) {
            buildPathPaint();

            mPaint.setStrokeWidth(width);
        }

        if (mBrushType == BRUSH_TYPE_ERASER) {
            mEraserWidth = width;
            if (mEraserPaint != null) {
                mEraserPaint.setStrokeWidth(width);
            }
        } else {
            mPaintWidth = width;
        }

    }


    /**
     * Stores the width only when the eraser paint exists, and applies it to mPaint only while
     * erasing.
     */
    public void setEraserWidth(float width) {

        if (mEraserPaint != null) {
            mEraserWidth = width;
            mEraserPaint.setStrokeWidth(width);
        }

        if (mPaint != null && mBrushType == BRUSH_TYPE_ERASER) {
            mPaint.setStrokeWidth(width);
        }
    }

    /**
     * In eraser mode this returns the canvas background colour that setBrushType placed on mPaint.
     */
    public int getBrushColor() {
        if (mPaint != null) {
            return mPaint.getColor();
        } else {
            return Color.BLACK;
        }
    }

    /**
     * The stored colour type picks the paint source. Type 1 is a mosaic built from the current
     * content, types 2 to 4 tile bundled patterns, and any other value uses the plain colour with
     * no shader.
     */
    public void setBrushColor(int color) {
        if (mPaint != null) {
            buildPathPaint();

            mPaint.setColor(color);

        }

        mPaintColor = color;

        if (getColorType() == 1) {
            setMosaic();
        } else if (getColorType() == 2) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_doodle_mosaic2);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mPaint.setShader(shader);
        } else if (getColorType() == 3) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_doodle_mosaic3);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mPaint.setShader(shader);
        } else if (getColorType() == 4) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_doodle_mosaic4);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mPaint.setShader(shader);
        } else {
            mPaint.setShader(null);
            mPaint.setColor(mPaintColor);
        }
    }

    /**
     * Builds a mosaic of the background plus painted layer at the background's size and uses it as
     * a mirrored shader. Strokes are drawn in layer space, so the shader lines up with the image
     * underneath.
     */
    private void setMosaic() {
        Bitmap bitmap = getContentBitmap();
        if (bitmap != null) {
            if (mNewWidth == 0 || mNewHeight == 0) {
                return;
            } else {
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, mNewWidth, mNewHeight, true);
                if (newBitmap == null) {
                    return;
                }
                Bitmap mosaicBitmap = mosaicUtils.getMosaicImage(newBitmap);
                BitmapShader shader = new BitmapShader(mosaicBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                mPaint.setShader(shader);
                // createScaledBitmap can return its source when the size already matches, so the
                // source is recycled only when a separate scaled copy exists.
                if (bitmap != null && !bitmap.isRecycled() && bitmap != newBitmap) {
                    bitmap.recycle();
                }
            }

        }
    }

    public int getColorType() {
        return mColorType;
    }

    /**
     * Only stores the type; it takes effect on the next setBrushColor or reset(int).
     */
    public void setColorType(int colorType) {
        this.mColorType = colorType;
    }

    private int mColorType = 0;

    public int getCanvasBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Used as the eraser paint colour by setBrushType and as the fill in getContentBitmap when
     * there is no background.
     */
    public void setCanvasBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    /**
     * Creates every object that later code uses without null checks. mPaint must exist before
     * mEraserPaint copies its stroke settings.
     */
    private void initializeCanvas() {
        mDstRect = new Rect();
        mContentSupportMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        mOppMatrix = new Matrix();
        mCacheMatrix = new Matrix();

        buildPathPaint();
        mPath = new Path();
        mCustomPath = new CustomPath();
        mCustomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCustomBitmapFitRect = new Rect();

        mHistoricalSteps = new Stack<>();
        mContentRect = new Rect();

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        mEraserPaint = new Paint(mPaint);
        mEraserPaint.setStrokeCap(Cap.ROUND);
        // CLEAR makes eraser strokes remove pixels down to transparency instead of painting a
        // colour.
        mEraserPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        mEraserPaint.setStrokeWidth(mEraserWidth);


        mGestureRecognizer = new CollageGestureRecognizer(getContext(), this);
        mCachePaint = new Paint();

        mViewRect = new RectF();
        mDefautDrawableRect = new RectF();
    }

    private void initializeWithAttrs(Context context, AttributeSet attrs) {
        // Reads the styleable entries by index: index 0 is the background colour and index 1 is
        // the content padding.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GraffitoView);

        mPadding = a.getDimension(1, 0f);
        mBackgroundColor = a.getColor(0, Color.TRANSPARENT);

        a.recycle();
    }

    /**
     * Creates the paint once and, on every call, resets anti-aliasing, dithering, stroke style,
     * join and cap. Callers that need other caps set them afterwards.
     */
    private Paint buildPathPaint() {
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        mPaint.setAntiAlias(false);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        return mPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While the spring-back animation runs, each frame copies its matrix into the user matrix.
        // When the frame's matrix equals the current draw matrix, it only schedules another frame.
        if (mMatrixAnimation != null && !mMatrixAnimation.hasEnded()) {
            mMatrixAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
            if (mTransformation.getMatrix().equals(getDrawMatrix())) {
                invalidate();
            } else {
                mOppMatrix.set(mTransformation.getMatrix());
                setDrawMatrix(countDrawMatrix());
            }
        } else {
            // Once the animation has ended, setAnimationImageMatrix may start a new one.
            mIsAnimationRunning = false;
        }


        if (mBoundRect != null) {
            canvas.clipRect(mBoundRect);
        }
        // The in-progress stroke is drawn into the layer on every frame, and later replaced by the
        // committed stroke in touchAndUp.
        if (mBrushType == BRUSH_TYPE_ERASER) {
            if ((mPath != null) && mEraserPaint != null) {
                mCachePaint.set(mEraserPaint);
                // The width is divided by the fit scale so a stroke looks as wide on screen as the
                // brush at default zoom. With scale 0.5, width 10 becomes 20 layer pixels.
                mCachePaint.setStrokeWidth(mCachePaint.getStrokeWidth() / getSupportScale());
                mCacheMatrix.set(getDrawMatrix());
                mCacheMatrix.invert(mCacheMatrix);

                mCanvas.save();
                // The inverted draw matrix maps the view rect into layer space, so drawing is
                // clipped to what is on screen.
                mCanvas.clipRect(getChangedViewRect(mCacheMatrix));
                mCanvas.drawPath(mPath, mCachePaint);
                mCanvas.restore();
            }
        } else {
            if (mBrushType == BRUSH_TYPE_CUSTOM) {
                if ((mCustomBitmap != null) && (mCustomPaint != null) && (mCustomPath != null)) {
                    mCacheMatrix.set(getDrawMatrix());
                    mCacheMatrix.invert(mCacheMatrix);

                    mCanvas.save();

                    float scale = getSupportScale();
                    // Example: paint width 10 and fit scale 0.5 give 40, halved to 20, so each
                    // stamp covers a 40x40 square centred on its point.
                    int iconSize = (int) (mPaintWidth * CUSTOM_ICON_SIZE_PADDING / scale);

                    iconSize = iconSize / 2;

                    for (int i = 0; i < mCustomPath.size(); i++) {
                        mCustomBitmapFitRect.left = (int) (mCustomPath.getPointAt(i).x - iconSize);
                        mCustomBitmapFitRect.top = (int) (mCustomPath.getPointAt(i).y - iconSize);
                        mCustomBitmapFitRect.right = mCustomBitmapFitRect.left + iconSize * 2;
                        mCustomBitmapFitRect.bottom = mCustomBitmapFitRect.top + iconSize * 2;

                        mCanvas.drawBitmap(mCustomBitmap, null, mCustomBitmapFitRect, mCustomPaint);
                    }

                    mCanvas.restore();
                }
            } else {
                if ((mPath != null) && (mPaint != null) && (mCanvas != null)) {
                    mCachePaint.set(mPaint);
                    mCachePaint.setStrokeWidth(mCachePaint.getStrokeWidth() / getSupportScale());
                    mCacheMatrix.set(getDrawMatrix());
                    mCacheMatrix.invert(mCacheMatrix);

                    mCanvas.save();
                    mCanvas.clipRect(getChangedViewRect(mCacheMatrix));
                    mCanvas.drawPath(mPath, mCachePaint);

                    mCanvas.restore();
                }
            }
        }
        if (mBitmap != null && !mBitmap.isRecycled() && mBitmapPaint != null) {
            // The whole layer is shown through the current draw matrix. The background bitmap is
            // not drawn by this view.
            canvas.drawBitmap(mBitmap, getDrawMatrix(), mBitmapPaint);
        }
    }

    /**
     * Stores the caller's RectF without copying it, so later changes to that object affect the
     * clip on the next draw.
     */
    public void setBoundRect(RectF boundRect) {
        mBoundRect = boundRect;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real change in position or size rebuilds the view rect, which then fits the
        // background again.
        if (changed) {
            initViewRect(ImageRectUtils.getViewRect(this));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mSizeListener != null) {
            mSizeListener.onSizeChanged(this, w, h);
        }
    }

    /**
     * Off by default. The gesture recognizer then never sees events, so pan and zoom cannot
     * happen.
     */
    private boolean mEnableScale = false;

    public void setScalable(boolean b) {
        mEnableScale = b;
    }

    /**
     * Consumes every event while enabled. A single finger draws; a second finger ends the stroke
     * and switches to pan or zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        if (mHasPopView && mListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            mListener.onNeedClosePopView();
        }


        float x = event.getX();
        float y = event.getY();

        int pointerCount = event.getPointerCount();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsMove = false;
                if (pointerCount == 1) {
                    mTouchMode = TOUCH_DRAW;
                    touchAndStart(x, y);
                    invalidate();
                } else {
                    mTouchMode = TOUCH_SCALE_OR_MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_DRAW) {
                    touchAndMove(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mTouchMode == TOUCH_DRAW) {
                    // A stamp stroke cut short by a second finger is committed and then undone at
                    // once, so it leaves nothing behind.
                    if (mBrushType == BRUSH_TYPE_CUSTOM) {
                        if (mCustomPath != null && mCustomPath.size() != 0) {
                            touchAndUp();
                            undo();
                            invalidate();
                            if (mListener != null) {
                                mListener.onStrokeFinish(this, mX, mY);
                            }
                        }
                    } else {
                        // A path stroke is committed only if it moved. A finger that rests before
                        // the pinch leaves no mark.
                        if (mIsMove) {
                            touchAndUp();
                            invalidate();
                        }
                    }
                }
                // Exactly two pointers allow pan and zoom. Three or more stop both drawing and
                // zooming.
                if (pointerCount == 2) {
                    mTouchMode = TOUCH_SCALE_OR_MOVE;
                } else {
                    mTouchMode = TOUCH_NONE;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers stops the gesture, so the remaining finger does not
                // start drawing.
                if (pointerCount == 2) {
                    mTouchMode = TOUCH_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchMode == TOUCH_DRAW) {
                    touchAndUp();
                    invalidate();
                }
                mIsMove = false;

                // Set on every lift, even when no stroke was drawn.
                hasChange = true;
                break;
            default:
                break;
        }

        if (mEnableScale) {
            mGestureRecognizer.onGraffitoViewTouchEvent(event);
        }

        return true;
    }

    private boolean mIsAnimationRunning = false;
    private MatrixAnimation mMatrixAnimation = null;
    private Transformation mTransformation;


    /**
     * One of TOUCH_NONE, TOUCH_DRAW or TOUCH_SCALE_OR_MOVE.
     */
    private int mTouchMode = TOUCH_NONE;
    private Bitmap mCustomBitmap;


    /**
     * Scratch paint that receives the scaled stroke width. touchAndUp copies it before storing it
     * in an operation.
     */
    private Paint mCachePaint;


    /**
     * Maps the finger from view to layer coordinates through the inverted draw matrix. With scale
     * 0.5 and offset (0,250), a touch at (100,300) becomes (200,100).
     */
    private void touchAndStart(float x, float y) {
        if (mBrushType == BRUSH_TYPE_CUSTOM && mCustomPath == null) {
            return;
        }

        if (mPath == null) {
            return;
        }

        float[] points = new float[2];
        points[0] = x;
        points[1] = y;

        mCacheMatrix.set(getDrawMatrix());
        mCacheMatrix.invert(mCacheMatrix);
        mCacheMatrix.mapPoints(points);

        float resX = points[0];
        float resY = points[1];

        if (mBrushType == BRUSH_TYPE_CUSTOM) {
            // The custom path is not cleared here; touchAndUp swaps in a fresh one, so the first
            // stamp is the touch point itself.
            mCustomPath.addPoint(new PointF(resX, resY));
        } else {
            mPath.reset();
            mPath.moveTo(resX, resY);
        }

        mX = resX;
        mY = resY;

        // Eraser strokes never widen the content bounds.
        if (mBrushType != BRUSH_TYPE_ERASER) {
            measureContentBorder(resX, resY);
        }

        if (mListener != null) {
            mListener.onNewStroke(this, mX, mY);
        }

    }

    /**
     * Extends the current stroke toward the finger in layer coordinates. It ignores small moves
     * and, for the custom brush, stamps evenly spaced icons.
     */
    private void touchAndMove(float x, float y) {
        if (mBrushType == BRUSH_TYPE_CUSTOM && mCustomPath == null) {
            return;
        }

        if (mPath == null) {
            return;
        }

        float[] points = new float[2];
        points[0] = x;
        points[1] = y;

        mCacheMatrix.set(getDrawMatrix());
        mCacheMatrix.invert(mCacheMatrix);
        mCacheMatrix.mapPoints(points);

        float resX = points[0];
        float resY = points[1];

        float dx = Math.abs(resX - mX);
        float dy = Math.abs(resY - mY);

        if (mBrushType == BRUSH_TYPE_CUSTOM) {

            // Spacing is the full stamp width, not the half-size used when drawing: width 10 at
            // scale 0.5 gives 40.
            float iconWidth = mPaintWidth * CUSTOM_ICON_SIZE_PADDING / getSupportScale();

            // Stamp icons along the stroke only once it has moved at least one icon width
            if (dx >= iconWidth || dy >= iconWidth) {
                // Stamps are placed along the longer axis at whole multiples of the spacing. From
                // (0,0) toward (50,10) with spacing 20 this places (20,4) and (40,8).
                int lineCount = 0;
                boolean isDrawWidth = dx > dy;
                if (isDrawWidth) {
                    lineCount = (int) (dx / iconWidth);
                } else {
                    lineCount = (int) (dy / iconWidth);
                }

                float pointX = resX;
                float pointY = resY;

                // The four branches differ only in direction signs. When dx is zero, dy/dx is
                // infinite, so the x offset becomes zero and the stamps stay on a vertical line.
                if (resX <= mX && resY <= mY) {

                    for (int i = 0; i < lineCount; i++) {
                        if (isDrawWidth) {
                            pointX = mX - (iconWidth * (i + 1));
                            pointY = mY - (iconWidth * ((dy / dx)) * (i + 1));
                        } else {
                            pointY = mY - (iconWidth * (i + 1));
                            pointX = mX - ((i + 1) * iconWidth) / (dy / dx);
                        }

                        mCustomPath.addPoint(new PointF(pointX, pointY));
                    }
                } else if (resX <= mX && resY >= mY) {
                    for (int i = 0; i < lineCount; i++) {
                        if (isDrawWidth) {
                            pointX = mX - (iconWidth * (i + 1));
                            pointY = mY + (iconWidth * ((dy / dx)) * (i + 1));
                        } else {
                            pointY = mY + (iconWidth * (i + 1));
                            pointX = mX - ((i + 1) * iconWidth) / (dy / dx);
                        }

                        mCustomPath.addPoint(new PointF(pointX, pointY));
                    }
                } else if (resX >= mX && resY <= mY) {

                    for (int i = 0; i < lineCount; i++) {
                        if (isDrawWidth) {
                            pointX = mX + (iconWidth * (i + 1));
                            pointY = mY - (iconWidth * ((dy / dx)) * (i + 1));
                        } else {
                            pointY = mY - (iconWidth * (i + 1));
                            pointX = mX + ((i + 1) * iconWidth) / (dy / dx);
                        }
                        mCustomPath.addPoint(new PointF(pointX, pointY));
                    }
                } else if (resX >= mX && resY >= mY) {

                    for (int i = 0; i < lineCount; i++) {
                        if (isDrawWidth) {
                            pointX = mX + (iconWidth * (i + 1));
                            pointY = mY + (iconWidth * ((dy / dx)) * (i + 1));
                        } else {
                            pointY = mY + (iconWidth * (i + 1));
                            pointX = mX + ((i + 1) * iconWidth) / (dy / dx);
                        }

                        mCustomPath.addPoint(new PointF(pointX, pointY));
                    }
                }

                // The last point is the last stamp, not the finger, so leftover distance (10 in
                // the example) counts toward the next stamp.
                mX = pointX;
                mY = pointY;
                mIsMove = true;
            }
        } else {
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // Uses the previous point as control and the midpoint as end, which smooths the
                // stroke: from (0,0) to (10,4) the curve ends at (5,2).
                mPath.quadTo(mX, mY, (resX + mX) / 2, (resY + mY) / 2);

                mX = resX;
                mY = resY;
                mIsMove = true;
            }
        }

        if (mBrushType != BRUSH_TYPE_ERASER) {
            measureContentBorder(resX, resY);
        }
    }

    /**
     * Commits the current stroke into the layer, records it in history, and gives the view fresh
     * path, paint and content-rect objects for the next stroke.
     */
    private void touchAndUp() {
        if (mBrushType == BRUSH_TYPE_CUSTOM && mCustomPath == null) {
            return;
        }

        if (mPath == null) {
            return;
        }

        if (mBrushType != BRUSH_TYPE_CUSTOM) {
            if (!mIsMove) {
                // Adds a tiny final segment so a tap with no movement still has a segment to
                // stroke.
                mPath.lineTo(mX + 0.01F, mY + 0.01F);
            } else {
                mPath.lineTo(mX + 0.001F, mY + 0.001F);
            }
        }

        // Without a layer nothing is committed, and the path is kept as it is.
        if (mCanvas == null) {
            return;
        }

        Paint paint = mCachePaint;
        Matrix matrix = new Matrix(getDrawMatrix());
        matrix.invert(matrix);
        // The on-screen area in layer space becomes the stroke's clip, and is stored in the
        // operation so replay clips the same way.
        RectF boundRect = getChangedViewRect(matrix);
        // An eraser stroke leaves isEmpty unchanged, so it enters history only when something was
        // already painted.
        if (mBrushType == BRUSH_TYPE_ERASER && mEraserPaint != null) {
            mCachePaint.set(mEraserPaint);
            mCachePaint.setStrokeWidth(mCachePaint.getStrokeWidth() / getSupportScale());
            mCanvas.save();
            mCanvas.clipRect(boundRect);
            mCanvas.drawPath(mPath, mCachePaint);
            paint = mCachePaint;
            mCanvas.restore();
        } else if (mBrushType != BRUSH_TYPE_CUSTOM) {
            if (mPaint != null) {
                mCachePaint.set(mPaint);
                mCachePaint.setStrokeWidth(mCachePaint.getStrokeWidth() / getSupportScale());
                mCanvas.save();
                mCanvas.clipRect(boundRect);
                mCanvas.drawPath(mPath, mCachePaint);
                isEmpty = false;
                paint = mCachePaint;
                mCanvas.restore();
            }
        } else {
            if (mCustomPath.size() != 0) {
                mCanvas.save();

                for (int i = 0; i < mCustomPath.size(); i++) {
                    float scale = getSupportScale();
                    int iconSize = (int) (mPaintWidth * CUSTOM_ICON_SIZE_PADDING / scale);
                    iconSize = iconSize / 2;

                    Rect bitmapRect = new Rect((int) (mCustomPath.getPointAt(i).x - iconSize),
                            (int) (mCustomPath.getPointAt(i).y - iconSize),
                            (int) (mCustomPath.getPointAt(i).x - iconSize) + iconSize * 2,
                            (int) (mCustomPath.getPointAt(i).y - iconSize) + iconSize * 2);
                    mCanvas.drawBitmap(mCustomBitmap, null, bitmapRect, mCustomPaint);
                }
                mCanvas.restore();

                isEmpty = false;
            }
        }

        if (!isEmpty) {
            // A null clear marker on top is removed before the new step is pushed.
            if (!mHistoricalSteps.empty() && mHistoricalSteps.peek() == null) {
                mHistoricalSteps.pop();
            }

            if (mBrushType == BRUSH_TYPE_CUSTOM) {
                mHistoricalSteps.push(new CustomDrawPathOperation(boundRect, mCustomPath,
                        mCustomPaint, mContentRect, mPaintWidth, mCustomBitmap));
            } else {
                // The stored paint copies the scaled stroke width, so a replay draws the stroke at
                // the same layer width.
                Paint newPaint = new Paint(paint);
                mHistoricalSteps.push(new DrawPathOperation(boundRect, mPath, newPaint, mContentRect));
            }
        }

        // New path and rect objects leave the pushed operation as the only holder of the old ones.
        if (mBrushType == BRUSH_TYPE_CUSTOM) {
            mCustomPath = new CustomPath();
        } else {
            mPath = new Path();
        }

        mPaint = new Paint(mPaint);
        mContentRect = new Rect(mContentRect);

        if (mListener != null) {
            mListener.onStrokeFinish(this, mX, mY);
        }
    }

    /**
     * Widens the content bounds by half the brush width around a layer point, truncating to int.
     * Point (100,50) with width 10 covers 95 to 105 by 45 to 55.
     */
    private void measureContentBorder(float x, float y) {
        Rect boundRect = mContentRect;

        boundRect.left = (int) Math.min(x - mPaintWidth / 2, boundRect.left);
        boundRect.right = (int) Math.max(x + mPaintWidth / 2, boundRect.right);
        boundRect.top = (int) Math.min(y - mPaintWidth / 2, boundRect.top);
        boundRect.bottom = (int) Math.max(y + mPaintWidth / 2, boundRect.bottom);
    }

    /**
     * Bounds start at the full area, so later strokes only push them past these edges.
     */
    private void resetContentBorder(int width, int height) {
        mContentRect.left = 0;
        mContentRect.right = width;
        mContentRect.top = 0;
        mContentRect.bottom = height;
    }

    /**
     * Wipes the layer but keeps the history. The null marker lets undo bring back what was painted
     * before the clear.
     */
    public void clear() {
        clearContent();

        mHistoricalSteps.push(null);

        hasChange = true;
    }

    /**
     * Unlike clear, this throws away and recycles the whole history. For colour type 1 it rebuilds
     * the mosaic shader from the background alone, since the layer was just wiped.
     */
    public void reset(int colorType) {
        mosaicUtils.reset();
        clearContent();

        if (colorType == 1) {
            setMosaic();
        }
        clearHistory();

        hasChange = true;
        isEmpty = true;
    }

    private void clearContent() {
        if (mCanvas != null) {
            mCanvas.drawColor(0, Mode.SRC);
            invalidate();
        }
        resetContentBorder(getWidth(), getHeight());
        isEmpty = true;
    }

    /**
     * Removes the top step and rebuilds the layer from the rest. With history [A, null, B], undo
     * pops B and leaves the layer blank, because a marker is now on top; the next undo pops the
     * marker and replays A.
     */
    public void undo() {

        if (mHistoricalSteps == null || mHistoricalSteps.isEmpty()) {
            return;
        }

        isEmpty = true;

        if (mCanvas != null) {
            mCanvas.drawColor(0, Mode.SRC);
            invalidate();
        }

        // Without a background, an ImportOperation on top is dropped along with the step below it.
        if (mExtraBitmap == null && (mHistoricalSteps.peek() instanceof ImportOperation)) {
            mHistoricalSteps.pop();
        }

        if (!mHistoricalSteps.isEmpty()) {
            AbsOperation operation = mHistoricalSteps.pop();
            if (operation != null) {
                operation.recycle();
            }

            // The content bounds go back to the snapshot of the new top step, or to the full view
            // when there is none or it is a marker.
            if (!mHistoricalSteps.isEmpty() && mHistoricalSteps.peek() != null) {
                mContentRect = new Rect(mHistoricalSteps.peek().getContentRect());
                isEmpty = false;
            } else {
                mContentRect = new Rect();
                resetContentBorder(getWidth(), getHeight());
            }

            restoreHistory();
        }

    }

    /**
     * Replays every non-null operation from bottom to top, in Stack insertion order, onto the
     * already wiped layer. Null markers below the top are skipped.
     */
    private void restoreHistory() {
        if (mCanvas == null || mHistoricalSteps == null) {
            return;
        }

        // A clear marker on top leaves the canvas blank, as clear() left it.
        if (!mHistoricalSteps.isEmpty() && mHistoricalSteps.peek() == null) {
            invalidate();
            return;
        }

        for (AbsOperation operation : mHistoricalSteps) {
            if (operation != null) {
                operation.operate();
            }
        }

        invalidate();
    }

    private void clearHistory() {
        for (AbsOperation operation : mHistoricalSteps) {
            // clear() pushes null markers into the history
            if (operation != null) {
                operation.recycle();
            }
        }
        mHistoricalSteps.clear();
    }

    /**
     * Recycles both bitmaps and every history step, then nulls the history. After this, methods
     * that check the history return early.
     */
    public void destory() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        if (mExtraBitmap != null && !mExtraBitmap.isRecycled()) {
            mExtraBitmap.recycle();
        }
        if (mHistoricalSteps != null) {

            clearHistory();
        }
        mHistoricalSteps = null;

    }

    public boolean isHasPopView() {
        return mHasPopView;
    }

    public void setHasPopView(boolean hasPopView) {
        mHasPopView = hasPopView;
    }

    private CollageGestureRecognizer mGestureRecognizer;

    @Override
    public void onDown(float x, float y) {

    }

    /**
     * After a gesture ends, checks the image at the current zoom against its default on-screen
     * rect. It animates back to the default fit when the image is smaller than that rect, or
     * slides it back when an edge was pulled inside.
     */
    @Override
    public void onUp(float x, float y) {
        RectF contentRect = getDisplayRect(countDrawMatrix());
        float defaultWidth = mDefautDrawableRect.width();
        float defaultHeight = mDefautDrawableRect.height();

        if (contentRect.width() < defaultWidth || contentRect.height() < defaultHeight
                || contentRect.left > mDefautDrawableRect.left || contentRect.right < mDefautDrawableRect.right
                || contentRect.top > mDefautDrawableRect.top || contentRect.bottom < mDefautDrawableRect.bottom) {
            if (contentRect.width() < defaultWidth || contentRect.height() < defaultHeight) {
                // The current user matrix is saved as the animation start, and the reset matrix
                // becomes its target.
                Matrix mapMatrix = new Matrix(mOppMatrix);
                mOppMatrix.reset();
                setAnimationImageMatrix(mapMatrix, mOppMatrix);
            } else {
                Matrix mapMatrix = new Matrix(mOppMatrix);
                if (contentRect.left > mDefautDrawableRect.left) {
                    mOppMatrix.postTranslate(mDefautDrawableRect.left - contentRect.left, 0);
                }

                if (contentRect.top > mDefautDrawableRect.top) {
                    mOppMatrix.postTranslate(0, mDefautDrawableRect.top - contentRect.top);
                }

                if (contentRect.right < mDefautDrawableRect.right) {
                    mOppMatrix.postTranslate(mDefautDrawableRect.right - contentRect.right, 0);
                }

                if (contentRect.bottom < mDefautDrawableRect.bottom) {
                    mOppMatrix.postTranslate(0, mDefautDrawableRect.bottom - contentRect.bottom);
                }
                setAnimationImageMatrix(mapMatrix, mOppMatrix);
            }
        }
    }

    @Override
    public boolean onSingleTapUp(float x, float y) {
        return true;
    }

    @Override
    public void onLongPress(float x, float y) {

    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return true;
    }

    /**
     * Pans only during a two-finger gesture. The distances are negated to get the translation,
     * then clamped so no edge is pulled inside the view.
     */
    @Override
    public boolean onScroll(float distanceX, float distanceY,
                            float lastMotionX, float lastMotionY,
                            float currentX, float currentY) {
        if (mTouchMode == TOUCH_SCALE_OR_MOVE) {

            distanceX = -distanceX;
            distanceY = -distanceY;

           // An axis where the image fits inside the view cannot pan.
           RectF rect = getDisplayRect(countDrawMatrix());
           if(rect.width() <= getWidth()){
               distanceX = 0;
           }

            if(rect.height() <= getHeight()){
                distanceY = 0;
            }

            if(rect.height() > getHeight()){
                if(rect.top + distanceY > 0){
                    distanceY = -rect.top;
                }else{
                    if(rect.bottom + distanceY < getHeight()){
                        distanceY = getHeight() - rect.bottom;
                    }
                }
            }

            // Example: view width 1000, image from -50 to 1500, and distanceX 80. That would put
            // the left edge at 30, so distanceX becomes 50 and the edge stops at 0.
            if(rect.width() > getWidth()){
                if(rect.left + distanceX > 0){
                    distanceX = -rect.left;
                }else{
                    if(rect.right + distanceX < getWidth()){
                        distanceX = getWidth() - rect.right;
                    }
                }
            }

			if(distanceX != 0 || distanceY != 0){
                mOppMatrix.postTranslate(distanceX, distanceY);
                setDrawMatrix(countDrawMatrix());
            }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        return true;
    }

    @Override
    public boolean onScaleBegin(float focusX, float focusY) {
        return true;
    }

    /**
     * Applies a pinch to the user matrix and then re-centres or clamps the image through
     * ensureRect.
     */
    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        if (mTouchMode == TOUCH_SCALE_OR_MOVE) {

            if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                return false;
            }

           // countDrawMatrix returns the shared scratch matrix, so this postScale only previews
           // the result and does not change the draw matrix.
           Matrix newMatrix = countDrawMatrix();
           RectF contentRect = getDisplayRect(newMatrix);

            // When the pinch would leave the image smaller than the view in either dimension, it
            // scales about the view centre instead of the fingers.
            if ((contentRect.width() * scaleFactor < getWidth()) ||
                    (contentRect.height() * scaleFactor < getHeight())) {
                newMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
                contentRect = getDisplayRect(newMatrix);
                mOppMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
                ensureRect(contentRect,null);
            } else {
                newMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
                contentRect = getDisplayRect(newMatrix);
                mOppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
                ensureRect(contentRect,null);
            }
            setDrawMatrix(countDrawMatrix());
        }
        return true;
    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public boolean onRotaionBegin() {
        return false;
    }

    @Override
    public boolean onRotaion(float radian) {


        return false;
    }

    @Override
    public void onRotaionEnd() {

    }

    @Override
    public boolean onSingleTapComfirm(float x, float y) {
        return true;
    }


    /**
     * Callbacks fired for pop-view dismissal, stroke start and stroke or insert finish, with
     * coordinates in layer space.
     */
    public static interface OnDrawGraffitoListener {
        public void onNeedClosePopView();

        public void onNewStroke(View contentView, float x, float y);

        public void onStrokeFinish(View contentView, float x, float y);
    }

    public static interface OnSizeChangedListener {
        public void onSizeChanged(View contentView, int width, int height);
    }

    /**
     * A replayable history step that carries its content-bounds snapshot. operate draws onto the
     * outer view's current layer, and recycle releases what the step holds.
     */
    public static abstract class AbsOperation {

        private Rect mContentRect = null;

        protected abstract void operate();

        protected abstract void recycle();

        public Rect getContentRect() {
            return mContentRect;
        }

        public void setContentRect(Rect boundRect) {
            mContentRect = boundRect;
        }
    }

    /**
     * Replays one path stroke with its own paint copy, clipped to the layer area that was visible
     * when it was drawn.
     */
    public class DrawPathOperation extends AbsOperation {

        private Paint mPaint = null;
        private Path mPath = null;
        private RectF mClipRect;

        public DrawPathOperation(RectF clipRect, Path path, Paint paint, Rect contentRect) {
            mClipRect = clipRect;
            mPaint = paint;
            mPath = path;

            setContentRect(contentRect);
        }

        public Paint getPaint() {
            return mPaint;
        }

        public void setPaint(Paint paint) {
            mPaint = paint;
        }

        public Path getPath() {
            return mPath;
        }

        public void setPath(Path path) {
            mPath = path;
        }


        @Override
        protected void operate() {
            if ((mPath != null) && (mPaint != null)) {
                mCanvas.save();
                mCanvas.clipRect(mClipRect);
                mCanvas.drawPath(mPath, mPaint);
                mCanvas.restore();

                isEmpty = false;
            }
        }

        @Override
        protected void recycle() {
            mPath = null;
            mPaint = null;
        }

    }

    /**
     * Replays one stamped stroke. It recomputes the stamp size from the current fit scale, so a
     * background of another size changes the replayed stamp size.
     */
    public class CustomDrawPathOperation extends AbsOperation {

        private Paint mPaint = null;
        private CustomPath mPath = null;
        private float mPaintWidth = 0;
        private Bitmap mBitmap;
        private Rect mBitmapRect = new Rect();
        private RectF mClipRect;

        public CustomDrawPathOperation(RectF clipRect, CustomPath path, Paint paint, Rect contentRect, float paintWidth, Bitmap bitmap) {
            mClipRect = clipRect;
            mPaint = paint;
            mPath = path;
            mPaintWidth = paintWidth;
            mBitmap = bitmap;

            setContentRect(contentRect);
        }

        public void setPaint(Paint paint) {
            mPaint = paint;
        }

        public void setPath(CustomPath path) {
            mPath = path;
        }

        @Override
        protected void operate() {
            if ((mBitmap != null) && (mPath != null)) {
                mCanvas.save();

                float scale = getSupportScale();
                int iconSize = (int) (mPaintWidth * CUSTOM_ICON_SIZE_PADDING / scale);

                iconSize = iconSize / 2;

                for (int i = 0; i < mPath.size(); i++) {
                    mBitmapRect.left = (int) (mPath.getPointAt(i).x - iconSize);
                    mBitmapRect.top = (int) (mPath.getPointAt(i).y - iconSize);
                    mBitmapRect.right = mBitmapRect.left + iconSize * 2;
                    mBitmapRect.bottom = mBitmapRect.top + iconSize * 2;

                    mCanvas.drawBitmap(mBitmap, null, mBitmapRect, mPaint);
                }

                mCanvas.restore();

                isEmpty = false;
            }
        }

        /**
         * Clears the point list. The view has already moved on to a new CustomPath, so the live
         * stroke is not affected.
         */
        @Override
        protected void recycle() {
            if (mPath != null) {
                mPath.clear();
            }

            mPaint = null;
        }

    }

    /**
     * Draws a bitmap at a fixed layer position and widens the view's live content bounds around
     * it.
     */
    public class InsertImageOperation extends AbsOperation {

        private Bitmap mInsBitmap = null;

        private int mPositionX = 0;
        private int mPositionY = 0;

        public InsertImageOperation(Bitmap insertBitmap, int positionX, int positionY) {
            mInsBitmap = insertBitmap;
            mPositionX = positionX;
            mPositionY = positionY;
        }

        public Bitmap getBitmap() {
            return mInsBitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            mInsBitmap = bitmap;
        }

        public int getPositionX() {
            return mPositionX;
        }

        public void setPositionX(int x) {
            mPositionX = x;
        }

        public int getPositionY() {
            return mPositionY;
        }

        public void setPositionY(int y) {
            mPositionY = y;
        }

        @Override
        protected void operate() {
            if (mInsBitmap != null && !mInsBitmap.isRecycled() && mCanvas != null) {
                mCanvas.drawBitmap(mInsBitmap, mPositionX, mPositionY, mBitmapPaint);

                // mContentRect here is the view's field, because the parent's private field is not
                // inherited. Only left and top are clamped at zero.
                mContentRect.left = Math.min(mPositionX, mContentRect.left);
                mContentRect.right = Math.max(mPositionX + mInsBitmap.getWidth(), mContentRect.right);
                mContentRect.top = Math.min(mPositionY, mContentRect.top);
                mContentRect.bottom = Math.max(mPositionY + mInsBitmap.getHeight(), mContentRect.bottom);
                if (mContentRect.left < 0) {
                    mContentRect.left = 0;
                }
                if (mContentRect.top < 0) {
                    mContentRect.top = 0;
                }

                // Keeps a reference to the live bounds object as this step's snapshot.
                // insertBitmap then swaps the live field for a copy.
                setContentRect(mContentRect);

                isEmpty = false;
                hasChange = true;
            }
        }

        @Override
        protected void recycle() {
            mInsBitmap.recycle();
            mInsBitmap = null;
        }

    }

    /**
     * Carries only a content-bounds snapshot and draws nothing. Undo drops it when no background
     * bitmap is set.
     */
    public class ImportOperation extends AbsOperation {
        public ImportOperation(Rect boundRect) {
            setContentRect(boundRect);
        }

        @Override
        protected void operate() {
            // Nothing to do.
        }

        @Override
        protected void recycle() {
            // Nothing to do.
        }
    }


    /**
     * Maps layer pixels onto the view at default zoom, with the aspect ratio kept and the bitmap
     * centred.
     */
    private Matrix mContentSupportMatrix;
    /**
     * Product of the fit and user matrices, cached for drawing and for mapping touches.
     */
    private Matrix mDrawMatrix;
    /**
     * User pan and zoom in view coordinates, applied after the fit matrix.
     */
    private Matrix mOppMatrix;
    /**
     * Scratch matrix shared by countDrawMatrix and the touch and draw code, so a matrix returned
     * from it must be copied before the next use.
     */
    private Matrix mCacheMatrix;
    private RectF mViewRect;
    /**
     * The bitmap's on-screen rectangle at default zoom, which onUp springs back to.
     */
    private RectF mDefautDrawableRect;
    private Rect mCustomBitmapFitRect;


    /**
     * Moves the measured view rect to the origin, for example (20,100,1100,1900) to
     * (0,0,1080,1800), then fits the background if one is set.
     */
    private void initViewRect(RectF rectF) {
        mViewRect.set(rectF);
        mViewRect.offset(-rectF.left, -rectF.top);
        mIsInit = true;
        initInformation();
    }


    /**
     * Returns the scratch matrix itself, not a copy, so callers that keep it must copy it, as
     * setDrawMatrix does.
     */
    private Matrix countDrawMatrix() {
        mCacheMatrix.reset();
        mCacheMatrix.set(mContentSupportMatrix);
        mCacheMatrix.postConcat(mOppMatrix);
        return mCacheMatrix;
    }

    private Matrix getDrawMatrix() {
        return mDrawMatrix;
    }

    private void setDrawMatrix(Matrix matrix) {
        mDrawMatrix.set(matrix);
        invalidate();
    }



    /**
     * Drops pan and zoom at once, without animating.
     */
    public void reset() {
        mOppMatrix.reset();
        setDrawMatrix(countDrawMatrix());
    }

    /**
     * Fit scale alone, without user zoom: a 2000-wide bitmap in a 1000-wide view gives 0.5. Before
     * a background is fitted, mDstRect is empty and the float division is 0/0.
     */
    private float getSupportScale(){
        RectF rect = new RectF(mDstRect);
        mContentSupportMatrix.mapRect(rect);
        return rect.width() * 1.0f / mDstRect.width();
    }

    /**
     * Scale including user zoom: a fit of 0.5 with a pinch of 2 gives 1. It overwrites the scratch
     * matrix.
     */
    private float getAllScale(){
        RectF rect = new RectF(mDstRect);
        Matrix matrix = countDrawMatrix();
        matrix.mapRect(rect);
        return rect.width() * 1.0f / mDstRect.width();
    }

    /**
     * The bitmap's rectangle after the given matrix, which is where it appears on screen for a
     * draw matrix.
     */
    private RectF getDisplayRect(Matrix matrix){
        RectF rect = new RectF(mDstRect);
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * With an inverted draw matrix this gives the part of the layer that is visible in the view.
     */
    private RectF getChangedViewRect(Matrix matrix){
        RectF rect = new RectF(mViewRect);
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Per axis, centres the image when it is smaller than the view, or else pulls a gapped edge
     * back to the view edge. Height 400 at top 100 in a 1000-tall view gives dy = (1000-400)/2 -
     * 100 = 200.
     */
    private void ensureRect(RectF rectF,Matrix matrix){
        RectF newRect = new RectF(mViewRect);
        float viewRectWidth = mViewRect.width();
        float viewRectHeigth = mViewRect.height();
        float dx = 0 ,dy = 0;
        if(rectF.height() > viewRectHeigth){
            if(rectF.top > 0){
                dy = -rectF.top;
            }else{
                if(rectF.bottom < viewRectHeigth){
                    dy = viewRectHeigth - rectF.bottom;
                }
            }
        }else{
            dy =  newRect.top + (newRect.height() - rectF.height()) / 2f - rectF.top;
        }

        if(rectF.width() > viewRectWidth){
            if(rectF.left > 0){
                dx = -rectF.left;
            }else{
                if(rectF.right < viewRectWidth){
                    dx = viewRectWidth - rectF.right;
                }
            }
        }else{
            dx = newRect.left + (newRect.width() - rectF.width()) / 2f - rectF.left;
        }
        // With no matrix passed, the correction goes into the user matrix.
        if(matrix == null){
            mOppMatrix.postTranslate(dx, dy);
        }else{
            matrix.postTranslate(dx,dy);
        }
    }


    /**
     * Ignored while an animation is running. The single animation object is reused, and onDraw
     * clears the running flag after it ends.
     */
    public void setAnimationImageMatrix(Matrix startMatrix, Matrix endMatrix) {
        if (!mIsAnimationRunning) {
            mIsAnimationRunning = true;

            if (mTransformation == null) {
                mTransformation = new Transformation();
            }

            if (mMatrixAnimation == null) {
                mMatrixAnimation = new MatrixAnimation(startMatrix, endMatrix);
                mMatrixAnimation.setDuration(DURATION_MATRIX_ANIMATION);
            }

            mMatrixAnimation.setFromMatrix(startMatrix);
            mMatrixAnimation.setToMatrix(endMatrix);

            mMatrixAnimation.start();
            invalidate();
        }
    }

    /**
     * Creates a transparent layer at the background's size, copies any old layer into its top-left
     * corner and recycles the old one. On an out-of-memory error or exception it returns early, so
     * canvas and layer stay as they were.
     */
    private void createNewDrawCanvas() {
        Bitmap contentBitmap;
        try {
            contentBitmap = Bitmap.createBitmap(mExtraBitmap.getWidth(),
                    mExtraBitmap.getHeight(), mBitmapConfig);
            mCanvas = new Canvas(contentBitmap);

            mCanvas.drawColor(Color.TRANSPARENT);
        } catch (OutOfMemoryError e) {
            return;
        } catch (Exception e) {
            return;
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            invalidate();
            mBitmap.recycle();
        }
        mBitmap = contentBitmap;
        // New bounds start at the view's size; drawBitmapIntoCanvas and later strokes then widen
        // them.
        resetContentBorder((int) mViewRect.width(), (int) mViewRect.height());
    }
}
