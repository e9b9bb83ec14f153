/*
 * Logs straight through LogUtil with no debug check, except time, which runs only in debuggable
 * builds. start and endPrint share one pair of static timestamps, so nested or overlapping
 * measurements overwrite each other. time keeps, per key, a list of step tags and a parallel list
 * of timestamps; on flush it prints the total and each step's delta, then clears both.
 */
package com.zentetec.common.log;

import android.content.Context;

import com.zentetec.common.utils.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RLog {

	private static HashMap<String, ArrayList<String>> mUseTimeStringList = new HashMap<String, ArrayList<String>>();
	private static HashMap<String, ArrayList<Long>> mUseTimeLongList = new HashMap<String, ArrayList<Long>>();
	private static long mT1;
	private static long mT2;

	public static String mQQDLActState = null;

	public static void init(Context context) {
		LogUtil.setTraceLevel(62);
	}

	public static void v(String tag, String msg) {
		LogUtil.v(tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		LogUtil.v(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
			LogUtil.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
			LogUtil.i(tag, msg, tr);
	}

	public static void d(String tag, String msg) {
			LogUtil.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		LogUtil.d(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
			LogUtil.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		LogUtil.e(tag, msg, tr);
	}

	public static void w(String msg) {
			w("", msg);
	}

	public static void w(String tag, String msg) {
			LogUtil.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		LogUtil.w(tag, msg, tr);
	}

	public static void s(String tag, String msg) {
			LogUtil.i("Start:" + tag, msg);
	}

	public static void flush() {
		LogUtil.flush();
	}

	public static void start() {
		mT1 = System.currentTimeMillis();
	}

	/**
	 * Prints the milliseconds since the last start call from any caller; without a prior start,
	 * mT1 is 0 and the value is the full epoch time.
	 */
	public static void endPrint(String tag) {
		mT2 = System.currentTimeMillis();
		RLog.v("time", tag + " " + (mT2 - mT1));
	}

	//打印耗时操作的日志
	public static void time(String tag) {
		time("UseTime", tag, false);
	}

	public static void time(String tag, boolean flush) {
		time("UseTime", tag, flush);
	}

	public static void time(String key, String tag) {
		time(key, tag, false);
	}

	/**
	 * The two maps grow together, so index i of a key's tag list matches index i of its time list.
	 */
	public static void time(String key, String tag, boolean bFlush) {
		if(!DebugUtil.isDebuggable()) {
			return;
		}

		ArrayList<String> pathList = mUseTimeStringList.get(key);
		if(pathList == null) {
			pathList = new ArrayList<String>();
			mUseTimeStringList.put(key, pathList);
		}

		pathList.add(tag);

		ArrayList<Long> listTime = mUseTimeLongList.get(key);
		if(listTime == null) {
			listTime = new ArrayList<Long>();
			mUseTimeLongList.put(key, listTime);
		}

		listTime.add(System.currentTimeMillis());

		if(bFlush) {
			StringBuffer sb = new StringBuffer();
			// Worked example: tags a, b and c recorded at 1000, 1030 and 1100 ms print "total
			// time:100 0 a 30 b 70 c". The first step always shows 0, since it is measured from
			// itself.
			long startTime = listTime.get(0);

			sb.append("total time:").append(listTime.get(listTime.size()-1) - startTime).append(" ");

			for(int i=0;i<pathList.size();++i) {
				sb.append(listTime.get(i) - startTime).append(" ");
				startTime = listTime.get(i);

				sb.append(pathList.get(i)).append(" ");
			}
			RLog.v(key, sb.toString());

			pathList.clear();
			listTime.clear();
		}

	}
}
