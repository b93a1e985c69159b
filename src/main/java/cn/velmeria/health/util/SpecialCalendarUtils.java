package cn.velmeria.health.util;

import java.util.Calendar;

/**
 * Calendar sums for the month tables: leap years, days of a month, the weekday of a date.
 */
public class SpecialCalendarUtils {

    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /** The days of the month (1 January ... 12 December). */
    public static int getDaysOfMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /** The weekday of the date (month 1 to 12): 0 Sunday, 1 Monday ... 6 Saturday. */
    public static int judgeWeekOfMonth(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
