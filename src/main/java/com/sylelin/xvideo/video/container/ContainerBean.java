/*
 * Contract for an editable overlay that is drawn from a bitmap through a matrix and edited by
 * touch. Implementations expose a bounding rect and handle rects for delete, settings and the four
 * edges, and they apply move, scale, rotation, flip and per-edge offsets. A copied-bean flag and a
 * last matrix let an implementation track whether it is a copy in use and what its earlier
 * transform was. onDestroy releases the overlay.
 */
package com.sylelin.xvideo.video.container;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface ContainerBean {

    //贴图 文字 等背景框id，唯一标识
    String getUid();
    void setUid(String uid);

    int getType();

    //获取bitmap
    Bitmap getBitmap();

    //矩阵
    Matrix getMatrix();

    float getDegree();
    void setScale(float scale);
    void setDegree(float degree);
    //直接设置角度
    void setDegreeDirect(float degree);

    RectF getRightOperationRect();
    RectF getLeftOperationRect();
    RectF getDeleteRect();
    RectF getSettingRect();
    RectF getButtonRect();
    RectF getTopOperationRect();
    RectF getBottomOperationRect();

    RectF getRect();

    //移动
    void move(float totalMoveX, float totalMoveY);

    void scaleTo(RectF midLineRect, float scale);

    void dealScaleAndRotation(float mLastDegree, float mDegree, float mMidX, float mMidY);

    void moveTo(RectF origRect, float translationX, float translationY);

    RectF getLastRectBeforeScale();

    float getFlipX();

    float getFlipY();

    /**
     * The mirror state is set together with a scale. getFlipX and getFlipY report the result as
     * floats rather than booleans.
     */
    void setFlip(boolean isMirror, float scale);

    //是否被点击
    void setIsTouch(boolean isTouch);

    boolean isTouch();

    void operationLeft(float mMOffset);

    void operationTop(float mMOffset);

    void operationBottom(float mMOffset);

    void operationRight(float mMOffset);

    /**
     * region缩放
     */
    void doScaleMove(RectF originRect, RectF newRect, Matrix lastMatrix, Matrix matrix, RectF displayRect);

    boolean isCopiedBean();

    void setLastMatrix(Matrix status_drag);

    void setCopiedBean(boolean isCopiedBeanInUse);

    void onDestroy();
}
