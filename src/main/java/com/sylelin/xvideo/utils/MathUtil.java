package com.sylelin.xvideo.utils;

import android.graphics.RectF;

/**
 * Rotation maths of the movable overlays. Screen coordinates have y pointing down.
 */
public class MathUtil {

    /**
     * Angle in degrees (0 to 180) at the vertex (vx, vy) between the rays to (x1, y1) and
     * (x2, y2). Callers pass (vx + 1, vy) as the second point to get the angle from the x axis.
     */
    public static double getDegree(float vx, float vy, float x1, float y1, float x2, float y2) {
        double ax = x1 - vx;
        double ay = y1 - vy;
        double bx = x2 - vx;
        double by = y2 - vy;
        double cos = (ax * bx + ay * by) / (Math.sqrt(ax * ax + ay * ay) * Math.sqrt(bx * bx + by * by));
        return Math.toDegrees(Math.acos(cos));
    }

    /**
     * Quadrant of a screen offset as it looks on screen: 1 upper right, 2 upper left, 3 lower
     * left, 4 lower right. Locations 1 and 2 are above the origin (y < 0).
     */
    public static int getLocation(float x, float y) {
        if (x >= 0 && y < 0) {
            return 1;
        } else if (x < 0 && y <= 0) {
            return 2;
        } else if (x <= 0 && y > 0) {
            return 3;
        }
        return 4;
    }

    /**
     * Direction of the line in degrees (0 to 360, counter-clockwise from the x axis), taking the
     * way the line points from the location of its direction vector.
     */
    public static double getDegreeFromX(Line line, int location) {
        double degree = Math.toDegrees(Math.atan(Math.abs(line.getSlope())));
        switch (location) {
            case 2:
                return 180 - degree;
            case 3:
                return 180 + degree;
            case 4:
                return 360 - degree;
            default:
                return degree;
        }
    }

    /**
     * The bounding rectangle of four points.
     */
    public static RectF point2RectF(float[] p1, float[] p2, float[] p3, float[] p4) {
        float left = Math.min(Math.min(p1[0], p2[0]), Math.min(p3[0], p4[0]));
        float top = Math.min(Math.min(p1[1], p2[1]), Math.min(p3[1], p4[1]));
        float right = Math.max(Math.max(p1[0], p2[0]), Math.max(p3[0], p4[0]));
        float bottom = Math.max(Math.max(p1[1], p2[1]), Math.max(p3[1], p4[1]));
        return new RectF(left, top, right, bottom);
    }
}
