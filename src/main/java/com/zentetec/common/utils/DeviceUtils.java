/*
 * Converts between display units and reports screen size, density and device facts, mostly by
 * reading the DisplayMetrics of a context's resources. Each context-taking query has a no-argument
 * overload that forwards the context from ComponentContext.getContext(). Dp sizes divide pixel
 * sizes by density, and the density bucket and screen-size class are derived from those values.
 * The real screen height and the status-bar height are read through reflection, and the status-bar
 * height is cached in a static field once a lookup succeeds.
 */
package com.zentetec.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zentetec.common.ComponentContext;

import java.lang.reflect.Method;

public class DeviceUtils {


  public static int getScreenWidthPx(Context context) {
    return getDisplayMetrics(context).widthPixels;
  }

  public static int getScreenWidthPx() {
    return getScreenWidthPx(ComponentContext.getContext());
  }

  public static int getScreenHeightPx(Context context) {
    return getDisplayMetrics(context).heightPixels;
  }

  public static int getScreenHeightPx() {
    return getScreenHeightPx(ComponentContext.getContext());
  }

  /**
   * dp为单位
   */
  public static int getScreenWidthDp(Context context) {
    // The cast truncates toward zero, so 1080 px at density 2.75 is 392.7 and is reported as 392
    // dp.
    return (int) (getScreenWidthPx(context) / getScreenDensity(context));
  }
  /**
   * dp为单位
   */
  public static int getScreenWidthDp() {
    return getScreenWidthDp(ComponentContext.getContext());
  }

  /**
   * dp为单位
   */
  public static int getScreenHeightDp(Context context) {
    return (int) (getScreenHeightPx(context) / getScreenDensity(context));
  }
  /**
   * dp为单位
   */
  public static int getScreenHeightDp() {
    return getScreenHeightDp(ComponentContext.getContext());
  }

  public static float getScreenDensity(Context context) {
    return getDisplayMetrics(context).density;
  }

  public static float getScreenDensity() {
    return getScreenDensity(ComponentContext.getContext());
  }

  public static float getScreenScaleDensity(Context context) {
    return getDisplayMetrics(context).scaledDensity;
  }

  public static float getScreenScaleDensity() {
    return getScreenScaleDensity(ComponentContext.getContext());
  }

  public static int getScreenDensityDpi(Context context) {
    return getDisplayMetrics(context).densityDpi;
  }

  public static int getScreenDensityDpi() {
    return getScreenDensityDpi(ComponentContext.getContext());
  }

  public static float getScreenSize(Context context) {
    DisplayMetrics displayMetrics = getDisplayMetrics(context);
    // Gives the diagonal in inches: a 1080x1920 screen at 480 dpi has a diagonal of about 2202.9
    // px, which divided by 480 is about 4.59.
    return (float) (Math.sqrt(Math.pow(displayMetrics.widthPixels, 2) + Math.pow(displayMetrics.heightPixels, 2)) / displayMetrics.densityDpi);
  }

  public static float getScreenSize() {
    return getScreenSize(ComponentContext.getContext());
  }

  /**
   * Return the resource density mode.
   */
  public static String getDensityMode(Context context) {
    // Only exact matches on the six listed bucket constants map to names. Any other dpi, such as
    // an in-between value, falls through to Unknown.
    switch (getScreenDensityDpi(context)) {
      case DisplayMetrics.DENSITY_LOW:
        return "ldpi";
      case DisplayMetrics.DENSITY_MEDIUM:
        return "mdpi";
      case DisplayMetrics.DENSITY_HIGH:
        return "hdpi";
      case DisplayMetrics.DENSITY_XHIGH:
        return "xhdpi";
      case DisplayMetrics.DENSITY_XXHIGH:
        return "xxhdpi";
      case DisplayMetrics.DENSITY_XXXHIGH:
        return "xxxhdpi";
      default:
        return "Unknown";
    }
  }

  public static String getDensityMode() {
    return getDensityMode(ComponentContext.getContext());
  }

  /**
   * Return the resource screen mode.
   */
  public static String getScreenMode(Context context) {
    int width = getScreenWidthDp(context);
    int height = getScreenHeightDp(context);
    // Checks run from largest to smallest, and the first class whose minimum height and width in
    // dp both fit wins. A 411x731 dp screen fails xlarge and large and returns normal.
    if ((960 <= height) && (720 <= width)) {
      return "xlarge";
    }
    if ((640 <= height) && (480 <= width)) {
      return "large";
    }
    if ((470 <= height) && (320 <= width)) {
      return "normal";
    }
    if ((426 <= height) && (320 <= width)) {
      return "small";
    }
    return "unknown";
  }

