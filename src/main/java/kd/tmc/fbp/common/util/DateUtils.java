/*
 * Day arithmetic. Results are at 00:00 of their day unless said; weeks run Monday to Sunday.
 */
package kd.tmc.fbp.common.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date getCurrentDate() {
        return dayOf(new Date()).getTime();
    }

    /** The Monday of the date's week. */
    public static Date getFirstDayOfWeek(Date date) {
        Calendar cal = dayOf(date);
        // DAY_OF_WEEK runs Sunday (1) to Saturday (7): Monday gives 0, Sunday 6
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return cal.getTime();
    }

    /** The Sunday of the date's week. */
    public static Date getMaxWeekDate(Date date) {
        return getNextDay(getFirstDayOfWeek(date), 6);
    }

    public static Date getNextWeekMonday(Date date) {
        return getNextDay(getFirstDayOfWeek(date), 7);
    }

    public static Date getFirstDayOfMonth(Date date) {
        Calendar cal = dayOf(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /** The last day of the date's month. */
    public static Date getMaxMonthDate(Date date) {
        Calendar cal = dayOf(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    public static Date getFirstDateOfNextMonth(Date date) {
        Calendar cal = dayOf(getFirstDayOfMonth(date));
        cal.add(Calendar.MONTH, 1);
        return cal.getTime();
    }

    public static Date getNextDay(Date date, int days) {
        Calendar cal = dayOf(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /** The date's day at 00:00:00.000 when isStart, else at 23:59:59. */
    public static Date getDataFormat(Date date, boolean isStart) {
        Calendar cal = dayOf(date);
        if (!isStart) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        }
        return cal.getTime();
    }

    /** The text read with the pattern, or null when it does not fit the pattern. */
    public static Date stringToDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(text, pos);
        return pos.getIndex() == text.length() ? date : null;
    }

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Calendar dayOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
