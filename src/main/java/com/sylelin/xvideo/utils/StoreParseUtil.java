/*
 * Joins URL pieces with single slashes and turns strings into GZIP-compressed Base64 text and
 * back. decompress expects exactly what compress returns. Both use the platform default charset,
 * so text written under one charset may not read back under another.
 */
package com.sylelin.xvideo.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 一些处理工具类
 */

public class StoreParseUtil {

    public static String joinUrl(String... args) {
        if(args == null || args.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String s : args) {
            boolean lastHasSlash = !TextUtils.isEmpty(s) && s.codePointAt(0) == '/';
            if(builder.length() > 0 && builder.codePointAt(builder.length() - 1) == '/') {
                //如果已经有'/'
                if(lastHasSlash) {
                    builder.append(s, 1, s.length());
                } else {
                    builder.append(s);
                }
            } else {
                if(lastHasSlash) {
                    builder.append(s);
                } else {
                    if(builder.length() > 0) {
                        builder.append('/');
                    }
                    builder.append(s);
                }
            }
        }
        return builder.toString();
    }

    /**
     * GZIP压缩
     */
    public static String compress(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the stream writes the GZIP trailer, so out holds a complete archive only
            // after this finally block.
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Stays null if Base64 encoding fails; a null or empty input was already returned
        // unchanged above.
        String result = null;
        try {
            result = Base64.encodeBytes(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * GZIP解压
     */
    public static String decompress(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }


        String outStr = "";
        GZIPInputStream gis = null;
        try {
            gis = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str)));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n = 0;
            // read returns -1 at the end of the data, and the bytes are gathered in 256-byte
            // chunks. Any decode or GZIP error is caught below, and the method then returns an
            // empty string.
            while ((n = gis.read(buffer)) >= 0) {
                output.write(buffer, 0, n);
            }
            outStr = new String(output.toByteArray());
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (gis != null) {
                try {
                    gis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outStr;
    }

}
