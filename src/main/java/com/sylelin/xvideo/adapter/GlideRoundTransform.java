/*
 * Glide transformation that center-crops the image to the target size, then paints the crop
 * through a bitmap shader into a rounded-corner bitmap of the same size. The radius is given in dp
 * and turned into pixels using the system density, and the disk cache key includes it, so
 * different radii are cached apart.
 */
package com.sylelin.xvideo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    private float radius = 0f;
    private static final String ID = "com.screenrecorder.recorder.adapter.GlideRoundTransform";

    /**
     * radius stays 0, so corners are square and only the center crop has an effect.
     */
    public GlideRoundTransform(Context context) {
    }

    public GlideRoundTransform(Context context, int dp) {
        // The system display density is used, not the passed context. For example, density 2.0
        // with dp 6 gives a 12 px radius.
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.radius = density * dp;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Reuses a pooled ARGB_8888 bitmap of the source size when one is available, otherwise
        // allocates a new one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        /**
         * TileMode.CLAMP ：边缘拉伸
         * TileMode.CLAMP ：边缘拉伸
         */
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //抗锯齿
        paint.setAntiAlias(true);
        paint.setShader(shader);
        // The rect matches the source size, so the shader maps the source one to one and CLAMP
        // applies only outside its bounds.
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        //第二，三个参数：x 轴和 y 轴的半径
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    public String getId() {
        // The radius is rounded, so 12.4 and 12.0 give the same id.
        return getClass().getName() + Math.round(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // CHARSET comes from Glide's Key. The float's text form goes in, for example "12.0" for a
        // 12 px radius.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
