package com.sylelin.xvideo.utils;

import android.view.GestureDetector;

/**
 * Gestures on the home title. Nothing in the app says what they do, so none is handled.
 */
public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
}
