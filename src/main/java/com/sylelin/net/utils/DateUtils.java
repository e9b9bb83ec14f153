/*
 * Formats epoch values through shared or per-call SimpleDateFormat patterns, and counts days by
 * dividing a millisecond gap by one day and rounding.
 */
package com.sylelin.net.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static  SimpleDateFormat formatAccurateDay = new SimpleDateFormat("yyyy/MM/dd");
    private static  SimpleDateFormat formatToday = new SimpleDateFormat(
            "yyyyMMdd");
    /**
     * 3600 * 24 * 1000 = 86,400,000 ms, which fits in an int.
     */
    private static final long ONE_DAY_MILLIS = 3600 * 24 * 1000;

    public static String getDateToString(long time, String timeFormat) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(timeFormat);
        return sf.format(d);
    }

    public static String formatLongToDay(long times) {
        // The argument is in seconds; multiplying by 1000 gives the milliseconds Date expects, so
        // 86400 maps to one day after the epoch.
        return formatAccurateDay.format(new Date(times*1000));
    }
    
    public static String getTodayString(){
        Date d = new Date();
        return formatToday.format(d);
    }
    
    //计算从startDate到endDate之间天数
    public static int caculateDateInterval(String startDateStr, String endDateStr){
        int differDay = 0;
        try {
            long startDateTime = formatToday.parse(startDateStr).getTime();
            long endDateTime = formatToday.parse(endDateStr).getTime();
             // Rounding instead of truncating still counts a 23- or 25-hour day across a
             // daylight-saving change as one day; an end before the start gives a negative count.
             differDay = (int) Math.round((endDateTime - startDateTime) / (double) ONE_DAY_MILLIS);
        } catch (ParseException e) {
            // Unparseable input yields 0, the same result as two equal dates.
            return 0;
        }
        return differDay;
    }
    /**
     * 计算两个时间之间的相差天数
     */
    public static long getTimeDistance(Date startDate,Date endDate) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        // Clearing the time of day makes the result count calendar days in the default time zone:
        // 23:00 on one day to 01:00 on the next gives 1, not 0.
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);

        long endTime =  endCal.getTime().getTime();
        long startTime =  startCal.getTime().getTime();
        int differDay = (int) Math.round((endTime - startTime) / (double) ONE_DAY_MILLIS);
        return differDay;
    }
}
