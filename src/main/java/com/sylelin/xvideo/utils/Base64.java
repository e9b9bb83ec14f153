package com.sylelin.xvideo.utils;

/**
 * Base64 on android.util.Base64, plus the URL-safe rewrite used for query strings.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return encodeBytes(source, false);
    }

    public static String encodeBytes(byte[] source, boolean breakLines) {
        return android.util.Base64.encodeToString(source, breakLines ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }

    /**
     * Replaces the Base64 characters that are not safe in a URL: '+' by '-', '/' by '_', and drops
     * the '=' padding.
     */
    public static String replaceIllegalUrlString(String s) {
        if (s == null) {
            return null;
        }
        return s.replace('+', '-').replace('/', '_').replace("=", "");
    }
}
