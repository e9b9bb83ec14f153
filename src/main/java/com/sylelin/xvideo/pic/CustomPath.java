/*
 * Keeps an ordered list of points, storing each PointF by reference. Reads never throw: getPointAt
 * returns a fresh (0,0) point for an out-of-range index.
 */
package com.sylelin.xvideo.pic;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class CustomPath {
    
    private List<PointF> mPointList = new ArrayList<PointF>();
    
    public void addPoint(PointF p) {
        mPointList.add(p);
    }
    
    public int size() {
        return mPointList.size();
    }
    
    public PointF getPointAt(int i) {
        if (i < mPointList.size() && i >= 0) {
            return mPointList.get(i);
        } else {
            return new PointF(0,0);
        }
    }
    
    public void clear() {
        mPointList.clear();
    }
}