  public static String getScreenMode() {
    return getScreenMode(ComponentContext.getContext());
  }

  /**
   * Every metric getter in this class goes through here, so results come from the given context's
   * resources.
   */
  public static DisplayMetrics getDisplayMetrics(Context context) {
    return context.getResources().getDisplayMetrics();
  }

  public static DisplayMetrics getDisplayMetrics() {
    return getDisplayMetrics(ComponentContext.getContext());
  }

  /**
   * 获取屏幕的高（px）。带底部虚拟按键的，getScreenHeightPx获取的不是真实的高度
   */
  public static int getRealScreenHeightPx(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    try {
      // Calls Display.getRealHeight by reflection. Any failure, including the method being absent,
      // prints the stack trace and falls back to the resource-metrics height.
      Class<?> c = Class.forName("android.view.Display");
      Method method = c.getMethod("getRealHeight");
      return (Integer) method.invoke(display);
    } catch (Exception e) {
      e.printStackTrace();
      return getScreenHeightPx(context);
    }
  }

  public static int getRealScreenHeightPx() {
    return getRealScreenHeightPx(ComponentContext.getContext());
  }

  /**
   * Convert dip value to pixel value.
   *
   * @param context Context
   * @param dip     dip value
   * @return pixel value
   */
  public static int dip2px(Context context, float dip) {
    // Adding 0.5 before the truncating cast rounds to nearest for non-negative input: 3.3 dp at
    // density 3.0 is 9.9 + 0.5 = 10.4, which gives 10 px.
    return (int) (dip * getScreenDensity(context) + 0.5F);
  }

  public static int dip2px(float dip) {
    return dip2px(ComponentContext.getContext(), dip);
  }

  /**
   * Convert pixel value to dip value.
   *
   * @param context Context
   * @param pixel   pixel value
   * @return dip value
   */
  public static int px2dip(Context context, float pixel) {
    // Uses the same rounding in reverse: 25 px at density 2.0 is 12.5 + 0.5 = 13.0, which gives 13
    // dip.
    return (int) (pixel / getScreenDensity(context) + 0.5F);
  }

  public static int px2dip(float pixel) {
    return px2dip(ComponentContext.getContext(), pixel);
  }

  /**
   * Convert dip value to pixel value.
   *
   * @param context Context
   * @param dip     dip value
   * @return pixel value
   */
  public static float dip2pxF(Context context, float dip) {
    // Unlike dip2px no rounding offset is added, e.g. 10dp at density 2.0 gives 20.0.
    return dip * getScreenDensity(context);
  }

  public static float dip2pxF(float dip) {
    return dip2pxF(ComponentContext.getContext(), dip);
  }

  /**
   * Convert scaled dip value to pixel value.
   *
   * @param context Context
   * @param sp      scaled dip value
   * @return pixel value
   */
  public static float sp2pxF(Context context, float sp) {
    // Same as dip2pxF, but using scaledDensity so the user's font scale is
    // included.
    return sp * getScreenScaleDensity(context);
  }

  public static float sp2pxF(float sp) {
    return sp2pxF(ComponentContext.getContext(), sp);
  }

  /**
   * Get System version
   */
  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * Get system model
   */
  public static String getDeviceModel() {
    return Build.MODEL;
  }

  /**
   * Shared by all contexts. Zero means not yet known, and the lookup runs again on every call
   * while the stored value is not positive.
   */
  private static int statusBarHeight = 0;

  public static int getStatusBarHeight(Context context) {
    if (statusBarHeight <= 0) {
      Class<?> c = null;
      Object obj = null;
      java.lang.reflect.Field field = null;
      int x = 0, sbar = 0;
      try {
        // Reads a resource id from the status_bar_height field of the internal dimen class, then
        // resolves it to pixels through the given context's resources. Any exception is printed
        // and leaves the cached value unchanged, so 0 is returned if no lookup has succeeded yet.
        c = Class.forName("com.android.internal.R$dimen");
        obj = c.newInstance();
        field = c.getField("status_bar_height");
        x = Integer.parseInt(field.get(obj).toString());
        sbar = context.getResources().getDimensionPixelSize(x);
        statusBarHeight = sbar;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return statusBarHeight;
  }

  public static int getStatusBarHeight() {
    return getStatusBarHeight(ComponentContext.getContext());
  }
}
