/*
 * Holds year, month, day, hour and minute for DateTimePicker's start, end and current values, with
 * the month counted from 1 and the hour in 24-hour form. Filling it from a Calendar sets all five
 * values. Filling it from dash-separated date text sets only the three date values.
 */
package cn.velmeria.health.customView.picker;

import java.util.Calendar;

public class DatePickerTime implements Cloneable {

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public DatePickerTime() {
    }

    public DatePickerTime(int year, int month, int day, int hour, int minute) {
        super();
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public DatePickerTime(Calendar calendar) {
        super();
        init(calendar);
    }

    /**
     * Builds a new object from all five values instead of calling Object.clone.
     */
    @Override
    public DatePickerTime clone() {
        return new DatePickerTime(year, month, day, hour, minute);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return minute;
    }

    public void setMin(int min) {
        this.minute = min;
    }

    public boolean init() {
        return init(Calendar.getInstance());
    }

    /**
     * Reads the date fields together with the 24-hour hour and the minute.
     */
    public boolean init(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        return true;
    }

    /**
     * Parses only year, month and day, so hour and minute keep what they held before, which is 0
     * on a fresh object. A failure can leave earlier fields already changed: with "2015-x-01" the
     * year is set to 2015 before parsing fails.
     */
    public boolean init(String yyyy_mm_dd) {
        boolean isInit = false;
        if (yyyy_mm_dd != null) {
            try {
                year = parseField(yyyy_mm_dd, 0);
                month = parseField(yyyy_mm_dd, 1);
                day = parseField(yyyy_mm_dd, 2);
                isInit = true;
            } catch (Exception e) {
                e.printStackTrace();
                isInit = false;
            }
        }
        return isInit;
    }

    @Override
    public String toString() {
        return "DatePickerTime [year=" + year + ", month=" + month + ", day=" + day + ", hour=" + hour + ", min=" + minute + "]";

    }

    /**
     * Throws unless the text splits on '-' into exactly three integer parts. Each call splits the
     * text again.
     */
    private int parseField(String yyyy_mm_dd, int index) throws Exception {
        int field = -1;
        if (yyyy_mm_dd != null) {
            String[] ss = yyyy_mm_dd.split("-");
            if (ss.length == 3) {
                field = Integer.valueOf(ss[index]);
            } else {
                throw new Exception();
            }
        } else {
            throw new Exception();
        }
        return field;
    }
}
