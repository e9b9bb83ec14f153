/*
 * Reports whether the app is debuggable. It reads the manifest flag once and caches it in a static
 * field, which setDebuggable can overwrite at any time.
 */
package com.zentetec.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zentetec.common.ComponentContext;

public class DebugUtil {


  private static Boolean sDebuggable;

  public static boolean isDebuggable(Context context) {
    // Only the first call reads the context. Later calls return the cached value, whatever context
    // they pass.
    if (sDebuggable == null) {
      ApplicationInfo applicationInfo = context.getApplicationInfo();
      sDebuggable = (applicationInfo != null) && (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
    return sDebuggable;
  }

  public static void setDebuggable(boolean debuggable) {
    sDebuggable = debuggable;
  }

  private DebugUtil() {
  }

  /**
   * 根据清单文件{@link ApplicationInfo#FLAG_DEBUGGABLE}判断是否是Debug模式。
   * 即在代码中可以使用 BuildConfig.DEBUG 一样。
   */
  public static boolean isDebuggable() {
    return isDebuggable(ComponentContext.getContext());
  }

}
