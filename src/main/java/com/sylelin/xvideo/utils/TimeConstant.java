package com.sylelin.xvideo.utils;

/**
 * All values are milliseconds; for example, ONE_DAY is 86,400,000.
 */
public interface TimeConstant {
    long ONE_SEC = 1000;//1秒
    long FIVE_SEC = 5 * ONE_SEC;//5秒
    long ONE_MIN = 60 * ONE_SEC;//1分钟
    long THREE_MIN = 3 * ONE_MIN;//3分钟
    long FIVE_MIN = 5 * ONE_MIN;//5分钟
    long HALF_HOUR = 30 * ONE_MIN;//半小时

    long ONE_HOUR = 60 * ONE_MIN;//1小时
    long TWO_HOUR = 2 * ONE_HOUR;//2小时

    long ONE_DAY = 24 * ONE_HOUR;//1天
}
