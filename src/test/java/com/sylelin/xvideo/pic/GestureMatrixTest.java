/*
 * Checks two parts of the doodle layer gestures: the rotation degrees CollageGestureRecognizer
 * reports for a second finger circling the first, and the matrices MatrixAnimation produces
 * between a zoomed matrix and its target. The rotation test feeds synthetic multi-pointer
 * MotionEvents and sums what the listener receives in the fields below. The animation test drives
 * getTransformation with hand-picked times instead of a real clock.
 */
package com.sylelin.xvideo.pic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The maths under the doodle layer gestures: two-finger rotation degrees and the matrix
 * snap-back animation.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureMatrixTest {

    /**
     * Sum of all rotation deltas, so the test compares the total over the whole gesture.
     */
    private float degrees;
    private int begins;
    private int ends;

    @Test
    public void secondFingerCircling90DegreesClockwiseRotates90() {
        CollageGestureRecognizer recognizer = new CollageGestureRecognizer(
                RuntimeEnvironment.getApplication(), new RotationOnly());
        recognizer.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 is shifted into the action bits: the second finger goes down at (200,
        // 100), 100 px right of the first.
        recognizer.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The second finger moves on a 100 px circle around the first in 10 degree steps; step 9
        // is 90 degrees, at (100, 200). With screen y pointing down, a growing angle turns
        // clockwise.
        for (int step = 1; step <= 9; step++) {
            double a = Math.toRadians(step * 10);
            recognizer.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100,
                    (float) (100 + 100 * Math.cos(a)), (float) (100 + 100 * Math.sin(a))));
        }
        // Lifts at the 90 degree point, so the release adds no further rotation.
        recognizer.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100, 200));

        // The summed deltas must total 90 degrees, with exactly one begin and one end for the
        // gesture.
        assertEquals(90f, degrees, 0.01f);
        assertEquals(1, begins);
        assertEquals(1, ends);
    }

    @Test
    public void snapBackMovesEveryMatrixValueEvenlyToTheTarget() {
        // zoomed holds the values [2, 0, -100, 0, 2, -60, 0, 0, 1]; the target starts as identity.
        Matrix zoomed = new Matrix();
        zoomed.setScale(2, 2);
        zoomed.postTranslate(-100, -60);
        Matrix target = new Matrix();
        MatrixAnimation animation = new MatrixAnimation(zoomed, target);
        animation.setDuration(150);
        target.setTranslate(999, 999); // the animation keeps the value it was given
        animation.start();

        Transformation t = new Transformation();
        // The first call at 1000 sets the start time; 1075 is then 75 of 150 ms, halfway. Each
        // value lands midway between the two matrices: 2 to 1 gives 1.5, -100 to 0 gives -50, and
        // -60 to 0 gives -30.
        animation.getTransformation(1000, t);
        animation.getTransformation(1075, t);
        float[] half = new float[9];
        t.getMatrix().getValues(half);
        assertArrayEquals(new float[]{1.5f, 0, -50, 0, 1.5f, -30, 0, 0, 1}, half, 0.001f);

        animation.getTransformation(1150, t);
        // At the end time the result is identity, the target as it was at construction, not the
        // 999 translate set on it afterwards.
        assertEquals(new Matrix(), t.getMatrix());
    }

    /**
     * Builds an event with one pointer per x, y pair; pointer ids match their indices 0 to n-1.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // All events share down time and event time 0, so only the positions and action bits vary
        // between them.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Records only the rotation callbacks; every other gesture callback is ignored or returns
     * false.
     */
    private class RotationOnly implements CollageGestureRecognizer.Listener {
        public boolean onRotaionBegin() { begins++; return true; }
        public boolean onRotaion(float d) { degrees += d; return true; }
        public void onRotaionEnd() { ends++; }
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) { return false; }
        public boolean onScale(float x, float y, float scale) { return false; }
        public boolean onScroll(float x, float y, float dx, float dy, float tx, float ty) { return false; }
        public boolean onDoubleTap(float x, float y) { return false; }
        public boolean onSingleTapUp(float x, float y) { return false; }
        public boolean onScaleBegin(float x, float y) { return false; }
        public void onScaleEnd() { }
        public boolean onSingleTapComfirm(float x, float y) { return false; }
        public void onDown(float x, float y) { }
        public void onUp(float x, float y) { }
        public void onLongPress(float x, float y) { }
    }
}
