/*
 * Wraps UTF-8 URL decoding and encoding so that failures are logged and become an empty string
 * instead of an exception.
 */
package com.sylelin.xvideo.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlEncodeUtils {

    public static String urlDecode(String str) {
        String result = "";
        try {
            // URLDecoder turns '+' into a space, and a malformed escape such as "%zz" throws
            // IllegalArgumentException, which yields "".
            result = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.e("error", "URL解码失败");
        }
        return result;
    }

    public static String urlEncode(String str) {
        String result = "";
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("error", "URL编码失败");
        }
        return result;
    }
}
