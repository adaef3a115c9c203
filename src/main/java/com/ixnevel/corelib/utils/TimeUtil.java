/*
 * Converts between day strings, epoch milliseconds and display text in the device's default time
 * zone. Day strings "yyyy-MM-dd" become local-midnight millis through getMillis and return through
 * getDate; the relative-day helpers and getCustomStr build on both. The remaining methods format
 * playback seconds and compare "yyyy-MM-dd HH:mm:ss" timestamps.
 */
package com.ixnevel.corelib.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {

    /**
     * Used by getDate, which overwrites this calendar's time on every call; the other methods
     * build their own instances.
     */
    private static GregorianCalendar calendar = new GregorianCalendar();
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    public static long getMillis(String date) {
        String[] splits = date.split("-");
        // Needs at least three dash-separated parts; fewer throw ArrayIndexOutOfBoundsException
        // and non-digits throw NumberFormatException.
        return getMillis(splits[0], splits[1], splits[2]);
    }

    public static long getMillis(String yearS, String monthS, String dayS) {
        int year = Integer.parseInt(yearS);
        // Text months run 1 to 12 while GregorianCalendar counts from 0, so "03" becomes 2.
        int month = Integer.parseInt(monthS) - 1;
        int day = Integer.parseInt(dayS);
        return getMillis(year, month, day);
    }

    public static long getMillis(int year, int month, int day) {
        // Midnight at the start of that day in the default zone, so any two strings for the same
        // day give equal millis.
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        return calendar.getTimeInMillis();
    }

    public static long getNow() {
        GregorianCalendar calendar = new GregorianCalendar();
        return calendar.getTimeInMillis();
    }

    public static String getDate(long millis) {
        calendar.setTimeInMillis(millis);
        return formatter.format(calendar.getTime());
    }

    public static String getTodayData() {
        return getDate(getNow());
    }

    public static String getTomoData() {
        return getDate(getNow() + 1000 * 60 * 60 * 24);
    }

    public static String getTheDayData() {
        return getDate(getNow() + 1000 * 60 * 60 * 24 + 1000 * 60 * 60 * 24);
    }

    public static String getYesData() {
        return getDate(getNow() - 1000 * 60 * 60 * 24);
    }

    public static String getBeforeYesData() {
        return getDate(getNow() - 1000 * 60 * 60 * 24 - 1000 * 60 * 60
                * 24);
    }

    public static String getCustomStr(String date) {
        // Both sides go through getMillis, so strings are compared as local-midnight values; any
        // other day, tomorrow included, comes back unchanged.
        if (getMillis(date) == getMillis(getBeforeYesData())) {
            date = "前天";
        } else if (getMillis(date) == getMillis(getYesData())) {
            date = "昨天";
        } else if (getMillis(date) == getMillis(getTodayData())) {
            date = "今天";
        }
        return date;
    }

    public static String timeFormat(double currentPosition) {
        boolean isOverHour = false;
        StringBuilder playTime = new StringBuilder();
        // Input is in seconds: 3725 gives second 5, minute 62 % 60 = 2 and hour 1, so "01:02:05",
        // while 125 gives "02:05". The hour appears once the minutes exceed 59, so 3550 already
        // prints "00:59:10".
        int second = (int) (currentPosition % 60);
        int minute = (int) (currentPosition / 60 % 60);
        if (currentPosition / 60 > 59) {
            isOverHour = true;
            int hour = (int) (currentPosition / 60 / 60);
            if (isOverHour) {
                playTime.append(formatPlayTime(hour)).append(":");
            }
        }
        playTime.append(formatPlayTime(minute)).append(":");
        playTime.append(formatPlayTime(second));
        return playTime.toString();
    }

    public static String formatPlayTime(double timeStamp) {
        // At least two digits and no grouping, so 7 becomes "07" and 123 stays "123"; fractions
        // are rounded half-even.
        DecimalFormat decimalFormat = new DecimalFormat("#####00");
        return decimalFormat.format(timeStamp);
    }


    public static String getCurrentDateForAnalytics() {
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.HOUR_OF_DAY);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateData = simpleDateFormat.format(calendar.getTime());
        return dateData;
    }

    public static int differentDaysByMillisecond(Long oldTime, Long newTime) {
        // Whole days, truncated toward zero: 36 hours gives 1, and a newTime before oldTime gives
        // a negative count.
        return (int) ((newTime - oldTime) / (1000 * 60 * 60 * 24));
    }

    public static Boolean dateTimeCompress(String oldTime) {
        Boolean compress = false;
        Date nowData = new Date();
        final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date oData = dataFormat.parse(oldTime);
            // Now is cut to whole seconds by formatting and parsing it, so an oldTime equal to the
            // current second counts as not earlier; an unparsable oldTime also yields false.
            Date nData = dataFormat.parse(dataFormat.format(nowData));
            compress = oData.before(nowData);
            if (oData.equals(nData)) {
                compress = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return compress;
    }

    public static boolean twoTimeCompress(String time,String nowData) {
        boolean compress = true;
        final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date oldDate= dataFormat.parse(time);
            Date nData = dataFormat.parse(nowData);
            // The result is true only when time is strictly later than nowData: equal values take
            // the first branch and set false, earlier ones the second; parse failures also give
            // false.
            long max = Math.max(oldDate.getTime(), nData.getTime());
            if (max == oldDate.getTime()) {
                if(oldDate.getTime() ==  nData.getTime()) {
                    compress = false;
                }
            } else {
                if(oldDate.getTime() !=  nData.getTime()) {
                    compress = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            compress = false;
        }
        return compress;
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", dropping the year and seconds.
     * Text that does not parse is returned unchanged.
     */
    public  static String  getFormatTime1(String time){

        SimpleDateFormat oldFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        SimpleDateFormat newFormat=new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        Date date=null;

        try {
            // Parsing is lenient by default, so out-of-range fields roll over rather than fail,
            // and any text after the seconds is ignored.
            date=oldFormat.parse(time);
        }catch (ParseException e){
            e.printStackTrace();
            return time;
        }

        String result = newFormat.format(date);

        return  result;

    }
}
