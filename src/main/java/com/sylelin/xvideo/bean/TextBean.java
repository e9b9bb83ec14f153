/*
 * A text element that can be moved, scaled and rotated: it holds a string, two text paints and a
 * background paint, measures the text with StaticLayout and keeps mTextRect as the padded box
 * around it, centered where the caller placed it. Content and style setters recolor the paints,
 * then call doUpdate, which re-measures around the current center, recomputes the three corner
 * handle rects and redraws the text into mTextBitmap. Gesture methods such as
 * dealScaleAndRotation, setScale, doScaleMove, move and setDegree change the box, padding, corner
 * radius and text size together, keep the width between SMALLEST_SIZE and MAX_WIDTH, and snap
 * rotation near right angles. Callers draw with getRect, getMatrix and the bitmap, and onDestroy
 * recycles the bitmap.
 */
package com.sylelin.xvideo.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.utils.MathUtil;
import com.sylelin.xvideo.video.container.ContainerBean;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;

/**
 * 可缩放、旋转的文本元素
 */
public class TextBean implements ContainerBean {

    /**
     * Values for mStyle; each update overload that takes a style and updateParam map every value
     * to a text and background color pair, as commented in update below.
     */
    public static final int TEXT_STATE_0 = 0;
    public static final int TEXT_STATE_1 = 1;
    public static final int TEXT_STATE_2 = 2;
    public static final int TEXT_STATE_3 = 3;

