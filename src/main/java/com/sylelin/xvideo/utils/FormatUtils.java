/*
 * Formats byte counts as short, human-readable text using decimal units of 1000. fileSize returns
 * number plus unit. fileSizeNum and fileSizeUnit return the two parts separately, with thresholds
 * set so they pick the same unit. String.format uses the default locale, so the decimal separator
 * can differ.
 */
package com.sylelin.xvideo.utils;

public class FormatUtils {

    public static String fileSize(double size) {
        if (size < 0) {
            return "-1B";
        }

        float ret;
        String suffix;
        long unit = 1000;
        // Picks the unit from the raw size: 1500 gives 1.5 and "KB". At 1e12 bytes or more it
        // returns the fixed text without formatting.
        if (size < unit) {
            ret = (float) size;
            suffix = "B";
        } else if (size < unit * unit) {
            ret = (float) (size / unit);
            suffix = "KB";
        } else if (size < unit * unit * unit) {
            ret = (float) (size / (unit * unit));
            suffix = "MB";
        } else if (size < unit * unit * unit * unit) {
            ret = (float) (size / (unit * unit * unit));
            suffix = "GB";
        } else {
            return "too large size";
        }

        // Moves up one unit when rounding would show 1000. For 999600, ret is 999.6 KB, becomes
        // 0.9996 MB and prints "1.00MB".
        if (ret >= 999.5f) {
            ret /= unit;
            suffix = suffix.equals("B") ? "KB" : suffix.equals("KB") ? "MB" : suffix.equals("MB") ? "GB" : "TB";
        }
        // These limits keep at most three significant digits after rounding: 9.996 goes to "%2.1f"
        // and prints "10.0", not "10.00". 50000 bytes prints "50.0KB".
        if (ret < 9.995f) {
            return String.format("%.2f", ret) + suffix;
        }
        if (ret < 99.95f) {
            return String.format("%2.1f", ret) + suffix;
        }
        if (ret < 1000) {
            return String.format("%3.0f", ret) + suffix;
        }
        return "";
    }

    /**
     * For sizes of 1e12 or more no branch matches, so ret stays 0 and "0.00" is returned. A
     * negative size returns "0".
     */
    public static String fileSizeNum(double size) {
        if (size < 0) {
            return "0";
        }

        float ret = 0;
        long unit = 1000;
        if (size < unit) {
            ret = (float) size;
        } else if (size < unit * unit) {
            ret = (float) (size / unit);
        } else if (size < unit * unit * unit) {
            ret = (float) (size / (unit * unit));
        } else if (size < unit * unit * unit * unit) {
            ret = (float) (size / (unit * unit * unit));
        }


        if (ret >= 999.5f) {
            ret /= unit;
        }
        if (ret < 9.995f) {
            return String.format("%.2f", ret);
        }
        if (ret < 99.95f) {
            return String.format("%2.1f", ret);
        }
        if (ret < 1000) {
            return String.format("%3.0f", ret);
        }
        return "";

    }

    public static String fileSizeUnit(double size) {
        if (size < 0) {
            return "-1B";
        }

        long unit = 1000;
        // Limits sit half a unit below each power of 1000 so the unit matches fileSize after its
        // move up: 999600 is not below 999500, so it gives "KB", the same unit as fileSize.
        if (size < unit - 0.5) {
            return "B";
        }
        if (size < (unit - 0.5) * unit) {
            return "KB";
        }
        if (size < (unit - 0.5) * unit * unit) {
            return "MB";
        }
        if (size < (unit - 0.5) * unit * unit * unit) {
            return "GB";
        }
        if (size < unit * unit * unit * unit) {
            return "TB";
        }
        return "too large size";


    }

}
