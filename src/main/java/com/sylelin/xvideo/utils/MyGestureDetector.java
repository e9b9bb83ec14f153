package com.sylelin.xvideo.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sylelin.net.utils.ChannelUtils;

/**
 * Gestures on the home title: a long press shows the install channel.
 */
public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        ToastUtils.showShort(ChannelUtils.getChannel());
    }
}
