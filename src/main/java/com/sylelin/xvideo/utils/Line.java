package com.sylelin.xvideo.utils;

/**
 * A line through two points, in coordinates with y pointing up (callers negate screen y).
 */
public class Line {
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    public Line(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public boolean isHrizontal() {
        return y1 == y2;
    }

    public boolean isVertical() {
        return x1 == x2;
    }

    /**
     * Slope dy/dx; infinite for a vertical line.
     */
    public double getSlope() {
        return (y2 - y1) / (double) (x2 - x1);
    }
}
