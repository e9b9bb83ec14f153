/*
 * Draws a radio button in one of three looks chosen by an integer type read from XML attributes: a
 * solid color circle, a bitmap scaled into the view, or a circle filled with a tiled bitmap. When
 * the button is checked and the circle flag is on, a ring is stroked over the look. The attributes
 * are read once at construction. The stroke and mask paints and the two rects are static, so every
 * instance shares them. Each check change or new color triggers a redraw.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.sylelin.xvideo.R;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;

/**
 * A radio button used by color picker.
 */
public class ColorRadioButton extends AppCompatRadioButton {
    /**
     * Three dp converted to pixels through the application context when the class loads; used both
     * as the ring's stroke width and to pull the ring's radius inward.
     */
    public static final int STROKE_PAINT_WIDTH
            = DeviceUtils.dip2px(ComponentContext.getContext(), 3);
    private static Rect sWholeRect;
    private static Rect sWholeRectUnchecked;
    private static Paint sStrokePaint;
    private static Paint sMaskPaintChecked;
    static {
        if (sStrokePaint == null) {
            sStrokePaint = new Paint();
            sStrokePaint.setColor(ComponentContext.getContext().getResources()
                    .getColor(R.color.highlight_color));
            sStrokePaint.setStrokeJoin(Paint.Join.ROUND);
            sStrokePaint.setStrokeWidth(STROKE_PAINT_WIDTH);
            sStrokePaint.setStyle(Paint.Style.STROKE);
            sStrokePaint.setAntiAlias(true);
        }
        if (sMaskPaintChecked == null) {
            sMaskPaintChecked = new Paint();
            sMaskPaintChecked.setColor(0x00455a64);
            sMaskPaintChecked.setStyle(Paint.Style.FILL);
            sMaskPaintChecked.setAntiAlias(true);
            sMaskPaintChecked.setAlpha(179);
        }
    }

    private Paint mCirclePaint;
    private int mColor = 0xff000000;
    /**
     * The 0 here is overwritten in initializeWithAttrs by the attribute's default of -1, so a
     * button without a type attribute draws as a solid circle.
     */
    private int mType = 0;
    private boolean mColorCircle;
    private Paint mMosaicPaint = new Paint();
    private Bitmap mBitmap;
    private int mImage = -1;

    public ColorRadioButton(Context context, AttributeSet set) {
        super(context, set);
        initializeWithAttrs(context, set);
    }

    public ColorRadioButton(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        initializeWithAttrs(context, set);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        // The paint has to follow the field because onDraw fills with mCirclePaint but tests
        // mColor for the outline case.
        mCirclePaint.setColor(color);
        invalidate();
    }

    public int getType() {
        return mType;
    }


    public int getImage() {
        return mImage;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        postInvalidate();
    }

    public void setType(int type) {
        // Nothing is invalidated here, so a new type only shows at the next redraw.
        mType = type;
    }

    public ColorRadioButton(Context context) {
        this(context, null);
    }

    private void initializeWithAttrs(Context ctx, AttributeSet attrs) {
        // Runs on every constructor path; the software layer is set before any drawing happens.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray a = ctx.obtainStyledAttributes(attrs,
                R.styleable.ColorRadioButton);
        // indices into R.styleable.ColorRadioButton
        mColor = a.getColor(3, 0xb3455a64);
        // -1 selects the solid circle, 0 the scaled bitmap, and any other value the tiled circle
        // in onDraw.
        mType = a.getInt(2, -1);
        mImage = a.getResourceId(1, -1);
        // The bitmap decoded from the image resource feeds both the scaled and the tiled branches;
        // setBitmap can replace it later.
        mBitmap = BitmapFactory.decodeResource(getResources(), mImage);
        // When true, which is the default, a checked button gets the ring.
        mColorCircle = a.getBoolean(0, true);
        mCirclePaint = new Paint();
        mCirclePaint.setColor(mColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);

        mMosaicPaint.setStyle(Paint.Style.FILL);
        mMosaicPaint.setAntiAlias(true);
        a.recycle();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The forced redraw makes the ring appear or vanish at once when the state changes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Being static, these rects take their size from the first instance that draws and keep it
        // for all later ones.
        if (sWholeRect == null) {
            sWholeRect = new Rect(2, 2, getWidth() - 2, getHeight() - 2);
        }

        if (sWholeRectUnchecked == null) {
            sWholeRectUnchecked = new Rect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        if (mType == -1) {
            // For a 48 px wide view this is a circle centered at (24, 24) with radius 20, leaving
            // a 4 px margin.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 4, mCirclePaint);
            // -1 is 0xFFFFFFFF. A thinner dark outline is drawn, then the shared paint is set back
            // to the highlight color and full width.
            if (mColor == -1) {//白色画个圈画出来
                sStrokePaint.setColor(0xff262626);
                sStrokePaint.setStrokeWidth(STROKE_PAINT_WIDTH - 1.5f);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        getWidth() / 2 - STROKE_PAINT_WIDTH / 2 - 0.5f, sStrokePaint);
                sStrokePaint.setColor(ComponentContext.getContext().getResources()
                        .getColor(R.color.highlight_color));
                sStrokePaint.setStrokeWidth(STROKE_PAINT_WIDTH);
            }
        } else if (mType == 0) {
            if (mBitmap != null) {
                // Scaled into the view inset by 4 px on each side.
                canvas.drawBitmap(mBitmap, null, new Rect(4, 4, getWidth() - 4, getHeight() - 4), null);
            }
        } else {
            if (mBitmap != null) {
                // A new shader is built on each draw, repeating horizontally and mirroring
                // vertically. With no bitmap, the paint keeps any shader it already has.
                BitmapShader bitmapShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
                mMosaicPaint.setShader(bitmapShader);
            }
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 4, mMosaicPaint);
        }
        // With a 48 px view and a 9 px stroke, the radius is 24 - 4 - 0.5 = 19.5. The stroke then
        // spans about 15 to 24, so the ring's outer edge meets the view edge.
        if (isChecked() && mColorCircle) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                    getWidth() / 2 - STROKE_PAINT_WIDTH / 2 - 0.5f, sStrokePaint);
        }
    }

}
