package com.sylelin.xvideo.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic.
 */
public class NumerationUtil {

    /**
     * @return a / b rounded half-up to the given number of decimals
     */
    public static double divide(int a, int b, int scale) {
        return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
