package com.sylelin.xvideo.pic;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a matrix from one value to another: each of the nine values goes in a straight line
 * from start to end as the animation runs. The matrices are copied, so later changes to the
 * caller's matrices do not move the end points.
 */
public class MatrixAnimation extends Animation {

    private final float[] mFromValues = new float[9];
    private final float[] mToValues = new float[9];
    private final float[] mValues = new float[9];

    public MatrixAnimation(Matrix from, Matrix to) {
        setFromMatrix(from);
        setToMatrix(to);
    }

    public void setFromMatrix(Matrix from) {
        from.getValues(mFromValues);
    }

    public void setToMatrix(Matrix to) {
        to.getValues(mToValues);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        for (int i = 0; i < 9; i++) {
            mValues[i] = mFromValues[i] + (mToValues[i] - mFromValues[i]) * interpolatedTime;
        }
        t.getMatrix().setValues(mValues);
    }
}
