/*
 * Debug-only front to LogUtil: each call first checks DebugUtil.isDebuggable against the
 * application context from ComponentContext, and forwards unchanged only when that is true, so
 * release builds print nothing through it.
 */
package com.zentetec.common.log;

import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DebugUtil;

/**
 * 
 * Title : DLog Classes<br>
 * Description :主要基于LogUtil 然后判断是否打开LOG
 * 
 */
public class DLog {

	/**
	 * Checked on each call rather than stored once.
	 */
	private static boolean isDebug() {
		return DebugUtil.isDebuggable(ComponentContext.getContext());
	}

	public static void v(String tag, String msg) {
		if (isDebug()) {
			LogUtil.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (isDebug()) {
			LogUtil.v(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug()) {
			LogUtil.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isDebug()) {
			LogUtil.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug()) {
			LogUtil.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isDebug()) {
			LogUtil.i(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug()) {
			LogUtil.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isDebug()) {
			LogUtil.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug()) {
			LogUtil.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isDebug()) {
			LogUtil.e(tag, msg, tr);
		}
	}

	public static void flush() {
		if (isDebug()) {
			LogUtil.flush();
		}
	}

	public static void printCallTraces(String TAG) {
		// The map from Thread.getAllStackTraces includes the calling thread, whose frames are
		// logged one per line at verbose level through v, so they appear only in debuggable
		// builds.
		StackTraceElement[] sts = Thread.getAllStackTraces().get(
				Thread.currentThread());
		v(TAG, "======================start============================");
		for (StackTraceElement st : sts) {
			v(TAG, st.toString());
		}
		v(TAG, "=======================end============================");
	}
}
