// Stand-in for com.ox.imageutil.NativeImageUtil, a JNI class whose native library is not in the
// tree: the declaration only, nothing decoded, no string in its place.
package com.ox.imageutil;

public class NativeImageUtil {
    public static native String getOxString();
}
