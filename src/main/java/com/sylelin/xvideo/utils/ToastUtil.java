/*
 * Shows toasts through a shared static Handler: showShortToast reuses one custom-view Toast and
 * hides it after one second, while each show overload builds a fresh standard short toast and
 * ignores a null context.
 */
package com.sylelin.xvideo.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

	private static Handler mHandler = new Handler();

	private static Toast mToast = null;

	/**
	 * Cancels and clears the shared toast so the next showShortToast creates a new one.
	 */
	private static Runnable hideToastTask = new Runnable() {
		@Override
		public void run() {
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}
		}
	};

	/**
	 * This method must be called on the UI thread.
	 */
	public static void showShortToast(Context context, String msg) {
		TextView view = new TextView(context);
		view.setText(msg);
		view.setBackgroundColor(Color.BLACK);
		view.setPadding(10, 10, 10, 10);

		if (mToast != null) {
			// Removing the pending hide before posting it again restarts the one-second timer, so
			// repeated calls keep the toast up until one second after the last call.
			mHandler.removeCallbacks(hideToastTask);
			mToast.setView(view);
		} else {
			mToast = new Toast(context);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM, 0, 150);
			mToast.setView(view);
		}
		mHandler.postDelayed(hideToastTask, 1000);
		mToast.show();
	}

	public static void show(final Context activity, final String msg) {
		if (activity == null) {
			return;
		}

		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}


	public static void show(final Context activity, final int strId) {
		if (activity == null) {
			return;
		}

		Toast.makeText(activity, strId, Toast.LENGTH_SHORT).show();
	}
}
