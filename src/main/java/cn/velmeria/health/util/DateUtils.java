package cn.velmeria.health.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses the dates the app shows and the server sends: "yyyy-MM-dd HH:mm:ss" (the
 * standard form), "yyyy-MM-dd", "yyyyMMdd", "yyyy/MM/dd", and times in milliseconds.
 */
public class DateUtils {

    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The text parsed by the first of the patterns that reads all of it, or null. */
    private static Date parse(String text, String... patterns) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : patterns) {
            if (text.length() != pattern.replace("'", "").length()) {
                continue;
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * Milliseconds of a date text in one of the usual forms ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd
     * HH:mm", "yyyy-MM-dd", slashes or bare digits); 0 when the text is none of them.
     */
    public static long formatedateToLong(String text) {
        Date date = parse(text, PARSE_PATTERNS);
        return date == null ? 0 : date.getTime();
    }

    /**
     * Milliseconds of the measure time as entered ("yyyy-MM-dd HH:mm[:ss]", or as the time picker
     * writes it, "yyyy/MM/dd  HH:mm" with two spaces); 0 when unreadable.
     */
    public static long formatMeasureDtToLong(String text) {
        return formatedateToLong(text == null ? null : text.replaceAll("\\s+", " "));
    }

    /** Milliseconds of "yyyy-MM-dd HH:mm" (or with seconds); unreadable text throws ParseException. */
    public static long standardDateToMillisecond(String text) throws ParseException {
        Date date = parse(text, PARSE_PATTERNS);
        if (date == null) {
            throw new ParseException(String.valueOf(text), 0);
        }
        return date.getTime();
    }

    /** Milliseconds of the text read with the pattern; 0 when it does not fit. */
    public static long getTimeMillisecondByDateStringWithFormatString(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getTimeStringByMillisecondsWithFormatString(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** "yyyy-MM-dd" */
    public static String millisecondToDate(long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String millisecondToStandardDate(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String formatMillisecondToDateYMDHMS(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** "MM-dd": the day a schedule column is for. */
    public static String millisecondToDayOfMonth(long millis) {
        return format(millis, "MM-dd");
    }

    /** "yyyy/MM/dd" */
    public static String formatMillisecondToSlashDate(long millis) {
        return format(millis, "yyyy/MM/dd");
    }

    /** "yyyy-MM-dd HH:mm": the time of a record in the history list. */
    public static String formatMillisecondToRecordDate(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /** "yyyy-MM-dd HH:mm": the time shown with a measure result. */
    public static String formatMillisecondToShowDt(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * "HH:mm" for a time today, else "yyyy-MM-dd". The time is in seconds: the inquiry lists pass
     * the server's insert_dt / insert_date, which the inquiry detail screens read as seconds too.
     */
    public static String getDateFormatNoToday(long seconds) {
        long millis = seconds * 1000L;
        if (isSameDay(millis, System.currentTimeMillis())) {
            return format(millis, "HH:mm");
        }
        return format(millis, "yyyy-MM-dd");
    }

    /** Today in the given pattern, e.g. "yyyyMMdd". */
    public static String getCurrentDateAccordingInputType(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /** The date dayNum days ago as "yy-MM-dd" (each part fits a byte). */
    public static String getFewDaysAgo(int dayNum) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -dayNum);
        return format(calendar.getTimeInMillis(), "yy-MM-dd");
    }

    /** "yyyyMMdd" as "yyyy-MM-dd"; other text comes back unchanged. */
    public static String dateFormat(String yyyyMMdd) {
        Date date = parse(yyyyMMdd, "yyyyMMdd");
        return date == null ? yyyyMMdd : format(date.getTime(), "yyyy-MM-dd");
    }

    /** "yyyyMMdd" as "yyyy/MM/dd"; other text comes back unchanged. */
    public static String dateFormatWithSlash(String yyyyMMdd) {
        Date date = parse(yyyyMMdd, "yyyyMMdd");
        return date == null ? yyyyMMdd : format(date.getTime(), "yyyy/MM/dd");
    }

    /** A birthday kept as the number yyyyMMdd, as the "yyyy-MM-dd" the report requests carry. */
    public static String formateBirthdayForRequst(int birthday) {
        return dateFormat(String.valueOf(birthday));
    }

    /** The weekday ("周一" ...) of a "yyyyMMdd" (or "yyyy-MM-dd") date; "" when unreadable. */
    public static String getWeeks(String date) {
        Date parsed = parse(date, "yyyyMMdd", "yyyy-MM-dd");
        if (parsed == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** A duration in seconds as "HH:mm:ss", hours left out under one hour ("mm:ss"). */
    public static String getTimeDurationBySecond(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static long dayAt(int dayOffset, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Today 00:00. */
    public static long getTimesmorning() {
        return dayAt(0, 0);
    }

    /** Yesterday 00:00. */
    public static long getYesterdayTimesmorning() {
        return dayAt(-1, 0);
    }

    /** Today at the given hour. */
    public static long getTodayTime(int hour) {
        return dayAt(0, hour);
    }

    /** Yesterday at the given hour. */
    public static long getYesterdayTime(int hour) {
        return dayAt(-1, hour);
    }

    /** 12:00 of the day the time falls on. */
    public static long getSomeDayTwelveOclock(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Full years from the birthday (yyyyMMdd, yyyy-MM-dd or yyyy/MM/dd) to today: one less until
     * this year's birthday has come; 0 for an unreadable or future birthday.
     */
    public static int getAge(Context context, String birthday) {
        Date date = parse(birthday, "yyyyMMdd", "yyyy-MM-dd", "yyyy/MM/dd");
        if (date == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? 0 : age;
    }

    /** The age from the birthday as text, e.g. "30". */
    public static String getAgeFromBirthday(Context context, String birthday) {
        return String.valueOf(getAge(context, birthday));
    }
}
