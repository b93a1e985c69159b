package cn.velmeria.health.entity.registration;

/**
 * One day in a doctor's week strip: the date text (day of month) and the week-day text.
 */
public class ShiftDateInfo {
    private String date = "";
    private String week = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