    /**
     * 最大宽度
     */
    private static final float MAX_WIDTH = DeviceUtils.getScreenWidthPx(ComponentContext.getContext()) * 1.5f;
    /**
     * 最小尺寸
     */
    public static final int SMALLEST_SIZE = ComponentContext.getContext().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);
    /**
     * 最大尺寸
     */
    public static final float MAX_SIZE = DeviceUtils.getScreenWidthPx(ComponentContext.getContext()) * 1.5f;
    /**
     * 缩放button的半径大小
     */
    public static final int RADIUS = ComponentContext.getContext().getResources().getDimensionPixelSize(R.dimen.image_edit_operation_button_size);
    /**
     * Padding and corner radius start from these; setScale and doScaleMove multiply the instance
     * copies mPadding and mRadius, while createNewBitmap always uses these unscaled values.
     */
    private static final float DEFAULT_PADDING = DeviceUtils.dip2px(ComponentContext.getContext(), 8.0f);
    private static final float DEFAULT_RADIUS = DeviceUtils.dip2px(ComponentContext.getContext(), 4.0f);
    public static final int DEFAULT_COLOR = Color.rgb(0x00, 0x00, 0x00);
    /**
     * With both offsets zero, the shadow set by updateShadow and the bold/shadow update sits
     * centered behind the glyphs, blurred over SHADOW_RADIUS, in DEFAULT_COLOR.
     */
    public static final int SHADOW_DX = DeviceUtils.dip2px(ComponentContext.getContext(), 0.0f);
    public static final int SHADOW_DY = DeviceUtils.dip2px(ComponentContext.getContext(), 0.0f);
    public static final int SHADOW_RADIUS = DeviceUtils.dip2px(ComponentContext.getContext(), 5.0f);
    /**
     * Line-wrap width for the layout: screen width less 40 dp at first, then multiplied by every
     * accepted scale factor so the wrap point stays in proportion to the text size.
     */
    private float mMaxWidth = DeviceUtils.getScreenWidthPx(ComponentContext.getContext()) - DeviceUtils.dip2px(ComponentContext.getContext(), 40.0f);
    /**
     * Returned by the edge getters; this class never writes them, so they stay as constructed.
     */
    private RectF mLeftOperationRect = new RectF();
    private RectF mTopOperationRect = new RectF();
    private RectF mRightOperationRect = new RectF();
    private RectF mBottomOperationRect = new RectF();
    private boolean mIsTouch = false;
    private float mRadius = DEFAULT_RADIUS;
    private float mPadding = DEFAULT_PADDING;
    /**
     * mRealDegree accumulates every rotation delta without snapping; mDegree is the snapped angle
     * used by getDegree and getMatrix.
     */
    private float mDegree = 0;
    private float mRealDegree = 0;
    private boolean mIsBold = true;
    private boolean mIsShadow = false;
    /**
     * The color the caller chose, kept apart from the paints because style 1 draws text in black
     * or white and puts this color in the background.
     */
    private int mSelectColor = 0xff_ff_ff_ff;
    private int mStyle = 0;
    private int mCheckId;
    private float mMaxSize;
    private StaticLayout mLayout;
    /**
     * 文本画笔
     */
    private TextPaint mTextPaint;
    /**
     * Copy of mTextPaint's color, typeface, bold and shadow that never has its text size scaled;
     * createNewBitmap draws emoji text with it at the initial 38 sp.
     */
    private TextPaint mDefaultTextPaint;
    /**
     * 背景
     */
    private Paint mBgPaint;
    /**
     * 文本字符串
     */
    private SpannableString mString;
    /**
     * 普通矩形
     */
    private RectF mTextRect;
    private RectF mButtonRect;
    private RectF mDeleteRect;
    private RectF mSettingRect;
    private Matrix mMatrix;
    private Matrix mLastMatrix;
    private Bitmap mTextBitmap;
    private Canvas mCanvas;
    /**
     * Copy of mTextPaint taken after each re-measure or scale and offset by move; moveTo and
     * scaleTo leave it unchanged.
     */
    private RectF mLastRectBeforeScale = new RectF();
    private String mFontKey;
    private boolean mIsInit = false;
    private boolean mIsNeedSave = false;

    /**
     * initData must run before update: doUpdate returns early while mTextRect is empty, so this
     * order gives the text a box before its first bitmap is drawn. A null string returns at once,
     * leaving every paint and rect null.
     */
    public TextBean(String string, float centerX, float centerY, int color) {
        if (string == null) {
            return;
        }
        this.mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.mTextPaint.setAntiAlias(true);
        this.mTextPaint.setColor(0xff_ff_ff_ff);
        this.mTextPaint.setFakeBoldText(true);
        this.mTextPaint.setTextSize(DeviceUtils.sp2pxF(ComponentContext.getContext(), 38f));
        this.mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mBgPaint.setStyle(Paint.Style.FILL);

        this.mString = new SpannableString(string);

        this.mTextRect = new RectF();
        this.mButtonRect = new RectF();
        this.mDeleteRect = new RectF();
        this.mSettingRect = new RectF();

        this.mMatrix = new Matrix();
        initDefaultPaint();
        initData(centerX, centerY);
        update(color, 0, string);
    }


    /**
     * 初始数据
     *
     * @param string
     * @param rect
     */
    public TextBean(String string, RectF rect, float degree, int color, Typeface typeface, String fontKey, int style) {
        // A null string returns at once with all paints and rects unset.
        if (string == null) {
            return;
        }
        this.mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.mTextPaint.setAntiAlias(true);
        this.mTextPaint.setColor(0xff_ff_ff_ff);
        this.mTextPaint.setFakeBoldText(true);
        this.mTextPaint.setTextSize(DeviceUtils.sp2pxF(ComponentContext.getContext(), 38f));
        this.mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mBgPaint.setStyle(Paint.Style.FILL);

        this.mString = new SpannableString(string);

        this.mTextRect = new RectF();
        this.mButtonRect = new RectF();
        this.mDeleteRect = new RectF();
        this.mSettingRect = new RectF();

        this.mMatrix = new Matrix();
        initDefaultPaint();

        // Both angles start at the saved value, so later setDegree deltas add onto it.
        mDegree = degree;
        mRealDegree = degree;
        this.mStyle = style;
        // updateParam sets colors and typeface without redrawing, so initData below measures the
        // text with the restored font.
        updateParam(color, style, string, typeface, fontKey);

        // An empty rect skips sizing: mTextRect stays empty and doUpdate returns at once, building
        // no layout or bitmap. Otherwise the scale is saved width over natural width, e.g. saved
        // 400 px over natural 200 px gives 2; setScale still rejects a result outside the size
        // bounds.
        if (!rect.isEmpty()) {
            initData(rect.centerX(), rect.centerY());
            this.setScale(rect.width() / mTextRect.width());
        }
        doUpdate(true);
    }


    public TextBean(String string, RectF rect) {
        this(string, rect.centerX(), rect.centerY());
    }

    /**
     * White text with style 0, through the four-argument constructor.
     */
    public TextBean(String string, float centerX, float centerY) {
        this(string, centerX, centerY, 0xff_ff_ff_ff);
    }

    private void initDefaultPaint() {
        this.mDefaultTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.mDefaultTextPaint.setAntiAlias(true);
        this.mDefaultTextPaint.setColor(0xff_ff_ff_ff);
        this.mDefaultTextPaint.setTextSize(DeviceUtils.sp2pxF(ComponentContext.getContext(), 38f));
    }

    /**
     * Builds the box from scratch around the given center. Example: text 300 px wide and 100 px
     * high, padding 24, center (500, 400) gives left 326, top 326, right 674, bottom 474.
     */
    public void initData(float centerX, float centerY) {
        float textWidth = StaticLayout.getDesiredWidth(mString, mTextPaint);

        if (textWidth > mMaxWidth) {
            textWidth = mMaxWidth;
        }
        // The width is cast to int; adding 1 keeps it at or above the measured float width despite
        // the truncation.
        mLayout = new StaticLayout(mString, mTextPaint, (int) (textWidth + 1), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int textHeight = mLayout.getHeight();

        mTextRect.left = centerX - textWidth / 2.0f - mPadding;
        mTextRect.top = centerY - textHeight / 2.0f - mPadding;
        mTextRect.right = mTextRect.left + textWidth + mPadding * 2;
        mTextRect.bottom = mTextRect.top + textHeight + mPadding * 2;

        // Handles follow the new box, and the pre-scale copy is reset to it.
        countOtherRect();
        mLastRectBeforeScale.set(mTextRect);
    }

    public void update(RectF outRect) {
        setScale(outRect.width() / mTextRect.width());
    }

    /**
     * Style mapping: 0 draws text in the chosen color on a transparent background; 1 fills the
     * background with the chosen color and draws black text on opaque white, white text on any
     * other color; 2 uses the chosen color on opaque grey; 3 uses it on opaque black. Any other
     * style value leaves the paints as they were. The same mapping is repeated in the two methods
     * below, so a change here must be made there too.
     */
    public void update(int color, int style, String string) {
        this.mStyle = style;
        this.mSelectColor = color;
        this.mString = new SpannableString(string);
        switch (mStyle) {
            case TEXT_STATE_0:
                this.mTextPaint.setColor(mSelectColor);
                this.mDefaultTextPaint.setColor(mSelectColor);
                this.mBgPaint.setColor(0x0);
                break;
            case TEXT_STATE_1:
                // Only exact opaque white triggers black text; any other color, even a near-white
                // one, gets white text.
                if (this.mSelectColor == 0xff_ff_ff_ff) {
                    this.mTextPaint.setColor(0xff_00_00_00);
                    this.mDefaultTextPaint.setColor(0xff_00_00_00);
                } else {
                    this.mTextPaint.setColor(0xff_ff_ff_ff);
                    this.mDefaultTextPaint.setColor(0xff_ff_ff_ff);
                }
                this.mBgPaint.setColor(mSelectColor);
                break;
            case TEXT_STATE_2:
                this.mTextPaint.setColor(mSelectColor);
                this.mDefaultTextPaint.setColor(mSelectColor);
                this.mBgPaint.setColor(0xff_88_88_88);
                break;
            case TEXT_STATE_3:
                this.mTextPaint.setColor(mSelectColor);
                this.mDefaultTextPaint.setColor(mSelectColor);
                this.mBgPaint.setColor(0xff_00_00_00);
                break;
            default:
                break;
        }

        doUpdate(true);
    }

    /**
     * Same style mapping as above, plus a typeface applied to both paints only when non-null;
     * fontKey is stored as given, even when null.
     */
    public void update(int color, int style, String string, Typeface typeface, String fontKey) {
        this.mStyle = style;
        this.mSelectColor = color;
        this.mString = new SpannableString(string);
        switch (mStyle) {
            case TEXT_STATE_0:
                this.mTextPaint.setColor(mSelectColor);
                this.mDefaultTextPaint.setColor(mSelectColor);
                this.mBgPaint.setColor(0x0);
                break;
            case TEXT_STATE_1:
                if (this.mSelectColor == 0xff_ff_ff_ff) {
                    this.mTextPaint.setColor(0xff_00_00_00);
                    this.mDefaultTextPaint.setColor(0xff_00_00_00);
                } else {
                    this.mTextPaint.setColor(0xff_ff_ff_ff);
                    this.mDefaultTextPaint.setColor(0xff_ff_ff_ff);
                }
                this.mBgPaint.setColor(mSelectColor);
                break;
            case TEXT_STATE_2:
                this.mTextPaint.setColor(mSelectColor);
                this.mDefaultTextPaint.setColor(mSelectColor);
                this.mBgPaint.setColor(0xff_88_88_88);
                break;
            case TEXT_STATE_3:
                this.mTextPaint.setColor(mSelectColor);
                this.mDefaultTextPaint.setColor(mSelectColor);
                this.mBgPaint.setColor(0xff_00_00_00);
                break;
            default:
                break;
        }
        if (typeface != null) {
            this.mTextPaint.setTypeface(typeface);
            this.mDefaultTextPaint.setTypeface(typeface);
        }
        this.mFontKey = fontKey;

        doUpdate(true);
    }

    /**
     * Same as the typeface update but without doUpdate, so it can run while mTextRect is still
     * empty in the restoring constructor.
     */
    public void updateParam(int color, int style, String string, Typeface typeface, String fontKey) {
        this.mStyle = style;
        this.mSelectColor = color;
        this.mString = new SpannableString(string);
        switch (mStyle) {
            case TEXT_STATE_0:
                this.mTextPaint.setColor(mSelectColor);
                this.mDefaultTextPaint.setColor(mSelectColor);
                this.mBgPaint.setColor(0x0);
                break;
            case TEXT_STATE_1:
                if (this.mSelectColor == 0xff_ff_ff_ff) {
                    this.mTextPaint.setColor(0xff_00_00_00);
                    this.mDefaultTextPaint.setColor(0xff_00_00_00);
                } else {
                    this.mTextPaint.setColor(0xff_ff_ff_ff);
                    this.mDefaultTextPaint.setColor(0xff_ff_ff_ff);
                }
                this.mBgPaint.setColor(mSelectColor);
                break;
            case TEXT_STATE_2:
                this.mTextPaint.setColor(mSelectColor);
                this.mDefaultTextPaint.setColor(mSelectColor);
                this.mBgPaint.setColor(0xff_88_88_88);
                break;
            case TEXT_STATE_3:
                this.mTextPaint.setColor(mSelectColor);
                this.mDefaultTextPaint.setColor(mSelectColor);
                this.mBgPaint.setColor(0xff_00_00_00);
                break;
            default:
                break;
        }
        if (typeface != null) {
            this.mTextPaint.setTypeface(typeface);
            this.mDefaultTextPaint.setTypeface(typeface);
        }
        this.mFontKey = fontKey;
    }

    /**
     * Sets raw colors, bypassing the style mapping; mSelectColor and mStyle keep their earlier
     * values, so getColor and getStyle still report the previous choice.
     */
    public void updateColor(int textColor, int bgColor) {
        this.mTextPaint.setColor(textColor);
        this.mDefaultTextPaint.setColor(textColor);
        this.mBgPaint.setColor(bgColor);
        doUpdate(true);
    }

    public void updateFont(Typeface typeface, String fontKey) {
        this.mTextPaint.setTypeface(typeface);
        this.mDefaultTextPaint.setTypeface(typeface);
        this.mFontKey = fontKey;
        doUpdate(true);
    }

    /**
     * Stores the value only; no paint is recolored and nothing is redrawn until a later update
     * call.
     */
    public void updateStyle(int style) {
        this.mStyle = style;
    }

    /**
     * Negative ids are ignored and the previous id is kept.
     */
    public void updateCheckId(int checkId) {
        if (checkId >= 0) {
            this.mCheckId = checkId;
        }
    }

    public int getCheckId() {
        return mCheckId;
    }

    /**
     * Applies bold, shadow and a raw text color to both paints, then redraws; mSelectColor and the
     * background paint stay as they were. A shadow radius of 0 removes the paint's shadow layer.
     */
    public void update(boolean isBold, boolean isShadow, int color, String string) {
        this.mIsBold = isBold;
        this.mTextPaint.setFakeBoldText(mIsBold);
        this.mDefaultTextPaint.setFakeBoldText(mIsBold);
        this.mIsShadow = isShadow;
        if (mIsShadow) {
            this.mTextPaint.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, DEFAULT_COLOR);
            this.mDefaultTextPaint.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, DEFAULT_COLOR);
        } else {
            this.mTextPaint.setShadowLayer(0.0f, SHADOW_DX, SHADOW_DY, DEFAULT_COLOR);
            this.mDefaultTextPaint.setShadowLayer(0.0f, SHADOW_DX, SHADOW_DY, DEFAULT_COLOR);
        }
        this.mTextPaint.setColor(color);
        this.mDefaultTextPaint.setColor(color);

        this.mString = new SpannableString(string);

        doUpdate(true);
    }

    /**
     * 刷新文本内容
     */
    public void doUpdate(boolean isNeedCreateBitmap) {
        // An empty box means no position yet; returning here lets constructors set paints before a
        // box exists.
        if (mTextRect.isEmpty()) {
            return;
        }
        float textWidth = StaticLayout.getDesiredWidth(mString, mTextPaint);

        if (textWidth > mMaxWidth) {
            textWidth = mMaxWidth;
        }
        mLayout = new StaticLayout(mString, mTextPaint, (int) (textWidth + 1), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int textHeight = mLayout.getHeight();
        float centerX = mTextRect.centerX();
        float centerY = mTextRect.centerY();

        mTextRect.left = centerX - textWidth / 2.0f - mPadding;
        mTextRect.top = centerY - textHeight / 2.0f - mPadding;
        mTextRect.right = mTextRect.left + textWidth + mPadding * 2;
        mTextRect.bottom = mTextRect.top + textHeight + mPadding * 2;

        countOtherRect();
        mLastRectBeforeScale.set(mTextRect);

        // Without emoji the bitmap matches mTextRect exactly and uses the scaled padding, radius
        // and text size; with emoji createNewBitmap builds it from the unscaled default paint
        // instead.
        if (!containsEmoji()) {
            // The old bitmap is recycled before being replaced, so a reference obtained earlier
            // from getBitmap can no longer be drawn and must be fetched again.
            if (mTextBitmap != null) {
                mTextBitmap.recycle();
            }
            int width = (int) mTextRect.width();
            int height = (int) mTextRect.height();
            // Bitmap.createBitmap throws on a zero width or height; the clamp keeps a box under 1
            // px legal.
            width = Math.max(1, width);
            height = Math.max(1, height);
            mTextBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mTextBitmap);
            RectF rectF = new RectF(0, 0, width, height);
            mCanvas.drawRoundRect(rectF, mRadius, mRadius, mBgPaint);
            // Shifted by the padding so the layout's origin lands inside the rounded background.
            mCanvas.translate(mPadding, mPadding);

            mLayout.draw(mCanvas);
        } else {
            createNewBitmap();
        }
    }

    /**
     * 当文本内容中有 emoji表情的时候，调用这个方法重新生成bitamp
     */
    private void createNewBitmap() {
        // Measured with the default paint, capped at mMaxWidth and cast to int without the extra
        // pixel; the bitmap adds DEFAULT_PADDING on every side, so after scaling its size no
        // longer equals mTextRect.
        int width = (int) StaticLayout.getDesiredWidth(mString, mDefaultTextPaint);
        if (width > mMaxWidth) {
            width = (int) mMaxWidth;
        }
        StaticLayout layout = new StaticLayout(mString, mDefaultTextPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int height = layout.getHeight();
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (mTextBitmap != null) {
            mTextBitmap.recycle();
        }
        mTextBitmap = Bitmap.createBitmap(width + (int) (2 * DEFAULT_PADDING), height + (int) (2 * DEFAULT_PADDING), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mTextBitmap);
        RectF rectF = new RectF(0, 0, width + (int) (2 * DEFAULT_PADDING), height + (int) (2 * DEFAULT_PADDING));
        canvas.drawRoundRect(rectF, DEFAULT_RADIUS, DEFAULT_RADIUS, mBgPaint);
        canvas.translate(DEFAULT_PADDING, DEFAULT_PADDING);
        layout.draw(canvas);
    }

    @Override
    public void setIsTouch(boolean isTouch) {
        this.mIsTouch = isTouch;
    }

    @Override
    public boolean isTouch() {
        return mIsTouch;
    }

    @Override
    public Matrix getMatrix() {
        // Rebuilt on each call as a rotation by minus mDegree about the box center; the same
        // Matrix object is returned every time, so a caller that keeps it sees it change on the
        // next call.
        mMatrix.setRotate(-mDegree, mTextRect.centerX(), mTextRect.centerY());
        return mMatrix;
    }

    @Override
    public RectF getRect() {
        return mTextRect;
    }

    @Override
    public void setDegree(float degree) {
        // Example: accumulated 92 gives remainder 2, under 3, so mDegree snaps to 90. Accumulated
        // 178 gives 88, over 87 and positive, so 178 + 90 - 88 = 180. Accumulated -88 gives -88,
        // since Java's remainder keeps the sign, so -88 - 90 + 88 = -90. Anything else is used as
        // is.
        mRealDegree += degree;
        float temp = mRealDegree % 90;
        if (Math.abs(temp) < 3 && Math.abs(temp) >= 0) {
            mDegree = mRealDegree - temp;
        } else if (Math.abs(temp) > 87) {
            if (temp > 0) {
                mDegree = mRealDegree + 90 - temp;
            } else {
                mDegree = mRealDegree - 90 - temp;
            }
        } else {
            mDegree = mRealDegree;
        }
    }

    @Override
    public float getDegree() {
        return mDegree;
    }

    @Override
    public void setDegreeDirect(float degree) {

    }

    @Override
    public void dealScaleAndRotation(float x, float y, float x1, float y1) {
        float centreX = mTextRect.centerX();
        float centreY = mTextRect.centerY();
        float dx = x - centreX;
        float dy = y - centreY;
        float dx1 = x1 - centreX;
        float dy1 = y1 - centreY;

        double srcL = Math.sqrt((dx * dx + dy * dy));
        double curL = Math.sqrt((dx1 * dx1 + dy1 * dy1));
        // Example: a previous touch 100 px from the center and a current touch 150 px away give
        // scale 1.5, applied about the box's own center.
        float scale = (float) (curL / srcL);

        // Angles come from MathUtil against a reference point one pixel right of the center;
        // points for which MathUtil.getLocation returns 1 or 2 get their angle negated, turning
        // both into signed angles whose difference is the rotation step.
        double degree1 = MathUtil.getDegree(centreX, centreY, x, y, centreX + 1, centreY);
        double degree2 = MathUtil.getDegree(centreX, centreY, x1, y1, centreX + 1, centreY);

        int location1 = MathUtil.getLocation(dx, dy);
        int location2 = MathUtil.getLocation(dx1, dy1);
        if (location2 == 1 || location2 == 2) {
            degree2 = -degree2;
        }
        if (location1 == 1 || location1 == 2) {
            degree1 = -degree1;
        }
        double degree = degree2 - degree1;

        // Scale goes first; if setScale rejects the size, the rotation is still applied.
        setScale(scale);
        setDegree((float) degree);
    }

    public Bitmap getTextBitmap() {
        return mTextBitmap;
    }

    @Override
    public void setScale(float scale) {
        Matrix m = new Matrix();
        m.setScale(scale, scale, mTextRect.centerX(), mTextRect.centerY());
        RectF temp = new RectF();
        m.mapRect(temp, mTextRect);
        // A rejected step returns before any field changes, so padding and text size stay in step
        // with the box.
        if (temp.width() < SMALLEST_SIZE || temp.width() > MAX_WIDTH) {
            return;
        }
        // Padding, corner radius, font size and wrap width all scale by the same factor so the
        // re-measured text fills the new box; the bitmap is not redrawn here.
        this.mPadding *= scale;
        this.mRadius *= scale;
        this.mTextPaint.setTextSize(mTextPaint.getTextSize() * scale);

        this.mMaxWidth *= scale;
        int textWidth = (int) StaticLayout.getDesiredWidth(mString, mTextPaint);
        if (textWidth > mMaxWidth) {
            textWidth = (int) mMaxWidth;
        }
        this.mLayout = new StaticLayout(mString, mTextPaint, textWidth + 1, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        this.mTextRect = temp;
        countOtherRect();
        mLastRectBeforeScale.set(mTextRect);
    }

    @Override
    public void scaleTo(RectF outRect, float scale) {
        Matrix m = new Matrix();
        m.setScale(scale, scale, mTextRect.centerX(), mTextRect.centerY());
        m.mapRect(mTextRect, outRect);
        countOtherRect();
    }

    @Override
    public void setLastMatrix(Matrix m) {
        if (mLastMatrix == null) {
            mLastMatrix = new Matrix();
        }
        mLastMatrix.set(m);
    }

    @Override
    public void doScaleMove(RectF oldMatrixRect, RectF newMatrixRect, Matrix newMatrix, Matrix outMatrix, RectF toolRect) {
        if (mLastMatrix == null) {
            RectF outRectF = new RectF();

            RectF textRectF = new RectF(mTextRect);
            textRectF.offset(-toolRect.left, -toolRect.top);

            RectF setNewRectF = new RectF(newMatrixRect);
            setNewRectF.offset(-toolRect.left, -toolRect.top);

            float initscale = setNewRectF.width() / oldMatrixRect.width();
            Matrix oldMatrix = new Matrix();
            oldMatrix.postScale(initscale, initscale, oldMatrixRect.centerX(), oldMatrixRect.centerY());
            oldMatrix.postTranslate(setNewRectF.centerX() - oldMatrixRect.centerX(), setNewRectF.centerY() - oldMatrixRect.centerY());
            // Inverting the baseline and pre-concatenating it onto newMatrix leaves only the
            // change newMatrix makes beyond it, which is then applied to the text box.
            oldMatrix.invert(oldMatrix);

            Matrix tempMatrix = new Matrix(newMatrix);
            tempMatrix.preConcat(oldMatrix);

            tempMatrix.mapRect(outRectF, textRectF);
            // The ratio of mapped width to original width gives the uniform scale and the center
            // shift gives the move; e.g. a box 200 px wide mapped to 260 px gives 1.3.
            float scale = outRectF.width() / textRectF.width();
            float dx = outRectF.centerX() - textRectF.centerX();
            float dy = outRectF.centerY() - textRectF.centerY();

            // outMatrix is the caller's buffer; it ends as a pure scale about the text center in
            // tool coordinates.
            outMatrix.reset();
            outMatrix.setScale(scale, scale, textRectF.centerX(), textRectF.centerY());
            outMatrix.mapRect(outRectF, textRectF);
            // Back to screen coordinates, then moved by the center shift measured above.
            outRectF.offset(toolRect.left, toolRect.top);

            outRectF.offset(dx, dy);

            // The bound is checked on the width after this step, so a step past it is rejected.
            if (outRectF.width() >= SMALLEST_SIZE && outRectF.width() <= MAX_WIDTH) {
                doScaleMove(outRectF, scale);
            }
            // Stored whether or not the size was accepted, so the next call measures only the
            // change since this one.
            mLastMatrix = new Matrix();
            mLastMatrix.set(newMatrix);
        } else {
            RectF outRectF = new RectF();

            RectF textRectF = new RectF(mTextRect);
            textRectF.offset(-toolRect.left, -toolRect.top);

            // Inverted in place; the field is overwritten with newMatrix at the end of this
            // branch, so the inverse lasts only for this call.
            mLastMatrix.invert(mLastMatrix);
            Matrix tempMatrix = new Matrix(newMatrix);
            tempMatrix.preConcat(mLastMatrix);

            tempMatrix.mapRect(outRectF, textRectF);
            float scale = outRectF.width() / textRectF.width();
            float dx = outRectF.centerX() - textRectF.centerX();
            float dy = outRectF.centerY() - textRectF.centerY();

            outMatrix.reset();
            outMatrix.setScale(scale, scale, textRectF.centerX(), textRectF.centerY());
            outMatrix.mapRect(outRectF, textRectF);
            outRectF.offset(toolRect.left, toolRect.top);

            outRectF.offset(dx, dy);

            if (outRectF.width() >= SMALLEST_SIZE && outRectF.width() <= MAX_WIDTH) {
                doScaleMove(outRectF, scale);
            }
            mLastMatrix.set(newMatrix);
        }

    }

    /**
     * Applies the same scaling of padding, radius, font size and wrap width as setScale, but takes
     * the new box from the caller; outRectF itself becomes mTextRect, so the caller must not reuse
     * it.
     */
    private void doScaleMove(RectF outRectF, float scale) {
        mPadding *= scale;
        mRadius *= scale;
        this.mTextPaint.setTextSize(mTextPaint.getTextSize() * scale);

        this.mMaxWidth *= scale;
        int textWidth = (int) StaticLayout.getDesiredWidth(mString, mTextPaint);
        if (textWidth > mMaxWidth) {
            textWidth = (int) mMaxWidth;
        }
        this.mLayout = new StaticLayout(mString, mTextPaint, textWidth + 1, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        this.mTextRect = outRectF;
        countOtherRect();
        mLastRectBeforeScale.set(mTextRect);
    }

    @Override
    public void move(float x, float y) {
        mTextRect.offset(x, y);
        mButtonRect.offset(x, y);
        mDeleteRect.offset(x, y);
        mSettingRect.offset(x, y);
        mLastRectBeforeScale.offset(x, y);
    }

    @Override
    public void operationLeft(float dx) {

    }

    @Override
    public void operationTop(float dy) {

    }

    @Override
    public void operationRight(float dr) {

    }

    @Override
    public void operationBottom(float db) {

    }

    @Override
    public void moveTo(RectF rectF, float deltaX, float deltaY) {
        mTextRect.left = rectF.left - deltaX;
        mTextRect.right = rectF.right - deltaX;
        mTextRect.top = rectF.top - deltaY;
        mTextRect.bottom = rectF.bottom - deltaY;
        countOtherRect();
    }

    @Override
    public float getFlipX() {
        return 0;
    }

    @Override
    public float getFlipY() {
        return 0;
    }

    @Override
    public void setFlip(boolean flipX, float flipY) {

    }

    /**
     * Scans UTF-16 units one at a time, so a character stored as a surrogate pair is found by its
     * first unit.
     */
    private boolean containsEmoji() {
        int len = mString.length();
        for (int i = 0; i < len; i++) {
            char codePoint = mString.charAt(i);
            if (isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是emoji表情
     *
     * @param codePoint
     * @return
     */
    private boolean isEmojiCharacter(char codePoint) {
        // True for any char outside the listed ranges. A char never exceeds 0xFFFF, so that means
        // control characters other than tab, line feed and carriage return, the surrogate range
        // 0xD800 to 0xDFFF used for characters beyond the basic plane, and 0xFFFE and 0xFFFF.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    @Override
    public RectF getLastRectBeforeScale() {
        return mLastRectBeforeScale;
    }

    @Override
    public Bitmap getBitmap() {
        return mTextBitmap;
    }

    @Override
    public void onDestroy() {
        if (mTextBitmap != null) {
            mTextBitmap.recycle();
        }
    }

    @Override
    public void setCopiedBean(boolean isCopiedBean) {

    }

    @Override
    public boolean isCopiedBean() {
        return false;
    }

    /**
     * Each handle is a square of side 2 * RADIUS centered on a corner: button at bottom right,
     * delete at top left, setting at top right. Example: right 300, bottom 200, RADIUS 20 gives
     * button (280, 180, 320, 220).
     */
    private void countOtherRect() {
        mButtonRect.left = mTextRect.right - RADIUS;
        mButtonRect.top = mTextRect.bottom - RADIUS;
        mButtonRect.right = mTextRect.right + RADIUS;
        mButtonRect.bottom = mTextRect.bottom + RADIUS;

        mDeleteRect.left = mTextRect.left - RADIUS;
        mDeleteRect.top = mTextRect.top - RADIUS;
        mDeleteRect.right = mTextRect.left + RADIUS;
        mDeleteRect.bottom = mTextRect.top + RADIUS;

        mSettingRect.left = mTextRect.right - RADIUS;
        mSettingRect.top = mTextRect.top - RADIUS;
        mSettingRect.right = mTextRect.right + RADIUS;
        mSettingRect.bottom = mTextRect.top + RADIUS;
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

    @Override
    public int getType() {
        return 2;
    }

    public float getPadding() {
        return mPadding;
    }

    public boolean isBold() {
        return mIsBold;
    }


    public boolean isShadow() {
        return mIsShadow;
    }

    public int getColor() {
        return mSelectColor;
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * Plain text of the spannable; spans are not carried over.
     */
    public String getString() {
        return mString.toString();
    }

    public StaticLayout getLayout() {
        return mLayout;
    }

    public TextPaint getPaint() {
        return mTextPaint;
    }

    public void updateString(String string) {
        // Style, colors and center are kept; the box resizes around the center.
        this.mString = new SpannableString(string);
        doUpdate(true);
    }

    /**
     * Changes only mTextPaint; the default paint used for emoji text, mSelectColor and the
     * background keep their colors.
     */
    public void updateColor(int color) {
        this.mTextPaint.setColor(color);
        doUpdate(false);
    }

    /**
     * Only mTextPaint gets the bold flag, so text with emoji, drawn by the default paint, keeps
     * its earlier boldness.
     */
    public void updateBold(boolean isBold) {
        this.mIsBold = isBold;
        this.mTextPaint.setFakeBoldText(mIsBold);
        doUpdate(false);
    }

    /**
     * As with bold, only mTextPaint changes, so the emoji bitmap keeps its earlier shadow.
     */
    public void updateShadow(boolean isShadow) {
        mIsShadow = isShadow;
        if (mIsShadow) {
            this.mTextPaint.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, DEFAULT_COLOR);
        } else {
            this.mTextPaint.setShadowLayer(0.0f, SHADOW_DX, SHADOW_DY, DEFAULT_COLOR);
        }
        doUpdate(false);
    }

    public String getFontKey() {
        return this.mFontKey;
    }

    public Typeface getTypeface() {
        return this.mTextPaint.getTypeface();
    }

    @Override
    public void setUid(String uid) {

    }

    @Override
    public String getUid() {
        return null;
    }

    public boolean isNeedSave() {
        return mIsNeedSave;
    }

    public void setIsNeedSave(boolean isNeedSave) {
        this.mIsNeedSave = isNeedSave;
    }

    public int getSelectColor() {
        return mSelectColor;
    }
}
