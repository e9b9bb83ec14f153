package com.sylelin.xvideo.utils;

import android.app.Activity;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Tells an activity when the soft keyboard comes up or goes away, with the keyboard height.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        KeyboardUtils.registerSoftInputChangedListener(activity, new KeyboardUtils.OnSoftInputChangedListener() {
            // Height of the keyboard while it is up; 0 while it is down.
            private int mShownHeight;

            @Override
            public void onSoftInputChanged(int height) {
                if (height > 0) {
                    mShownHeight = height;
                    listener.keyBoardShow(height);
                } else if (mShownHeight > 0) {
                    int hiddenHeight = mShownHeight;
                    mShownHeight = 0;
                    listener.keyBoardHide(hiddenHeight);
                }
            }
        });
    }
}
