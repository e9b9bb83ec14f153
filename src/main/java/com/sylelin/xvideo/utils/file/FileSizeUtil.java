package com.sylelin.xvideo.utils.file;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * File size unit conversion.
 */
public class FileSizeUtil {

    /**
     * @param size     bytes
     * @param sizeType 1 B, 2 KB, 3 MB, 4 GB
     * @return the size in that unit, two decimals
     */
    public static double FormetFileSize(long size, int sizeType) {
        double value = size;
        for (int i = 1; i < sizeType; i++) {
            value /= 1024;
        }
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
