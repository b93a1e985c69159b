/*
 * Holds a plain year, month and day, with the month counted from 1. It is filled either from a
 * Calendar or from dash-separated date text, and it uses the same fields and parsing as
 * DatePickerDate. clone returns an independent copy.
 */
package cn.velmeria.health.customView.picker;

import java.util.Calendar;

public class DateTimePickerSet implements Cloneable {

    private int year;
    private int month;
    private int day;

    public DateTimePickerSet() {
    }

    public DateTimePickerSet(int year, int month, int day) {
        super();
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public DateTimePickerSet(Calendar calendar) {
        super();
        init(calendar);
    }

    /**
     * Copies through the three-value constructor, so no CloneNotSupportedException can arise.
     */
    @Override
    public DateTimePickerSet clone() {
        return new DateTimePickerSet(year, month, day);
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

    public boolean init() {
        return init(Calendar.getInstance());
    }

    /**
     * Adds one to Calendar's 0-based MONTH, so January is stored as 1. The time of day is not
     * kept.
     */
    public boolean init(Calendar calendar) {
        year =calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        return true;
    }

    /**
     * Returns false on null text without logging, and returns false with a printed stack trace on
     * bad text. Fields are assigned in order, so a failure on the month or day leaves the year
     * already changed. The numbers are not checked against calendar ranges.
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
        return "DatePickerDate [year=" + year + ", month=" + month + ", day=" + day + "]";
    }

    /**
     * Each call splits the text on '-' again and requires exactly three parts. A non-numeric part
     * makes Integer.valueOf throw NumberFormatException, which init(String) catches.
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
