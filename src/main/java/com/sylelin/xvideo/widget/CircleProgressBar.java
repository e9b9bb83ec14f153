/*
 * Draws a percentage ring: a thin full circle, a rounded white arc starting at the top and
 * sweeping clockwise in proportion to currentValue over maxValue, and the percentage text in the
 * middle. Stroke widths and the circle color are read from styled attributes when the view is
 * built; they then live in three Paint objects, which the setters change before invalidating.
 * Progress is set either directly or through a 300 ms ValueAnimator that steps currentValue from
 * previousValue to the target, redraws on each frame, and stores the end value as the next
 * starting point. The view measures itself square, using the smaller offered size.
 */
package com.sylelin.xvideo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sylelin.xvideo.R;

public class CircleProgressBar extends View {
    private int maxValue = 100; //最大值
    private int currentValue = 0; //当前值

    private Paint arcPaint;     //圆弧画笔
    private int arcWidth;     //圆弧画笔宽度
    private float startAngle = -90;   //开始角度
    private Paint circlePaint;   //圆画笔
    private int circleWidth;      //圆边框画笔宽度
    private ValueAnimator animator; //动画过渡器
    private Paint textPaint;     //画字的画笔

    private int previousValue = 0;  //上一次进度
    private String percent;
    private int firstColor;//第一颜色的圆环
    private int secondColor;//第二颜色的圆环
    private float alphaAngle;//圆弧扫过的角度

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.circleProgressBar, defStyleAttr, 0);
        // Only attributes present in the XML are visited, so an unset width or color keeps the
        // field's zero value instead of the fallback passed to the getter.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    arcWidth = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.8f, getResources().getDisplayMetrics()));
                    break;
                case 2:
                    circleWidth = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.6f, getResources().getDisplayMetrics()));
                    break;
                case 3:
                    firstColor = a.getColor(attr, Color.LTGRAY);
                    break;
            }
        }
        // All values are read before this; the array must not be touched after recycling.
        a.recycle();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStrokeWidth(circleWidth); // 设置圆环的宽度
        circlePaint.setColor(firstColor); // 设置圆环的颜色

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true); // 图像抖动
        arcPaint.setStrokeWidth(arcWidth); // 设置圆环的宽度
        arcPaint.setColor(Color.parseColor("#ffffff")); // 设置圆环的颜色

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setStrokeWidth(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both sides take the smaller size, so onDraw can treat the width as the diameter: 300x200
        // is measured as 200x200.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int center=getWidth()/2;
        // The arc's outer edge sits half a stroke inside the view: width 200 with arc width 10
        // gives center 100, radius 90 and outer edge 95.
        int radius = (int) (center - arcPaint.getStrokeWidth());
        // Lines the circle's outer edge up with the arc's, then moves it 3 pixels in: arc 10 and
        // circle 4 give 90 + 5 - 2 - 3 = 90.
        int circleRadius = (int) (radius + arcPaint.getStrokeWidth() / 2 - circlePaint.getStrokeWidth() / 2)-3; //如果不减，圆环的宽度将大于设置的宽度
        // The arc is drawn last so it covers the circle where the two overlap.
        drawCircle(canvas, center, circleRadius);//画中间圆环
        drawText(canvas, center,circleRadius);//画进度值
        drawArc(canvas, center, radius);//画弧
    }
    private void drawCircle(Canvas canvas, int center, int circleRadius) {
        circlePaint.setShader(null);
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, circleRadius, circlePaint);
    }
    private void drawArc(Canvas canvas,  int center, int radius) {
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);  //用于定义的圆弧的形状和大小的界限
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The sweep in degrees follows currentValue out of maxValue: 25 of 100 gives 90, a quarter
        // ring from the top to the right side.
        alphaAngle = currentValue * 360f / maxValue * 1.0f;
        canvas.drawArc(oval, startAngle, alphaAngle, false, arcPaint);  //根据进度画圆弧
    }
    private void drawText(Canvas canvas, int center,int radius) {
        // The text is worked out from currentValue on every draw, truncated toward zero, so it
        // replaces whatever the animator wrote to percent.
        int percent2=(int) (currentValue * 100f / maxValue * 1.0f);
        //画进度百分比
        Rect bounds = new Rect();
        percent=percent2+"%";
        textPaint.getTextBounds(percent, 0, percent.length(), bounds);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centers the text vertically by putting the middle of the font's top-to-bottom box on
        // center: top -20 and bottom 5 give center + 12 - 5 = center + 7.
        int baseline = center + (fontMetrics.bottom-fontMetrics.top)/2 - fontMetrics.bottom;
        canvas.drawText(percent, center, baseline,textPaint);
    }

    //设置圆环宽度
    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        // The argument is in dp, so setCircleWidth(2) at density 2 strokes 4 pixels.
        this.circleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleWidth, getResources().getDisplayMetrics());
        circlePaint.setStrokeWidth(this.circleWidth);
        invalidate();
    }

    //设置第一颜色的圆环
    public void setFirstColor(int firstColor){
        this.firstColor = firstColor;
        circlePaint.setColor(firstColor);
        invalidate();
    }

    //设置第第二颜色的圆环
    public void setSecondColor(int secondColor){
        this.secondColor = secondColor;
        // Both color setters write to the same circlePaint, so the one called last sets the
        // circle's color.
        circlePaint.setColor(secondColor);
        invalidate();
    }

    //设置进度值
    public void setProgress(int progress) {
        // The argument is scaled by maxValue/100 and then clamped to 0..100: with the default
        // maxValue, 150 becomes 100 and -5 becomes 0.
        progress = progress * maxValue / 100;
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        currentValue = progress;
        // postInvalidate lets this overload be called from a thread other than the UI thread.
        postInvalidate();
    }

    //设置进度值，是否做动画
    public void setProgress(int progress, boolean isAnim) {
        if (isAnim) {
            // Stops any running animation so only one animator drives currentValue; a cancelled
            // ValueAnimator still reports its end, so previousValue takes the value it had
            // reached.
            cancelAnim();
            // The target is animated as given, without the scaling and clamping done by
            // setProgress(int).
            animator = ValueAnimator.ofInt(previousValue, progress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    currentValue = (Integer) valueAnimator.getAnimatedValue();
                    percent = currentValue + "%";
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Only animated runs update previousValue; a setProgress(int) call in between
                    // does not, so the next animation starts from the last animated value.
                    previousValue = currentValue;
                }
            });
            animator.setDuration(300);
            animator.start();
        } else {
            setProgress(progress);
        }
    }

    /**
     * Does nothing if no animation has been started yet.
     */
    public void cancelAnim() {
        if (this.animator != null) {
            this.animator.cancel();
        }
    }
}
