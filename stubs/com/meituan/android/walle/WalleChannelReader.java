// Stand-in for Walle's channel reader (com.meituan.android.walle, not on Maven Central): the build
// writes no channel into an APK, so there is none to read.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    /**
     * The channel written into the installed APK, or null when it carries none.
     */
    public static String getChannel(Context context) {
        return null;
    }
}
