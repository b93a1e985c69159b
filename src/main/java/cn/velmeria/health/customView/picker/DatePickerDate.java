/*
 * Holds a plain year, month and day, with the month counted from 1. It is filled from a Calendar
 * or from dash-separated text such as year-month-day numbers. DatePicker uses it for its start,
 * end and current dates and hands out copies through clone.
 */
package cn.velmeria.health.customView.picker;

import java.util.Calendar;

public class DatePickerDate implements Cloneable {

    private int year;
    private int month;
    private int day;

    public DatePickerDate() {
    }

    public DatePickerDate(int year, int month, int day) {
        super();
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public DatePickerDate(Calendar calendar) {
        super();
        init(calendar);
    }

    /**
     * Copies through the three-value constructor, so no CloneNotSupportedException can arise.
     */
    @Override
    public DatePickerDate clone() {
        return new DatePickerDate(year, month, day);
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
     * Calendar months start at 0, so one is added and January is stored as 1.
     */
    public boolean init(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        return true;
    }

    /**
     * Returns false for null text without logging, and returns false with a printed stack trace
     * for bad text. Fields are assigned one at a time, so for "2015-x-01" the year is already set
     * to 2015 when parsing fails. Values are not range-checked, so "2015-13-40" is accepted as is.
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
     * Splits the whole text again for each field. Anything other than exactly three parts, or a
     * part that Integer.valueOf cannot read, throws.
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
